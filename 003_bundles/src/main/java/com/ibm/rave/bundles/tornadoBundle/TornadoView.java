/*
 * Draws a tornado chart. Rows are sorted by category total and turned into stacked bars, with the
 * first series negated. The bars set a symmetric value domain, and the chart is drawn with
 * transposed axes whose labels drop the sign. draw() fills _independentScale and _dependentScale,
 * and getCoordinateScale returns them, so they are null before the first draw. Layout runs in a
 * fixed order: legends and axes reserve space, layout() runs, then the scale ranges are set. Only
 * after that are the bars, centre line, axes and legends drawn.
 */
package com.ibm.rave.bundles.tornadoBundle;

import com.ibm.rave.bundles.components.IntervalDataUtilities;
import com.ibm.rave.bundles.components.IntervalDataUtilities.IntervalData;
import com.ibm.rave.bundles.views.AbstractColumnView;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.CoordinateScale;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;
import com.ibm.rave.library.framework.internal.LinearCoordinateScale;
import com.ibm.rave.library.framework.internal.ScaleManager;
import com.ibm.rave.library.palette.Palette;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tornado chart: horizontal bars that diverge from a centre line, one row of bars per category
 * (x), the category with the largest total first (at the top). Rows of the first colour (series)
 * go to the left of the centre and the others to the right, stacked when a side has several;
 * without a colour slot each bar keeps the side of its sign. The value axis is symmetric about
 * the centre and labelled with sizes, without the sign of the side.
 */
public class TornadoView extends AbstractColumnView {

	/**
	 * Category scale, rebuilt from the sorted rows on each draw.
	 */
	private CoordinateScaleImpl _independentScale;
	/**
	 * Value scale, built from symmetricDomain on each draw.
	 */
	private CoordinateScaleImpl _dependentScale;

	protected TornadoView(BundleContext context) {
		super(context);
	}

	@Override
	protected boolean isAxesManagerRequired() {
		return true;
	}

	@Override
	protected boolean isZoomSupported() {
		return false;
	}

	@Override
	protected boolean dataValid() {
		return dataModel.validate();
	}

	@Override
	public void setup() {
		super.setup();
		OMap<String, Object> style = new OMap<String, Object>();
		// The style map is passed to the default actions for the element shapes, with a zero
		// stroke width.
		style.put("stroke-width", "0px");
		BundleUtils.setupDefaultActions(context, ".chart .element-shape", style);
	}

