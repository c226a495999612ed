/*
 * Gives chart views a shared skeleton. setup builds the background, layout, clip-path and legend
 * components, builds the axes manager only when a subclass asks for it, and caches the subclass's
 * group structure. preDraw then interrupts running transitions, rebuilds that structure under the
 * context node and selects the chart element. validateDataModel either clears the named elements
 * and hides legends, or lets drawing go on. The calls must run in the order setup, preDraw,
 * validateDataModel, because each uses fields the one before it filled. Many other helpers read
 * typed values from the context's properties, and the layout, palette, background and label
 * helpers build on these.
 */
package com.ibm.rave.bundles.views;

import com.ibm.rave.bundles.components.AxesManager;
import com.ibm.rave.bundles.components.BackgroundComponentImpl;
import com.ibm.rave.bundles.components.ChartLayoutComponentImpl;
import com.ibm.rave.bundles.components.ClipPathComponentImpl;
import com.ibm.rave.bundles.components.IntervalDataUtilities;
import com.ibm.rave.bundles.components.LegendsManager;
import com.ibm.rave.bundles.data.PointDataUtilities;
import com.ibm.rave.bundles.utilities.ColorUtil;
import com.ibm.rave.bundles.utilities.FontPropertyParser;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.datamodel.DataModel;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.CSSConverter;
import com.ibm.rave.library.palette.Palette;

/**
 * 
 * Common base for bundle views: layout, background, legends, axes and
 * property access helpers.
 *
 */
public abstract class BundleView extends AbstractView {

	protected BackgroundComponentImpl _backgroundComponent = null;
	protected ChartLayoutComponentImpl _layoutComponent = null;
	protected ClipPathComponentImpl _clip = null;
	protected AxesManager _axes = null;
	protected LegendsManager _legends = null;

	/**
	 * Filled once in setup from getGroupStructure, then reused by every preDraw call to rebuild
	 * the node tree.
	 */
	private String[] _groupStructure = null;

	protected Selector _chart = null;
	/**
	 * Reassigned on each validateDataModel call, so it is null until the first call; dataValid
	 * reads it.
	 */
	protected DataModel dataModel = null;

	/**
	 * Four offsets and four scales, reset to 0 and 1 by resetZoom; both stay null when
	 * isZoomSupported returns false.
	 */
	protected double[] _zoomP = null;
	protected double[] _zoomS = null;

	protected BundleView(BundleContext context) {
		super(context);

	}

	protected abstract String[] getGroupStructure();

	@Override
	public void setup() {
		super.setup();
		_backgroundComponent = new BackgroundComponentImpl();
		_layoutComponent = new ChartLayoutComponentImpl();
		// The clip id is the instance id plus a fixed suffix, which ties each view's clip path to
		// its own instance.
		_clip = new ClipPathComponentImpl(context.instanceId()
				+ "clipViewport");
		if (isZoomSupported()) {
			resetZoom();
		}
		_legends = new LegendsManager(context, getLegendCount());
		if (isAxesManagerRequired()) {
			_axes = new AxesManager(context);
		}
		_groupStructure = getGroupStructure();
	}

	protected final void preDraw(String chartId) {
		// Stops leftover animations before the structure is rebuilt, so they do not keep running
		// on nodes this draw will change.
		cancelTransitions();

		createGroupStructure(context.node, _groupStructure);

		_chart = context.node.selectAll(chartId);
	}

	protected void resetZoom() {
		_zoomP = new double[] { 0, 0, 0, 0 };
		_zoomS = new double[] { 1, 1, 1, 1 };

	}

	/**
	 * Requires preDraw to have set _chart. On invalid data, each selector clears only the
	 * descendants of matching chart elements and keeps the elements themselves. Legends are then
	 * hidden and redrawn, and false tells the caller to stop drawing. With no selectors, only the
	 * legends are hidden.
	 */
	protected final boolean validateDataModel(String... elementsToRemove) {
		dataModel = context.dataModel();

		if (!dataValid()) {

			for (String element : elementsToRemove) {
				_chart.selectAll(element).selectAll("*").remove();
			}
			_legends.visible(false).draw();

			return false;
		}

		return true;
	}

	protected boolean dataValid() {
		return dataModel.validate();
	}

	protected int getLegendCount() {
		return 1;
	}

	/**
	 * 
	 * @return true if bundle uses axes manager component;
	 *         axisComponent(x1,x2,y1,y2)
	 */
	protected boolean isAxesManagerRequired() {
		return false;
	}

	protected boolean isZoomSupported() {
		return true;
	}

	protected final Object getProperty(String name) {
		return context.getPropertyValue(name);
	}

	protected final Object getPropertyDefault(String name) {
		return context.getPropertyDefault(name);
	}

	protected final boolean getBooleanProperty(String name) {
		Object obj = getProperty(name);
		return ObjectConverter.toBoolean(obj);
	}

	protected final double getDoubleProperty(String name) {
		Object obj = getProperty(name);
		return ObjectConverter.toDouble(obj);
	}

