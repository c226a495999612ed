/*
 * Shared base for column views: it validates the tabular data slots, turns rows into interval
 * records for the interval component, and configures that component's data labels. setup must run
 * first, because it creates the interval component, whose accessors read the key, independent and
 * dependent fields of each record built by makeData. The data.handling property drives all three
 * steps. The stacked modes reject a yStart slot or date-typed y values, choose the stacking
 * builder, and fix the label position.
 */
package com.ibm.rave.bundles.views;

import com.ibm.rave.bundles.components.IntervalComponentImpl;
import com.ibm.rave.bundles.components.IntervalDataUtilities;
import com.ibm.rave.bundles.utilities.FontPropertyParser;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.datamodel.DataModel;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlot;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.internal.BundleContext;

public abstract class AbstractColumnView extends BundleView {

	/* Datamodel arrays */
	@InlineStringConstant
	protected static final String DATAMODEL_TABULAR = "tabular";

	/* Datasets */
	@InlineStringConstant
	protected static final String DATASET_DATA = "data";

	/**
	 * The dataset read by dataValid and makeData defaults to "data".
	 */
	protected String datasetId = DATASET_DATA;

	/* Dataslots */
	@InlineStringConstant
	protected static final String DATASLOT_X = "x";

	@InlineStringConstant
	protected static final String DATASLOT_Y = "y";

	@InlineStringConstant
	protected static final String DATASLOT_Y_START = "yStart";

	@InlineStringConstant
	protected static final String DATASLOT_COLOR = "color";

	@InlineStringConstant
	protected static final String DATASLOT_LABEL = "label";

	/**
	 * Created in setup; configureDataLabels dereferences it, so calling that method before setup
	 * throws a NullPointerException.
	 */
	protected IntervalComponentImpl _intervalComponent;

	protected AbstractColumnView(BundleContext context) {
		super(context);
	}

	/**
	 * Runs the parent setup first; calling setup again replaces the component and its accessors.
	 */
	public void setup() {
		super.setup();
		_intervalComponent = new IntervalComponentImpl();
		// Each accessor casts its datum to IntervalData, so the component must be fed only the
		// records that makeData builds.
		_intervalComponent
			.keyAccessor(new SingleValueFunction<Object, Object>() {public Object getValue(Object data) {return ((IntervalDataUtilities.IntervalData)data).key;};})
			.independent1Accessor(new SingleValueFunction<Object, Object>() {public Object getValue(Object data) {return ((IntervalDataUtilities.IntervalData)data).ind1;};})
			.independent2Accessor(new SingleValueFunction<Object, Object>() {public Object getValue(Object data) {return ((IntervalDataUtilities.IntervalData)data).ind2;};})
			.dependent1Accessor(new SingleValueFunction<Object, Object>() {public Object getValue(Object data) {return ((IntervalDataUtilities.IntervalData)data).dep1;};})
			.dependent2Accessor(new SingleValueFunction<Object, Object>() {public Object getValue(Object data) {return ((IntervalDataUtilities.IntervalData)data).dep2;};})
			.valueAccessor(IntervalDataUtilities.VALUE_ACCESSOR);
	}

	@Override
	protected boolean dataValid() {
		// Slot checks run only after the model passes its own validation.
		if( !dataModel.validate() ) {
			return false;
		}

		String dataHandling = getStringProperty("data.handling");

		DataSet dataSet = dataModel.dataset(datasetId);
		DataSlotEntry yAccessor = dataSet.slot(DATASLOT_Y).entry();
		DataSlot yStart = dataSet.slot(DATASLOT_Y_START);
		DataSlotEntry yStartAccessor = yStart != null ? yStart.entry() : null;

		//stacked doesn't support yStart or DateTime
		if((dataHandling.equals("Stacked") || dataHandling.equals("Stacked100")) && (yStartAccessor != null || yAccessor.type().equals("date"))) {
			// Reached when Stacked or Stacked100 is combined with a yStart entry or with a
			// date-typed y entry.
			Library.logError(408, "Column chart isn't stackable when ystart is defined or y is date");
			return false;
		}
		// When a yStart entry exists, both entries must report the same type string; a number y
		// with a date yStart fails here.
		if(yStartAccessor != null && !yStartAccessor.type().equals(yAccessor.type())) {
			Library.logError(409, "y and ystart slot must have the same data type in Column data");
			return false;
		}

		return true;
	}