	@Override
	public void draw() {
		// Skips drawing when there is nothing to update.
		if (isUpdateNothing()) {
			return;
		}
		preDraw("g.vizlibrary-tornado");
		if (!validateDataModel("g.element-group", "g.grid", "g.axis", "g.centerline")) {
			return;
		}
		String effect = getStringProperty("effect.name");
		int duration = getEffectDuration(effect);
		DataSet dataSet = dataModel.dataset(DATASET_DATA);
		DataSlotEntry x = dataSet.slot(DATASLOT_X).entry();
		DataSlotEntry y = dataSet.slot(DATASLOT_Y).entry();
		DataSlotEntry color = dataSet.slot(DATASLOT_COLOR).entry();
		// Without a colour slot the colour slot's label takes the y label, so the legend is titled
		// with the measure.
		if (color == null && y != null) {
			dataSet.slot(DATASLOT_COLOR).overrideLabel(y.label());
		}
		ArrayEx<Object> rows = sortByCategoryTotal(ObjectConverter.listToArray((List<Object>) dataSet.data()), x, y);
		List<Object> series = ScaleManager.ordinalDomain(rows, color);
		// The first value of the ordinal colour domain goes left. It is null when there is no
		// colour slot or no series.
		final Object left = series == null || series.isEmpty() ? null : series.get(0);
		// With series [Men, Women], a Women value of 30 stays 30, while a Men value of 20 or -20
		// becomes -20. Series are compared as strings. With no colour slot the raw signed value is
		// kept.
		ArrayEx<IntervalData> bars = IntervalDataUtilities.stackedBars(rows, x, null, row -> {
			Object v = y.getValue(row);
			if (v == null || color == null) {
				return v;
			}
			double size = Math.abs(ObjectConverter.toDouble(v));
			return ObjectConverter.toString(color.getValue(row)).equals(ObjectConverter.toString(left)) ? -size : size;
		}, color, null, false);

		Palette palette = getPalette();
		palette.setData(dataSet, DATASLOT_COLOR);
		// The palette reads the colour from the IntervalData bars, not from the raw rows.
		palette.setAccessor(d -> ((IntervalData) d).color);
		palette.setNullColor(getStringProperty("color.null"));
		String legendPosition = getLegendPosition();
		// Legend transitions run unless the effect is "none".
		_legends.visible(isShowLegend()).position(legendPosition).transition(!"none".equals(effect), duration)
				.setPreExecute(context.getPreExecute()).selector(0, context.node.selectAll("g.legend")).palette(0, palette).shape(0, "square")
				.title(0, context.getDataSlotLabel("legend.title", color))
				.titleFill(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fill")))
				.titleFontSize(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontsize")))
				.titleFontFamily(0, ObjectConverter.asString(context.getPropertyValue("legend.titlestyle.fontfamily")))
				.setDataSlot(0, color);

		_independentScale = ScaleManager.makeCoordinateScale(rows, x);
		// The null checks on _dependentScale below cover the case of a null scale.
		_dependentScale = LinearCoordinateScale.create(symmetricDomain(bars));
		// The "," format groups thousands, so a bar end at -1500 is labelled "1,500" through
		// Math.abs.
		final ValueFunction<Object, String> number = Rave.format.create(",");
		// With transpose, scale 0 holds the categories and scale 2 the values.
		_axes.visible(true).duration(duration).transpose(true).scale(0, _independentScale).scale(2, _dependentScale).setDataSlot(0, x)
				.setDataSlot(2, y).useDefaultSelectors().useDefaultX1Properties(true).useDefaultY1Properties(true).setTickFormatter(0, x)
				.setTickFormatterList(2, new ArrayEx<DataSlotEntry>(y), "none",
						(c, v, i, j) -> number.getValue(null, Math.abs(ObjectConverter.toDouble(v)), i, j));
		prepareLayoutComponent();
		prepareLayoutSizables(_layoutComponent, false, true, true, false, _legends.anyVisible());
		boolean legendAtSide = "left".equals(legendPosition) || "right".equals(legendPosition);
		// A legend at the side reserves its space before the axes, and a legend above or below
		// reserves it after them. The axes' flag tracks which case applies.
		if (legendAtSide) {
			_legends.preLayout(_layoutComponent, false);
		}
		_axes.preLayout(_layoutComponent, !legendAtSide, 0.1, 0.05, 0, 0.1, 0.05, 0);
		if (!legendAtSide) {
			_legends.preLayout(_layoutComponent, true);
		}
		_layoutComponent.layout();
		_legends.position(_layoutComponent.legendPosition()).rectangle(_layoutComponent.legendRect());
		// Scale ranges can be set only after layout() has fixed the bounds.
		_axes.useBoundsFromLayout(_layoutComponent).setScaleRanges(0.2, 0.1, 0);
		if (_dependentScale != null) {
			_dependentScale.nice();
		}

		RectStruct chartRect = _layoutComponent.elementRect();
		_clip.clipRect(chartRect).applyTo(_chart.select(".content")).run(context.node.select("defs"));
		setBackgroundProperties(chartRect, duration);
		_intervalComponent.data(bars.toArray()).independentScale(_independentScale).dependentScale(_dependentScale).transpose(true)
				.colorPalette(palette).bounds(chartRect);
		_chart.selectAll("g.elements").transition().duration(duration).call(_intervalComponent);
		if (_dependentScale != null) {
			// The pixel of value 0. For example, a centre of 250 and a chart rectangle at y 20
			// with height 300 give "M250,20L250,320".
			double centre = ObjectConverter.toDouble(_dependentScale.center(0.0));
			_chart.selectAll("g.centerline path").attr("d", "M" + centre + "," + chartRect.y + "L" + centre + "," + (chartRect.y + chartRect.height));
		}
		_axes.draw();
		_legends.draw();
		resetUpdate();
		// Classes are added after the draw calls, once the shapes exist.
		_chart.selectAll(".element-shape").classed("bundle-shape", true);
		_chart.selectAll(".legendShape").classed("bundle-shape", true);
	}

	/**
	 * The rows ordered by the total size of their category, largest first; rows of a category keep
	 * their order.
	 */
	static ArrayEx<Object> sortByCategoryTotal(ArrayEx<Object> rows, DataSlotEntry x, DataSlotEntry y) {
		// Without rows, x or y, the input is returned unsorted.
		if (rows == null || x == null || y == null) {
			return rows;
		}
		final Map<String, Double> totals = new HashMap<String, Double>();
		for (Object row : rows) {
			Object v = y.getValue(row);
			// Sizes are absolute, so a category with 20 and -30 totals 50; a null y adds 0.
			totals.merge(ObjectConverter.toString(x.getValue(row)), v == null ? 0.0 : Math.abs(ObjectConverter.toDouble(v)), Double::sum);
		}
		// A copy, so the caller's array keeps its order.
		ArrayEx<Object> sorted = new ArrayEx<Object>(rows.toArray());
		// Comparing b before a sorts in descending order of total.
		sorted.sort((a, b) -> Double.compare(totals.get(ObjectConverter.toString(x.getValue(b))), totals.get(ObjectConverter.toString(x.getValue(a)))));
		return sorted;
	}

	/** [-m, m] for the largest distance m of a bar end from the centre; null without bars. */
	static List<Object> symmetricDomain(List<IntervalData> bars) {
		double m = 0;
		for (IntervalData bar : bars) {
			// Both ends of each bar count. For example, bars [-30, 0] and [0, 45] give m = 45 and
			// a domain of [-45, 45].
			m = Math.max(m, Math.max(Math.abs(ObjectConverter.toDouble(bar.dep1)), Math.abs(ObjectConverter.toDouble(bar.dep2))));
		}
		return bars.isEmpty() ? null : new ArrayEx<Object>(-m, m);
	}

	@Override
	public CoordinateScale getCoordinateScale(String role) {
		// Returns null for any other role, and before the first draw.
		return "ROLE_X1".equals(role) ? _independentScale : "ROLE_Y1".equals(role) ? _dependentScale : null;
	}

	@Override
	protected String[] getGroupStructure() {
		// g.centerline follows g.elements, so the centre line comes after the bars in node order.
		return new String[] { "defs", "g.vizlibrary vizlibrary-tornado", "(", "rect.background chart", "g.chart", "(", "g.content", "(",
				"rect.background elements", "g.gridlines", "(", "g.grid left", "g.grid bottom", ")", "g.elements", "(", "g.element-group",
				"g.element-label-group", ")", "g.centerline", "(", "path", ")", ")", "g.axes", "(", "g.axes-layout", "g.axisTransform left",
				"g.axisTransform bottom", ")", ")", "g.legends", "(", "g.legends-layout", "g.legend", ")", ")" };
	}
}
