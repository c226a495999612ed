/*
 * Renders a box plot from BoxplotDatum rows through the x and y coordinate scales. execute joins
 * the rows to groups, appends the parts only on enter, then sets every part's geometry and style
 * on each call. Animation applies when an effect and a duration are set. The setters only store
 * values for the next execute. The highlight and selection methods pass the box stroke as the
 * style to restore.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.BoxplotComponent;
import com.ibm.rave.bundles.components.StyleStructs.LineStyle;
import com.ibm.rave.bundles.components.StyleStructs.ShapeStyle;
import com.ibm.rave.bundles.data.BoxplotDatum;
import com.ibm.rave.bundles.data.PointDataUtilities.PointDatum;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.action.internal.OperationsUtil;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;
import com.ibm.rave.library.palette.Palette;

/**
 * Draws one keyed "g.element" per box: the box from the lower to the upper hinge
 * ("rect.element-shape"), whiskers out to the fences with caps, the median and a dashed mean line,
 * and a circle per outlier, classed "extreme" beyond the extremes and "outlier" otherwise. Boxes
 * are keyed by their x value, outliers by the key function (else their index). A null style value
 * leaves that style to the CSS.
 */
public class BoxplotComponentImpl extends KeyedBundleComponentImpl<BoxplotComponentImpl> implements BoxplotComponent {

	/**
	 * Every box shape in the chart node, the set that toggleSelect and deselectAll act on.
	 */
	private static final String SHAPES = ".chart .element-shape";
	private final BundleContext _context;
	private Object[] _data;
	private CoordinateScaleImpl _xScale;
	private CoordinateScaleImpl _yScale;
	private SingleValueFunction<Object, Object> _yAccessor;
	private SingleValueFunction<Object, Object> _colorAccessor;
	private Palette _colorPalette;
	private String _effect;
	private int _duration;
	/**
	 * Box width, default 10. It also gives the whisker cap half-width (size / 4) and the length of
	 * the median and mean lines.
	 */
	private double _size = 10.0;
	private final ShapeStyle _box = new ShapeStyle(), _outlier = new ShapeStyle(), _extreme = new ShapeStyle();
	private final LineStyle _whisker = new LineStyle(), _mean = new LineStyle(), _median = new LineStyle();

	public BoxplotComponentImpl(BundleContext context) {
		_context = context;
	}

	@Override
	public String type() {
		return BoxplotComponent.COMPONENT_TYPE;
	}