	protected ArrayEx<IntervalDataUtilities.IntervalData> makeData(DataModel dataModel, ArrayEx<Object> _data) {
		// Null or empty input yields an empty list rather than null.
		if( _data == null || _data.size() == 0 ) return new ArrayEx<IntervalDataUtilities.IntervalData>();

		DataSet dataSet = dataModel.dataset(datasetId);
		DataSlotEntry xAccessor = dataSet.slot(DATASLOT_X).entry();
		DataSlotEntry yAccessor = dataSet.slot(DATASLOT_Y).entry();
		DataSlotEntry colorAccessor = dataSet.slot(DATASLOT_COLOR).entry();
		DataSlotEntry labelAccessor = dataSet.slot(DATASLOT_LABEL).entry();
		DataSlot yStart = dataSet.slot(DATASLOT_Y_START);
		DataSlotEntry yStartAccessor = yStart != null ? yStart.entry() : null;

		String dataHandling = getStringProperty("data.handling");
		// Clustered needs a color entry; without one, neither stacked name matches either, so the
		// rows fall through to simple bars.
		if("Clustered".equals(dataHandling) && colorAccessor != null) {
			// Clustered records are keyed by x and then by color, each with its own domain checker
			// built from the same rows.
			return IntervalDataUtilities.clusteredBars(_data,
					new ArrayEx<SingleValueFunction<Object,Object>>(xAccessor,colorAccessor),
					new ArrayEx<SingleValueFunction<Object,Object>>(domainCheckerOf(_data, xAccessor), domainCheckerOf(_data, colorAccessor)),
					yAccessor,
					yStartAccessor,
					colorAccessor,
					labelAccessor);
		} else if("Stacked".equals(dataHandling)) {
			// The final flag tells Stacked (false) from Stacked100 (true); stacking ignores any
			// yStart entry.
			return IntervalDataUtilities.stackedBars(
					_data,
					xAccessor, 
					domainCheckerOf(_data, xAccessor),
					yAccessor,
					colorAccessor,
					labelAccessor,
					false);
		} else if("Stacked100".equals(dataHandling)) {
			return IntervalDataUtilities.stackedBars(
					_data,
					xAccessor, 
					domainCheckerOf(_data, xAccessor),
					yAccessor,
					colorAccessor,
					labelAccessor,
					true);
		} else
			return IntervalDataUtilities.simpleBars(_data, xAccessor, domainCheckerOf(_data, xAccessor), yAccessor, yStartAccessor, colorAccessor, labelAccessor);
	}

	protected void configureDataLabels(DataSet dataSet, DataSlotEntry colorDataSlotEntry) {
		// Turning labels off also clears the position, font, accessor and formatter, so settings
		// from an earlier call do not stay on the component.
		if( !isShowDataLabels() ){
			_intervalComponent.itemLabel(false);
			_intervalComponent.itemLabelPosition(null);
			_intervalComponent.labelFont(null);
			_intervalComponent.labelAccessor(null);
			_intervalComponent.labelFormatter(null);
			return;
		}
		
		// consider data.handling property
		final String dataHandling = getStringProperty("data.handling");
		// Labels count as stacked only with a color entry, so stacked data without one is
		// positioned like simple bars.
		final boolean isStacked = (colorDataSlotEntry != null && ("Stacked".equals(dataHandling) || "Stacked100".equals(dataHandling)));

		ValueFunction<Object,Integer> dataLabelPosition = new ValueFunction<Object,Integer>(){
			@Override
			public Integer getValue(Object context, Object data, int index, int groupIndex) {
				// Stacked labels always get position 1; otherwise non-negative values get 0 and
				// negative ones 2, so a value of -3 gives 2.
				if (isStacked) return 1;

				IntervalDataUtilities.IntervalData iData = (IntervalDataUtilities.IntervalData)data;
				double value = ObjectConverter.toDouble(iData.value);
				
				return ((value >= 0) 
					? 0
					: 2);
			}};

		SingleValueFunction<Object,Object> labelAccessor = getlDataLabelAccessor(dataSet, DATASLOT_LABEL, true);
		// use the y entry when no label entry is set!
		DataSlotEntry labelEntry = getEntryForDataLabelFormatter(dataSet, DATASLOT_LABEL, DATASLOT_Y);

		_intervalComponent.itemLabel(true);
		_intervalComponent.itemOverlap(true);
		_intervalComponent.itemLabelPosition(dataLabelPosition);
		// The parsed labelstyle.font map is used only for stacked labels; non-stacked columns
		// replace it with getBackgroundConstrastLabelStyle.
		OMap<String, Object> labelFontStyle = FontPropertyParser.parseCSSFont(getStringProperty("labelstyle.font"));
		if (!isStacked) {
			labelFontStyle = getBackgroundConstrastLabelStyle();
		}
		_intervalComponent.labelFont(labelFontStyle);
		_intervalComponent.labelAccessor(labelAccessor);
		_intervalComponent.labelContrast(getBooleanProperty("contrast.label.color"));
		// The role is ROLE_NONE when a label entry exists and ROLE_Y1 otherwise, which matches the
		// y fallback chosen for labelEntry.
		_intervalComponent.labelFormatter(
				context.getCustomFormatterForElementLabels(
						labelEntry,
						dataSet.slot(DATASLOT_LABEL).entry()!=null ? "ROLE_NONE" : "ROLE_Y1"));
		_intervalComponent.labelContrast(getBooleanProperty("contrast.label.color"));
		_intervalComponent.labelShadow(getBooleanProperty("label.shadow"));
	}

}
