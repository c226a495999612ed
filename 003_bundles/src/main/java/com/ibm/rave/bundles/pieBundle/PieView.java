/*
 * Draws up to eight concentric pie rings from tabular or hierarchical data, with a legend. setup
 * must run before draw because it creates the per-ring components. On a data update (updateType
 * 0), draw reads the data set into per-ring lists of PieSlice, computes each slice's share of its
 * ring and fixes the color domain. When updateType is at most 1 it also recomputes the chart and
 * legend rectangles. drawPies then hands each ring to its component. Hierarchical data gives one
 * ring per level, and placeholder slices keep each leaf's angle on the deeper rings.
 */
package com.ibm.rave.bundles.pieBundle;

import com.ibm.rave.bundles.components.PieComponentImpl;
import com.ibm.rave.bundles.data.SliceBundleDatum;
import com.ibm.rave.bundles.utilities.FontPropertyParser;
import com.ibm.rave.bundles.views.BundleView;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.internal.nativeImpl.NumberFormatHelper;
import com.ibm.rave.core.layout.SliceData;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.util.Comparator;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlot;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.ScaleManager;
import com.ibm.rave.library.palette.Palette;

import java.util.List;

public class PieView extends BundleView {

	/**
	 * Maps each accepted "sort" property value to the comparator that drawPie applies before the
	 * pie layout assigns angles.
	 */
	private static final OMap<Object, Comparator<Object>> SORT_PROPERTY_OPTIONS = initSortOptions();
	/**
	 * Matches the eight element-group containers in getGroupStructure and the levels that
	 * readHierarchyData fills.
	 */
	public static final int MAX_NUMBER_OF_PIES = 8;
    /**
     * One reusable component per ring, indexed by ring level; setup fills it.
     */
    private ArrayEx<PieComponentImpl> _pieComponents = null;
    private RectStruct _chartRect;
    private RectStruct _legendRect;
    /**
     * Index i holds the slices of hierarchy level i, and tabular data uses only index 0. It is
     * rebuilt only when updateType is 0, and partial redraws reuse it.
     */
    private ArrayEx<ArrayEx<Object>> _pieData;
    
    /**
     * Kept across draws so that updates which do not touch the data reuse the domain from the last
     * data update.
     */
    private List<Object> _colorDomain = null;
    private OMap<String, Object> _labelFontStyle = null;
    
    @InlineStringConstant
    private static final String DATAMODEL_TABULAR = "tabular";
    @InlineStringConstant
    private static final String DATASET_DATA = "data";
    @InlineStringConstant
    private static final String DATASLOT_VALUE = "value";
    /**
     * The label slot id is "color", so category labels and color groups come from the same slot.
     */
    @InlineStringConstant
    private static final String DATASLOT_LABEL = "color";
    @InlineStringConstant
    private static final String DATASLOT_CHILDREN = "children";
    @InlineStringConstant
    private static final String DATASLOT_KEY = "key";
    private static final String LABEL_FIELD = "labelField";
    private static final String LABEL_LOCATION = "labelLocation";
    
    /**
     * "none" restores read order through the index that draw assigns; "ascending" and "descending"
     * go through compareSlices.
     */
    private static OMap<Object, Comparator<Object>> initSortOptions() {
    	OMap<Object, Comparator<Object>> map = new OMap<Object, Comparator<Object>>();
    	map.put("none", new Comparator<Object>(){
			public int compare(Object x, Object y) {
				PieSlice a = (PieSlice) x;
				PieSlice b = (PieSlice) y;
				return compareSlicesByIndex(a, b);
			}
    	});
    	map.put("ascending", new Comparator<Object>(){
			public int compare(Object x, Object y) {
				PieSlice a = (PieSlice) x;
				PieSlice b = (PieSlice) y;
				return compareSlices(a, b, true);
			}
    	});
    	map.put("descending", new Comparator<Object>(){
			public int compare(Object x, Object y) {
				PieSlice a = (PieSlice) x;
				PieSlice b = (PieSlice) y;
				return compareSlices(a, b, false);
			}
    	});
    	return map;
    }
    public PieView(BundleContext context) {
        super(context);
    }