	@Override
	protected void execute(Selector g) {
		preExecute();
		// With no data or a missing scale nothing can be placed, so the group is emptied instead
		// of showing an old chart.
		if (_data == null || _xScale == null || _yScale == null) {
			g.selectAll("*").remove();
			return;
		}
		final BoxplotComponentImpl self = this;
		// Boxes are keyed by their x value as text, so a box whose x stays the same keeps its
		// group and can move from its old position.
		Selector boxes = g.selectAll("g.element").data(_data, (c, d, i, j) -> ObjectConverter.toString(((BoxplotDatum) d).x()));
		boxes.exit().remove();
		// The parts are appended once, in paint order: the whisker first, the box over it, then
		// the median and mean on top.
		Selector entered = boxes.enter().append("g").attr("class", "element");
		entered.append("path").attr("class", "whisker");
		entered.append("rect").attr("class", "element-shape");
		entered.append("path").attr("class", "median");
		entered.append("path").attr("class", "mean").style("stroke-dasharray", "4,2");

		// The d string holds four subpaths: lower fence to lower hinge, upper hinge to upper
		// fence, and a 2w-wide cap at each fence. With cx=50, size 10 (w=2.5) and the lower fence
		// at y=80, the first cap is "M47.5,80.0L52.5,80.0".
		line(anim(boxes.select("path.whisker")).attr("d", (c, d, i, j) -> {
			BoxplotDatum b = (BoxplotDatum) d;
			double cx = self.cx(b), w = self._size / 4;
			double lf = self.y(b.lowerFence()), uf = self.y(b.upperFence());
			return "M" + cx + "," + lf + "L" + cx + "," + self.y(b.lowerHinge()) + "M" + cx + "," + self.y(b.upperHinge()) + "L" + cx + "," + uf
					+ "M" + (cx - w) + "," + lf + "L" + (cx + w) + "," + lf + "M" + (cx - w) + "," + uf + "L" + (cx + w) + "," + uf;
		}), _whisker);
		// A box takes the colour of its first row.
		if (_colorPalette != null)
			_colorPalette.setAccessor(_colorAccessor != null ? _colorAccessor : row -> null);
		// Fills a box with the palette value of its first original row. When no colour accessor is
		// set, the accessor above returns null. This function is used only when the box style has
		// no fill.
		ValueFunction<Object, Object> fill = (c, d, i, j) -> self._colorPalette == null ? null
				: self._colorPalette.getValue(null, ((BoxplotDatum) d).originalDataList().get(0), 0, 0);
		// y is the smaller of the two hinge positions and height is their distance, since the y
		// scale may map larger values to smaller positions. For example, hinges mapped to 70 and
		// 30 give y=30 and height=40.
		anim(boxes.select("rect.element-shape")).attr("x", (c, d, i, j) -> self.cx((BoxplotDatum) d) - self._size / 2).attr("width", _size)
				.attr("y", (c, d, i, j) -> Math.min(self.y(((BoxplotDatum) d).lowerHinge()), self.y(((BoxplotDatum) d).upperHinge())))
				.attr("height", (c, d, i, j) -> Math.abs(self.y(((BoxplotDatum) d).lowerHinge()) - self.y(((BoxplotDatum) d).upperHinge())))
				.style("fill", _box._fill != null ? _box._fill : fill).style("stroke", _box._stroke).style("stroke-width", _box._strokeWidth);
		line(anim(boxes.select("path.median")).attr("d", level(true)), _median);
		line(anim(boxes.select("path.mean")).attr("d", level(false)), _mean);

		// Outlier circles are keyed by getKey() when one is set, otherwise by their index within
		// the box.
		ValueFunction<Object, Object> pointKey = getKey();
		// Each box's outliers become the data of its circles.
		Selector points = boxes.selectAll("circle").data((c, d, i, j) -> ((BoxplotDatum) d).outliers().toArray(),
				pointKey != null ? pointKey : (c, d, i, j) -> i);
		points.exit().remove();
		// The radius is set only on new circles.
		points.enter().append("circle").attr("r", 3);
		points.each((node, d, i, j) -> {
			// A circle's box datum comes from its parent g.element.
			BoxplotDatum b = (BoxplotDatum) node.getParentNode().getData();
			double v = self.yValue((PointDatum) d);
			// Values below lowerExtreme or above upperExtremum get the "extreme" class and style;
			// all others get "outlier".
			boolean extreme = v < b.lowerExtreme() || v > b.upperExtremum();
			ShapeStyle s = extreme ? self._extreme : self._outlier;
			Selector p = Rave.select(node).attr("class", extreme ? "extreme" : "outlier");
			p.style("fill", s._fill).style("stroke", s._stroke).style("stroke-width", s._strokeWidth);
			// Class and style apply at once, while only the position goes through anim.
			self.anim(p).attr("cx", self.cx(b)).attr("cy", self.y(v));
		});
	}

	private Selection<?> anim(Selector s) {
		// Animates only when duration > 0 and the effect is neither null nor "none". Any effect
		// with duration 0 applies the values at once.
		return _duration > 0 && _effect != null && !"none".equals(_effect) ? s.transition().duration(_duration) : s;
	}

	/**
	 * Used for the whisker, median and mean paths, each with its own LineStyle.
	 */
	private static void line(Selection<?> s, LineStyle style) {
		s.style("stroke", style._stroke).style("stroke-width", style._strokeWidth);
	}

	/** A horizontal line across the box at the median, or else at the mean. */
	private ValueFunction<Object, Object> level(final boolean median) {
		final BoxplotComponentImpl self = this;
		return (c, d, i, j) -> {
			BoxplotDatum b = (BoxplotDatum) d;
			double y = self.y(median ? b.median() : b.mean()), cx = self.cx(b);
			// For example, with the median mapped to y=40, cx=50 and size 10, this gives
			// "M45.0,40.0L55.0,40.0".
			return "M" + (cx - self._size / 2) + "," + y + "L" + (cx + self._size / 2) + "," + y;
		};
	}

	private double cx(BoxplotDatum d) {
		// Takes the scale's center for the box's x value, as a double.
		return ObjectConverter.toDouble(_xScale.center(d.x()));
	}