	protected final int getIntProperty(String name) {
		Object obj = getProperty(name);
		return ObjectConverter.toInt(obj);
	}

	protected final String getStringProperty(String id) {
		Object obj = getProperty(id);
		// A missing property stays null instead of passing through the converter.
		return obj == null ? null : ObjectConverter.toString(obj);
	}
	
	protected final String getStringPropertyEmptyAsNull(String id) {
		String obj = getStringProperty(id);
		// Treats both a missing value and "" as null.
		return obj == null || obj.length() == 0 ? null : obj;
	}

	protected final Double getCSSSizeToPixelNumber(String id) {
		Double cssSize = CSSConverter.convertCSSSizeToPixelNumber(
				context.getPropertyValue(id), 100, 10);
		// A null conversion result becomes 0, so the returned Double is never null.
		return cssSize == null ? 0 : cssSize.doubleValue();
	}

	/**
	 * Forces 0 for a negative duration, a null effect or "none". For example, effect.duration 300
	 * with effect "none" gives 0; with any other non-null effect it stays 300.
	 */
	protected final int getEffectDuration(String effect) {
		int duration = getIntProperty("effect.duration");
		if (duration < 0 || effect == null || "none".equals(effect)) {
			duration = 0;
		}
		return duration;
	}

	protected final Object getTopPadding() {
		return getProperty("layout.chart.padding.top");
	}

	protected final Object getLeftPadding() {
		return getProperty("layout.chart.padding.left");
	}

	protected final Object getBottomPadding() {
		return getProperty("layout.chart.padding.bottom");
	}

	protected final Object getRightPadding() {
		return getProperty("layout.chart.padding.right");
	}

	protected final Object getLayoutPadding() {
		return getProperty("layout.padding");
	}

	protected final Object getLegendChartGap() {
		return getProperty("layout.legendchart.gap");
	}

	protected final Boolean getLegendChartAlign() {
		// Boxes a primitive boolean, so the booleanValue call in prepareLayoutComponent cannot
		// meet null.
		return getBooleanProperty("layout.legendchart.align");		
	}
	
	protected final String getLegendPosition() {
		return getStringProperty("legend.position");
		
	}


	protected Palette getPalette() {
		return getPalette("color.palette");
	}
	
	protected Palette getPalette(String paletteID){
		
		String id = getStringProperty(paletteID);

		// When the lookup returns null, for example for a null or unknown id, the library's
		// default palette is used instead.
		Palette colorPalette = Library.palettes.getPalette(id);
		return colorPalette == null ? Library.palettes.getDefaultPalette()
				: colorPalette;
	}
	
	protected Palette getDynamicPalette(){
		return getDynamicPalette("color.palette",
					"color.dynamicPalette.min",
					"color.dynamicPalette.mid",
					"color.dynamicPalette.max");
	}

	protected Palette getDynamicPalette(String paletteID, String minId,
			String midId, String maxId) {
		String min, mid, max;
		Palette colorPalette = null;
		// Short-circuits: mid and max are read only when min is present. If any of the three is
		// null, or getFillPalette returns null, the method falls back to getPalette(paletteID).
		if ((min = getStringProperty(minId)) != null
				&& (mid = getStringProperty(midId)) != null
				&& (max = getStringProperty(maxId)) != null) {
			ArrayEx<String> fills = new ArrayEx<String>(min, mid, max);
			colorPalette = getFillPalette(fills);
		}
		return colorPalette == null ? getPalette(paletteID)
				: colorPalette;
	}

	protected void prepareLayoutComponent() {
		_layoutComponent
				.setPreExecute(context.getPreExecute())
				.overall(
						new RectStruct(0, 0, context.size.w, context.size.h))
				.legendPosition(getLegendPosition()).padding(getLayoutPadding())
				.chartPadding(getTopPadding(), getLeftPadding(),
						getBottomPadding(), getRightPadding())
				.legendChartGap(getLegendChartGap())
				.legendChartAlign(getLegendChartAlign().booleanValue());

	}

	/**
	 * Parameters arrive in the order x2, y1, x1, y2. Sizables are added in the order x1, y1, x2,
	 * y2, using axis indices 0, 2, 1 and 3. Any true axis flag needs _axes, which exists only when
	 * isAxesManagerRequired returned true during setup. Old sizables are removed first, so
	 * repeated calls do not pile up.
	 */
	protected void prepareLayoutSizables(
			ChartLayoutComponentImpl layoutComponent, boolean useX2,
			boolean useY1, boolean useX1, boolean useY2, boolean useLegend) {
		layoutComponent.removeAxisSizables();
		if (useX1) {
			layoutComponent.addAxisSizable(_axes.axisComponent(0));
		}
		if (useY1) {
			layoutComponent.addAxisSizable(_axes.axisComponent(2));
		}
		if (useX2) {
			layoutComponent.addAxisSizable(_axes.axisComponent(1));
		}
		if (useY2) {
			layoutComponent.addAxisSizable(_axes.axisComponent(3));
		}
		// Passing null leaves the legend out of the layout sizing.
		layoutComponent.legendSize(useLegend ? _legends : null);

	}