	protected boolean isZoomSupported(){
	    return false;
    }

    
    /**
     * Every component shares pieSliceValueAccessor, so the layout sizes slices by PieSlice.value.
     * Chart shapes get default selection actions with a white 1px stroke.
     */
    public void setup() {
    	super.setup();
    	_pieComponents = new ArrayEx<PieComponentImpl>();
    	for (int i = 0; i < MAX_NUMBER_OF_PIES; i++){
    		PieComponentImpl pie = new PieComponentImpl();
    		pie.valueAccessor(pieSliceValueAccessor );
    		_pieComponents.add(pie);
    	}
    	OMap<String, Object> style = new OMap<String, Object>();
    	style.put("stroke", "white");
    	style.put("stroke-width", "1px");
    	BundleUtils.setupDefaultActions(context, ".chart .element-shape", style); // TODO should .selected be specified through CSS?
    }
   
	@Override 
	/**
	*
	*@inheritDoc
	*/
    public void draw() {
		if (isUpdateNothing()){
			return;
		}
		
		preDraw("g.vizlibrary-pie");
		boolean validationResult = validateDataModel("g.elements");
        if (!validationResult) {
            //not ready for drawing
            return;
        }
		
       setBorder("border.width", "border.color");
       String effect = getStringProperty("effect.name");
       int duration = getEffectDuration(effect);
    	
       // A zero duration turns transitions off for the legend.
       boolean doTransition = duration != 0; 
       DataSet dataSet = dataModel.dataset(DATASET_DATA);

        // updateType 0 means the data changed, so slices, shares and the color domain are rebuilt
        // here; higher values keep the previous _pieData and _colorDomain.
        if (updateType == 0) {
        	// deselect slices when updating data
        	context.actions.action("deselectAll").call(new Object[]{context.node.selectAll(".chart .element-shape")});
        	
   			_pieData = new ArrayEx<ArrayEx<Object>>();

        	
        	// The hierarchy loop reads keys "pieData0" up to "pieData(n-1)". checkLevel only drops
        	// a level that has no real slices, and a real slice at one level always has a real
        	// parent one level up, so the remaining keys run without gaps.
        	if (DATAMODEL_TABULAR.equals(dataModel.getDescriptor().id())){
        		_pieData.set(0, readTableData(dataSet));
        	}else{
        		OMap<String, ArrayEx<Object>> data = readHierarchyData(dataSet);
        		for (int i = 0; i < data.keySet().size(); i++){
           			_pieData.set(i, data.get("pieData" + i));
        		}
        	}
			
			// Shares are taken against the sum of absolute values: values 3, -1 and 4 give a sum
			// of 8 and percents 0.375, -0.125 and 0.5. On hierarchy rings, placeholder slices
			// count in the sum too. When the sum is 0, every percent stays NaN, which later shows
			// as an empty label.
			for(ArrayEx<Object> data : _pieData){
				double sum = 0;
				for (int i = 0; i < data.size(); i++) {
					((PieSlice)data.get(i)).index = i;
					((PieSlice)data.get(i)).percent = Double.NaN;
					sum +=Math.abs(((PieSlice)data.get(i)).value.doubleValue());
				}
			
				if (sum != 0) { 
					for (int i = 0; i < data.size(); i++){
		   				((PieSlice)data.get(i)).percent = ((PieSlice)data.get(i)).value.doubleValue() / sum;
					}
				}
			}
        	// The color slot's own domain is preferred. Only when no domain is held does the code
        	// derive an ordinal domain from the groups of ring 0.
        	DataSlotEntry colorDataSlotEntry = dataSet.slot("color").entry();
        	if (colorDataSlotEntry != null) {
        		_colorDomain = colorDataSlotEntry.domain();
        	}
        	if (_colorDomain == null) {
        		_colorDomain = ScaleManager.ordinalDomainWithValueFunction((List) _pieData.get(0), "string", new SingleValueFunction<Object, Object>(){
    				public Object getValue(Object slice) {
    					return ((PieSlice)slice).group;
    				}
    			},false );
        	}
        }	
    	Palette colorPalette = getPalette();
        colorPalette.setData(_colorDomain, dataSet, DATASLOT_LABEL);
        colorPalette.setAccessor(sliceDataGroupAccessor);
       
        String legendPosition = getLegendPosition();
        
        _legends.visible(isShowLegend()) // Show Legend if Selected
        .position(legendPosition)
        .transition(doTransition, duration)
        .setPreExecute(context.getPreExecute())
        .selector(0, context.node.selectAll("g.legend"))
        .palette(0, colorPalette)
        .shape(0, "square")
		.title(0, context.getDataSlotLabel("legend.title", dataSet.slot(DATASLOT_LABEL).entry()))
		.titleFill(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fill")))
		.titleFontSize(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontsize")))
		.titleFontFamily(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontfamily")))
		.setDataSlot(0, dataSet.slot(DATASLOT_LABEL).entry());
        

        // Layout is recomputed only for updateType 0 or 1; otherwise the rectangles from the
        // previous draw are reused.
        if (updateType <= 1) {
            
            prepareLayoutComponent();
            prepareLayoutSizables(_layoutComponent, false, false, false, false, _legends.anyVisible());
             _legends.preLayout(_layoutComponent);
            
            _layoutComponent.layout();
            
            // The legend is placed where the layout reserved space, using the position the layout
            // settled on.
            legendPosition = _layoutComponent.legendPosition();
            _chartRect = _layoutComponent.elementRect();
            _legendRect = _layoutComponent.legendRect();
            _legends.position(legendPosition).rectangle(_legendRect);
            
        } 
       // The donut radius is clamped into 0 to 1, so 1.5 becomes 1 and -0.2 becomes 0.
       double donutRadius = ObjectConverter.toDouble(context.getPropertyValue("donutRadius"));
       donutRadius = Math.max(0, donutRadius);
       donutRadius = Math.min(1, donutRadius);  

		setBackgroundProperties(_chartRect, duration);

		_labelFontStyle = FontPropertyParser.parseCSSFont(this.getStringProperty("labelstyle.font"));
		// Callout labels sit on the background rather than on slices, so they take a style that
		// contrasts with the background.
		if (this.getStringProperty(LABEL_LOCATION).equals("callout")) {
			_labelFontStyle = getBackgroundConstrastLabelStyle();
		}
		drawPies(_chart, _chartRect, duration,  donutRadius, colorPalette);
		
		_legends.draw();
		
		resetUpdate();
		
		_chart.selectAll(".element-shape").classed("bundle-shape", true);
		_chart.selectAll(".legendShape").classed("bundle-shape", true);
	} 

	/**
	 * Rings are drawn from last to first, and ring i goes into g.element-group(8 - i): ring 0 goes
	 * to group8 and ring 2 to group6. Slots from numPies to 7 get null data, so drawPie empties
	 * them and removes rings left over from an earlier draw that had more levels.
	 */
	private void drawPies(Selector chart, RectStruct chartRect, int duration, double donutRadius, Palette colorPalette) {
		int numPies = _pieData.size();
		for (int i = numPies - 1; i >= 0; i--){
			drawPie(i, donutRadius, chart.selectAll("g.element-group" + (MAX_NUMBER_OF_PIES - i)), _pieData.get(i), colorPalette, chartRect, duration );
		}
		for (int i = numPies; i < MAX_NUMBER_OF_PIES; i++){
			drawPie(i, donutRadius, chart.selectAll("g.element-group" + (MAX_NUMBER_OF_PIES - i)), null, null, null, 0);
		}
	}
    
    /**
     * When the ring has no slices, this clears the group and returns false; otherwise it
     * configures and renders component i and returns true. Sorting, layout and data binding are
     * redone only when updateType is at most 1.
     */
    private boolean drawPie(int i ,double _donutRadius,  Selector pieGroup, ArrayEx<Object> data, Palette colorPalette, RectStruct chartRect, int duration){
    	if (data == null || data.size() ==0){
    		pieGroup.selectAll("*").remove();
    		return false;
    	}
    	
    	PieComponentImpl pie = _pieComponents.get(i);
    	if (updateType <= 1){
	    	pie.colorAccessor(sliceDataGroupAccessor);
			final Comparator<Object> sort = SORT_PROPERTY_OPTIONS.get(getStringProperty("sort"));
			// Sorting changes the shared slice list in place, and the order decides where the
			// layout puts each slice.
			data.sort(sort);
	    	SliceData[] pieData = pie.buildLayout().pie(data);
	    	// Placeholder slices (null _originalData) take up their angle in the layout but are
	    	// filtered out here. They draw nothing, which leaves a gap beyond a leaf of a
	    	// shallower level.
	    	ArrayEx<SliceBundleDatum> mappedNodes = Lang.toArray(pieData).filter(new ArrayEx.ArrayValueFunction<SliceData, Boolean>() {
				@Override
				public Boolean getValue(SliceData currentValue, int index, ArrayEx<SliceData> array) {
					return ((PieSlice) currentValue.data)._originalData != null;
				}
			}).map(new ArrayEx.ArrayValueFunction<SliceData, SliceBundleDatum>(){
				public SliceBundleDatum getValue(SliceData currentValue, int index, ArrayEx<SliceData> array) {
					SliceBundleDatum datum = new SliceBundleDatum();
					datum._sliceData = currentValue;
					return datum;
				}
			});
	    	pie.data(mappedNodes);
	    }
	    
	    // keyFunc unwraps the SliceBundleDatum to the source row before applying the key slot's
	    // accessor. No key is set when that accessor is null.
	    DataSlot keyDataSlot = dataModel.dataset(DATASET_DATA).slot(DATASLOT_KEY);
		final SingleValueFunction<Object, Object> keyAccessor = accessorOf(keyDataSlot.entry());
	    SingleValueFunction<Object, Object> keyFunc = new SingleValueFunction<Object, Object>() {
			@Override 
			/**
			*@inheritDoc
			*/
			public Object getValue(Object data) {
				return keyAccessor.getValue(((SliceBundleDatum)data).originalData());
			} 
		};
		
		// labelField "category" shows the label and "value" shows the raw value as text. Any other
		// value shows the percent with one decimal, so 0.375 becomes "37.5%". The formatter comes
		// from the slot matching that choice, and truncated labels are hidden except for category
		// labels.
		boolean useLabel = "category".equals(getStringProperty(LABEL_FIELD));
		boolean useValue = "value".equals(getStringProperty(LABEL_FIELD));
    	ValueFunction<Object, Object> labelAccessor = useLabel ? sliceDataLabelAccessor  
    			: useValue ? sliceDataValueAccessor :  sliceDataValuePercentAccessor;
    	DataSlotEntry labelEntry = dataModel.dataset(DATASET_DATA).slot(useLabel ? DATASLOT_LABEL : DATASLOT_VALUE).entry();
    	((PieComponentImpl)((PieComponentImpl)pie.colorPalette(colorPalette)
    				 .bounds(chartRect)
					 .key(keyAccessor != null ? keyFunc : null))
					 .labelAccessor(labelAccessor)
					 .labelFormatter(context.getCustomFormatterForElementLabels(labelEntry))
					 .labelHideTruncated(!useLabel)
					 .labelFont(_labelFontStyle)
					 .labelContrast(getBooleanProperty("contrast.label.color"))
					 .labelShadow(getBooleanProperty("label.shadow"))
					 .sliceAccessor(new SingleValueFunction<SliceData, Object>(){
							public SliceData getValue(Object data) {
								return ((SliceBundleDatum)data)._sliceData;
							}
					})
					 .donutRadius(_donutRadius)
					 .currentLevel(i).maxLevel(_pieData.size())
					 .setPreExecute(context.getPreExecute()))
					 .labelLocation(getStringProperty(LABEL_LOCATION))
					 .borderWidth(context.convertCSSSizeToPixels(context.getPropertyValue("border.width")))
					 .borderColor(ObjectConverter.asString(context.getPropertyValue("border.color")));

		// The transition lasts the effect duration only on a data update; other updates apply at
		// once.
		pieGroup.transition()
						.duration(updateType == 0 ? duration : 0)
						.call(pie);
	return true;
    }

    



	/**
	 * The Data Structure used by the PieComponent
	 *
	 */
	public static class PieSlice{
		public String label;
		public Number value;
		/**
		 * Share of the ring's absolute total, or NaN when that total is 0.
		 */
		public double percent;
		/**
		 * Label of the level-0 ancestor; used for color and sort tie-breaking. It is null for
		 * placeholder slices.
		 */
		public String group;
		/**
		 * Values of the ancestors, from the root down. For a placeholder it also ends with the
		 * leaf's own value.
		 */
		public List<Number> parentsValue = new ArrayEx<Number>();  
		/**
		 * Position in read order, used by the "none" sort.
		 */
		public int index;
		/**
		 * Source row or node. Null marks a placeholder slice.
		 */
		public Object _originalData;
	}
 	
 	/**
 	 * Makes one slice per non-null row whose value converts to a number. The label also serves as
 	 * the group, and rows without a number are skipped.
 	 */
 	private ArrayEx<Object> readTableData(DataSet dataSet){
		ArrayEx<Object> result = new ArrayEx<Object>();
 		
 		ArrayEx<Object> data = ObjectConverter.listToArray((List) dataSet.data());
		if (data == null || data.size() ==0){
			return result;
		}
		
		SingleValueFunction<Object, Object> labelAccessor = accessorOf(dataSet.slot(DATASLOT_LABEL).entry());
		SingleValueFunction<Object, Object> valueAccessor = accessorOf(dataSet.slot(DATASLOT_VALUE).entry());
		
		for (Object datum : data) {
			if (datum == null) continue;
			Number number = ObjectConverter.toDouble(valueAccessor.getValue(datum));
			if (number != null) {
				PieSlice slice = new PieSlice();
				slice.value = number;
				slice.label = ObjectConverter.toString(labelAccessor.getValue(datum));
				slice.group = slice.label;
				slice._originalData = datum;
				result.add(slice);
			}	
		}
		return result;
	}
 	
 	
 	/**
 	 * The root's children become ring 0, and the recursion fills the deeper levels. Levels 1 to 7
 	 * that hold only placeholders are then dropped.
 	 */
 	private OMap<String, ArrayEx<Object>> readHierarchyData(DataSet dataSet)  {
 		
 		SingleValueFunction<Object, Object> childrenAccessor = accessorOf(dataSet.slot(DATASLOT_CHILDREN).entry());
 		SingleValueFunction<Object, Object> nameAccessor = accessorOf(dataSet.slot(DATASLOT_LABEL).entry());
 		SingleValueFunction<Object, Object> vAccessor = accessorOf(dataSet.slot(DATASLOT_VALUE).entry());
   
 		Object data = dataSet.data();
		ArrayEx<Object> nodes = ObjectConverter.listToArray((List) childrenAccessor.getValue(data));
		OMap<String, ArrayEx<Object>> pieData = new OMap<String, ArrayEx<Object>>();
		
		getPieData(pieData, nodes, 0, null, null, childrenAccessor, nameAccessor, vAccessor);
		for (int i = 1; i < MAX_NUMBER_OF_PIES; i++){
			checkLevel(pieData, i);
		}
        return pieData;
    }
 	
 	/**
 	 * Removes the level when no slice has a group, which covers a level that is all placeholders
 	 * as well as an empty one. Level 0 is never checked.
 	 */
 	private void checkLevel(OMap<String, ArrayEx<Object>> pieData, int level){
 		ArrayEx<Object> data = getPieDataForLevel(pieData, level);
 		for (Object d : data){
 			if (((PieSlice)d).group != null){
 				return;
 			}
 		}
 		pieData.remove("pieData" + level);
 	}
 	
	/**
	 * At level 0 a node's group is its own label; deeper nodes inherit the root ancestor's label.
	 * An inner node's value is the sum of the leaf values beneath it. A leaf takes its value slot
	 * and adds a placeholder with that value on every deeper level. Example: A with leaves x=2 and
	 * y=3, plus leaf B=4, gives level 0 as A=5 and B=4. Level 1 then holds x and y (parentsValue
	 * [5]) and a B placeholder ([4]).
	 */
	private void getPieData(OMap<String, ArrayEx<Object>> pieData, ArrayEx<Object> nodes, int currentLevel, List<Number> parentV, String group, SingleValueFunction<Object, Object> childrenAccessor, SingleValueFunction<Object, Object> nameAccessor, SingleValueFunction<Object, Object> vAccessor){
 		List<Object> data = getPieDataForLevel(pieData, currentLevel);
 		for (Object node : nodes){
 			PieSlice slice = new PieSlice();
 			slice.label = ObjectConverter.toString(nameAccessor.getValue(node));
 			if (currentLevel > 0){
 				slice.parentsValue = parentV;
 			}
 			slice.group = (currentLevel == 0) ? slice.label : group;
 			ArrayEx<Object> children = childrenAccessor.getValue(node) == null ? null : ObjectConverter.listToArray((List) childrenAccessor.getValue(node));
 			// A fresh copy per node, so siblings and the placeholders they create do not share one
 			// ancestor list.
 			List<Number> pv = new ArrayEx<Number>();
 			for (Number n : slice.parentsValue){
 				pv.add(n);
 			}
 			if (children == null){
 				// leaf of hierarchy
 				slice.value = ObjectConverter.toDouble(vAccessor.getValue(node));
 				pv.add(slice.value);
 				for (int j = currentLevel+1; j < MAX_NUMBER_OF_PIES; j++){
	 				addFakeSliceToLevel(pieData, j, ObjectConverter.toDouble(slice.value), pv);
	 			}
 			}else{
 				double sum = 0;
 				for (Object child : children){
	 				double v = getSliceValue(child, childrenAccessor, vAccessor);
	 				sum += v;
	 			} 				
 				slice.value = sum;
	 			pv.add(slice.value);
	 			getPieData(pieData, children, currentLevel+1, pv, slice.group, childrenAccessor, nameAccessor, vAccessor);
	 		}
 			
 			slice._originalData = node;
			data.add(slice);
	 	}
	}
	
 	// placeholder slice that keeps a leaf's share on the deeper rings
 	private void addFakeSliceToLevel(OMap<String, ArrayEx<Object>> pieData, int level, double v, List<Number> pv){
 		List<Object> slices = getPieDataForLevel(pieData, level);
 		PieSlice fake = new PieSlice();
 		fake.group = null;
 		fake.label = null;
 		fake.value = v;
 		fake.parentsValue = pv;
 		fake._originalData = null;
 		slices.add(fake);
 	}
 	
 	/**
 	 * Creates the list for a level under "pieData" plus the level the first time that level is
 	 * asked for.
 	 */
 	private ArrayEx<Object> getPieDataForLevel(OMap<String, ArrayEx<Object>> pieData, int currentLevel){
 		ArrayEx<Object> data = pieData.get("pieData" + currentLevel);
 		if ( data == null){
 			data = new ArrayEx<Object>();
			pieData.put("pieData" + currentLevel, data);
 		}
 		return data;
 	}

	/**
	 * Sums the leaf values beneath a node recursively; a node with no children counts its own
	 * value.
	 */
	private double getSliceValue(Object node, SingleValueFunction<Object, Object> childrenAccessor, SingleValueFunction<Object, Object> vAccessor){
 		if (childrenAccessor.getValue(node) == null){
 			return ObjectConverter.toDouble(vAccessor.getValue(node));
 		}
 		
 		double result =0;
 		ArrayEx<Object> children = ObjectConverter.listToArray((List) childrenAccessor.getValue(node));
		for (Object child : children){
 			result += getSliceValue(child, childrenAccessor, vAccessor);
 		}
 		return result;
 	}
 	
	protected int requireUpdate(String property){
		// A labelField change while labelLocation is "none" gets level 4, since no label is shown;
		// every other property defers to the base class.
		if (property.equals(LABEL_FIELD) && this.getStringProperty(LABEL_LOCATION).equals("none")){
			return 4;
		}else{
			return super.requireUpdate(property);
		}
	}

	/**
	 * Orders slices by their ancestor values first, which keeps children under their parent's arc.
	 * Ties are then broken by group name, if both slices have ancestors or have equal values, and
	 * finally by the slice's own value.
	 */
	private static int compareSlices(PieSlice a, PieSlice b, boolean ascending){
		int sa = a.parentsValue.size();
		int sb = b.parentsValue.size();
		for (int i = 0; i < Math.max(sa, sb); i++){
			// A slice with fewer ancestors reuses its last ancestor value. For a.parentsValue [5]
			// and b.parentsValue [4, 2], step 0 gives 5 - 4 > 0, so ascending returns 1.
			double v = ObjectConverter.toDouble(a.parentsValue.get(Math.min(i, sa-1))) - ObjectConverter.toDouble(b.parentsValue.get(Math.min(i, sb-1)));
			if (v < 0){
				return ascending ? -1 : 1;
			}else if (v > 0){
				return ascending ? 1 : -1;
			}
		}
		if (Math.min(sa, sb) > 0 || ObjectConverter.toDouble(a.value) - ObjectConverter.toDouble(b.value) == 0){
			if (a.group != null && b.group != null && a.group.compareTo(b.group) != 0){
				return a.group.compareTo(b.group);
			}
		}
		double val = ObjectConverter.toDouble(a.value) - ObjectConverter.toDouble(b.value);
		if (ascending){
			return val == 0 ? 0 : (val < 0 ? -1 : 1);
		}else{
			return val == 0 ? 0 : (val > 0 ? -1 : 1);
		}
	}
	
	private static int compareSlicesByIndex(PieSlice a, PieSlice b){
		int v = a.index - b.index ;
		return v < 0 ? -1 : 1;
		
	}
	
	/**
	 * Feeds the pie layout the raw slice value.
	 */
	private static final ValueFunction<Object, Object> pieSliceValueAccessor = new ValueFunction<Object, Object>() { 
		@Override 
		/**
		 * @see	com.ibm.rave.core.selector.ValueFunction#getValue(java.lang.Object, java.lang.Object, int, int)
		 */
		public Object getValue(Object context, Object data, int index, int groupIndex) {
			return ((PieSlice) data).value;
		} 
	}; 
	 
	private static final ValueFunction<Object, Object> sliceDataLabelAccessor = new ValueFunction<Object, Object>() { 
		@Override 
		/**
		 * @see	   com.ibm.rave.core.selector.ValueFunction#getValue(java.lang.Object, java.lang.Object, int, int)
		 */
		public Object getValue(Object context, Object data, int index, int groupIndex) {
			// The label, value and percent accessors receive a SliceData whose data field is the
			// PieSlice.
			return ((PieSlice)((SliceData) data).data).label;
		} 
	}; 
	 
	private static final SingleValueFunction<Object, Object> sliceDataGroupAccessor = new SingleValueFunction<Object, Object>() { 
		@Override 
		/**
		 * {@inheritDoc}
		 */
		public Object getValue(Object data) {
			return ((PieSlice)((SliceData) data).data).group;
		} 
	}; 
	 
	private static final ValueFunction<Object, Object> sliceDataValueAccessor = new ValueFunction<Object, Object>() { 
		@Override 
		/**
		 * @see	   com.ibm.rave.core.selector.ValueFunction#getValue(java.lang.Object, java.lang.Object, int, int)
		 */
		public Object getValue(Object context, Object data, int index, int groupIndex) {
			return ObjectConverter.toString(((PieSlice)((SliceData) data).data).value);
		} 
	}; 
	 
	private static final ValueFunction<Object, Object> sliceDataValuePercentAccessor = new ValueFunction<Object, Object>() { 
		@Override 
		/**
		 * @see	   com.ibm.rave.core.selector.ValueFunction#getValue(java.lang.Object, java.lang.Object, int, int)
		 */
		public Object getValue(Object context, Object data, int index, int groupIndex) {
			double percent = ((PieSlice)((SliceData) data).data).percent;
			// A NaN percent, which means the ring total was 0, shows as an empty label.
			return Double.isNaN(percent) ? "" : NumberFormatHelper.toFixed(percent*100, 1) + "%";
		} 
	}; 
	
    /**
     * The eight element-group entries are the slots that drawPies fills, with ring i in
     * element-group(8 - i).
     */
    protected String[] getGroupStructure(){
        return new String[]{
				"defs",
				"g.vizlibrary vizlibrary-pie",
				"(",
					"rect.background chart",
					"g.chart",
					"(",
						"g.content",
						"(",
							"rect.background elements",
							"g.elements",
							"(",
								"g.element-group1",
								"g.element-group2",
								"g.element-group3",
								"g.element-group4",
								"g.element-group5",
								"g.element-group6",
								"g.element-group7",
								"g.element-group8",
							")",
						")",
					")",
					"g.legends",
					"(",
						"g.legends-layout",
						"g.legend",
					")",
				")"
        };
    }

}