	private double y(double v) {
		return ObjectConverter.toDouble(_yScale.center(v));
	}

	private double yValue(PointDatum p) {
		// Reads the outlier value through yAccessor when one is set, otherwise from the point's
		// own _y.
		return ObjectConverter.toDouble(_yAccessor != null ? _yAccessor.getValue(p) : p._y);
	}

	/** The boxes' own stroke, which the unhighlight and selection operations restore. */
	private OMap<String, Object> boxStroke() {
		// A new map is built on each call, so it carries the box stroke current at that moment.
		OMap<String, Object> style = new OMap<String, Object>();
		style.put("stroke", _box._stroke);
		style.put("stroke-width", _box._strokeWidth);
		return style;
	}

	public void highlight(Selector shape) {
		OperationsUtil.highlight().call(shape);
	}

	public void unhighlight(Selector shape) {
		OperationsUtil.unhighlight(boxStroke()).call(shape);
	}

	public void toggleSelect(Selector shape) {
		// Passes every box shape in the chart along with the clicked one.
		OperationsUtil.toggleSelection(boxStroke()).call(shape, _context.node.selectAll(SHAPES));
	}

	/** Clears the selection of every box; the argument is the clicked background. */
	public void deselectAll(Selector background) {
		// Acts on every box shape in the chart node.
		OperationsUtil.deselectAll(boxStroke()).call(_context.node.selectAll(SHAPES));
	}

	public BoxplotComponentImpl data(ArrayEx<BoxplotDatum> data) {
		// Copied to an array. A null clears the data, so the next execute empties the group.
		_data = data == null ? null : data.toArray();
		return this;
	}

	public BoxplotComponentImpl xScale(CoordinateScaleImpl xScale) {
		_xScale = xScale;
		return this;
	}

	public BoxplotComponentImpl yScale(CoordinateScaleImpl yScale) {
		_yScale = yScale;
		return this;
	}

	public BoxplotComponentImpl yAccessor(SingleValueFunction<Object, Object> yAccessor) {
		_yAccessor = yAccessor;
		return this;
	}

	public BoxplotComponentImpl colorPalette(Palette colorPalette) {
		_colorPalette = colorPalette;
		return this;
	}

	public BoxplotComponentImpl colorAccessor(SingleValueFunction<Object, Object> colorAccessor) {
		_colorAccessor = colorAccessor;
		return this;
	}

	public BoxplotComponentImpl effect(String effect) {
		_effect = effect;
		return this;
	}

	public BoxplotComponentImpl duration(int duration) {
		_duration = duration;
		return this;
	}

	/**
	 * Takes effect at the next execute, for boxes, caps and level lines alike.
	 */
	public BoxplotComponentImpl boxplotSize(double size) {
		_size = size;
		return this;
	}

	/**
	 * Overwrites all three fields, so a null argument clears a value set earlier.
	 */
	private static void shape(ShapeStyle s, String fill, String stroke, String strokeWidth) {
		s._fill = fill;
		s._stroke = stroke;
		s._strokeWidth = strokeWidth;
	}

	private static void line(LineStyle s, String stroke, String strokeWidth) {
		s._stroke = stroke;
		s._strokeWidth = strokeWidth;
	}

	public BoxplotComponentImpl boxStyle(String fill, String stroke, String strokeWidth) {
		shape(_box, fill, stroke, strokeWidth);
		return this;
	}

	public BoxplotComponentImpl whiskerStyle(String stroke, String strokeWidth) {
		line(_whisker, stroke, strokeWidth);
		return this;
	}

	public BoxplotComponentImpl meanStyle(String stroke, String strokeWidth) {
		line(_mean, stroke, strokeWidth);
		return this;
	}

	public BoxplotComponentImpl medianStyle(String stroke, String strokeWidth) {
		line(_median, stroke, strokeWidth);
		return this;
	}

	public BoxplotComponentImpl outlierStyle(String fill, String stroke, String strokeWidth) {
		shape(_outlier, fill, stroke, strokeWidth);
		return this;
	}

	public BoxplotComponentImpl extremeStyle(String fill, String stroke, String strokeWidth) {
		shape(_extreme, fill, stroke, strokeWidth);
		return this;
	}
}