	protected final void resetUpdate() {
		// Sets the inherited updateType to 4, the one value isUpdateNothing tests for.
		updateType = 4;
	}

	protected final boolean isUpdateNothing() {
		return updateType == 4;
	}

	protected final boolean isShowLegend() {
		return getBooleanProperty("legend.display");

	}

	private final void cancelTransitions() {
		context.node.selectAll("*").interrupt();
	}

	/**
	 * One component is set up twice. The first call uses the full context size and the chart color
	 * for rect.background.chart. The second uses elementRect and the elements color for
	 * rect.background.elements. Each call applies the settings made just before it, so the two
	 * steps must stay in this order.
	 */
	protected final void setBackgroundProperties(RectStruct elementRect,
			int duration) {
		this._backgroundComponent
				.setPreExecute(context.getPreExecute())
				.size(context.size)
				.backgroundColor(
						getStringProperty("background.chart.color"));

		context.node.selectAll("rect.background.chart").transition()
				.duration(duration).call(_backgroundComponent);

		this._backgroundComponent
				.setPreExecute(context.getPreExecute())
				.rect(elementRect)
				.backgroundColor(
						getStringProperty("background.elements.color"));

		context.node.selectAll("rect.background.elements").transition()
				.duration(duration).call(_backgroundComponent);

	}

	protected final boolean isShowDataLabels() {
		return getBooleanProperty("data.label.display");
	}

	protected final boolean isShowDataLabelsAsPercentageOfColor() {
		String dataLabel = getStringProperty("data.label.type");
		// Exact, case-sensitive match; any other value, or null, gives false.
		return "PercentOfColor".equals(dataLabel);
	}

	protected final boolean isShowDataLabelsAsPercentageOfCategory() {
		String dataLabel = getStringProperty("data.label.type");
		return "PercentOfCategory".equals(dataLabel);
	}

	/**
	 * With no label entry, the label type picks the accessor. PercentOfCategory is checked before
	 * PercentOfColor, and the value or Y accessor is the fallback. For example, no entry with type
	 * PercentOfColor and isInterval false gives PointDataUtilities.PERCENT_OF_COLOR_ACCESSOR. A
	 * present entry has its slot accessor wrapped by originalDatumAccessor.
	 */
	protected SingleValueFunction<Object, Object> getlDataLabelAccessor(
			DataSet dataSet, String slot, boolean isInterval) {
		DataSlotEntry labelEntry = dataSet.slot(slot).entry();
		SingleValueFunction<Object, Object> labelAccessor;
		if (labelEntry == null) {
			if (isShowDataLabelsAsPercentageOfCategory()) {
				labelAccessor = isInterval ? IntervalDataUtilities.PERCENT_OF_CATEGORY_ACCESSOR
						: PointDataUtilities.PERCENT_OF_CATEGORY_ACCESSOR;
			} else if (isShowDataLabelsAsPercentageOfColor()) {
				labelAccessor = isInterval ? IntervalDataUtilities.PERCENT_OF_COLOR_ACCESSOR
						: PointDataUtilities.PERCENT_OF_COLOR_ACCESSOR;
			} else {
				labelAccessor  = isInterval ? IntervalDataUtilities.VALUE_ACCESSOR
						: PointDataUtilities.Y_ACCESSOR;
			}
		} else {
			labelAccessor = originalDatumAccessor(accessorOf(labelEntry));
		}
		return labelAccessor;
	}

	protected DataSlotEntry getEntryForDataLabelFormatter(DataSet dataSet,
			String labelSlot, String defaultSlot) {
		DataSlotEntry labelEntry = dataSet.slot(labelSlot).entry();
		// Falls back to the default slot's entry, which can itself be null.
		return labelEntry != null ? labelEntry : dataSet.slot(defaultSlot)
				.entry();

	}

	protected OMap<String, Object> getBackgroundConstrastLabelStyle() {
		OMap<String, Object> labelFontStyle = FontPropertyParser
				.parseCSSFont(getStringProperty("labelstyle.font"));
		// The default fill comes from the parsed "fill", then "color", then "#000000". It is
		// replaced by a color that contrasts with the elements background. If contrast is off and
		// the font does not parse, the result is null.
		if (getBooleanProperty("contrast.label.color")) {
			Object defaultFillColor = null;
			if (labelFontStyle != null) {
				defaultFillColor = labelFontStyle.get("fill");
				if (defaultFillColor == null) {
					defaultFillColor = labelFontStyle.get("color");
				}
			} else {
				labelFontStyle = new OMap<String, Object>();
			}
			if (defaultFillColor == null) {
				defaultFillColor = "#000000";
			}
			labelFontStyle
					.put("fill",
							ColorUtil.getContrastColor(
									getStringProperty("background.elements.color"),
									defaultFillColor));
		}
		return labelFontStyle;
	}

}
