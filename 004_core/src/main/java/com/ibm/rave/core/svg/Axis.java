/*
 * Draws or updates an SVG axis inside each node of a selection: one tick group per tick value,
 * each holding a line and a text label, plus a single domain path spanning the scale's range.
 * Settings made through the chained setters (scale, orientation, tick arguments or explicit
 * values, format, sizes, padding, tick handler) are read only when the axis runs. Each run stores
 * the result of copying the scale on the node under __chart__, so a later run can place entering
 * ticks at their old positions and then transition them to the new ones. Entering and exiting
 * ticks fade through opacity transitions. A tick handler left on the node by the previous run is
 * reset, and the current handler is then applied.
 */
package com.ibm.rave.core.svg;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.internal.util.Identity;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scales.Scales;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.core.transition.Tween;

import java.util.List;

/**
 * Every setter returns this for chaining, and every getter returns the stored value as it is.
 */
public final class Axis implements RunFunction<Object> {
	@InlineStringConstant
	private static final String BOTTOM_ORIENT = "bottom";

	@InlineStringConstant
	private static final String TOP_ORIENT = "top";

	@InlineStringConstant
	private static final String LEFT_ORIENT = "left";

	@InlineStringConstant
	private static final String RIGHT_ORIENT = "right";

	@InlineStringConstant
	private static final String DEFAULT_ORIENT = BOTTOM_ORIENT;

	@InlineStringConstant
	private static final String PROPERTY_CHART = "__chart__";

	@InlineStringConstant
	private static final String CLASS_DOMAIN = "domain";

	@InlineStringConstant
	private static final String CLASS_DOMAIN_SELECTOR = "." + CLASS_DOMAIN;

	@InlineStringConstant
	private static final String ATTR_TRANSFORM = "transform";

	@InlineStringConstant
	private static final String ATTR_X = "x";

	@InlineStringConstant
	private static final String ATTR_Y = "y";

	@InlineStringConstant
	private static final String ATTR_X2 = "x2";

	@InlineStringConstant
	private static final String ATTR_Y2 = "y2";

	@InlineStringConstant
	private static final String ATTR_DY = "dy";

	@InlineStringConstant
	private static final String ATTR_SVG_PATH_DATA = "d";

	@InlineStringConstant
	private static final String CLASS_PROPERTY = "class";

	@InlineStringConstant
	private static final String CLASS_TICK = "tick";

	@InlineStringConstant
	private static final String CLASS_TICK_SELECTOR = "." + CLASS_TICK;

	@InlineStringConstant
	private static final String STYLE_OPACITY = "opacity";

	@InlineStringConstant
	private static final String STYLE_TEXT_ANCHOR = "text-anchor";

	@InlineStringConstant
	private static final String ANCHOR_MIDDLE = "middle";

	@InlineStringConstant
	private static final String ANCHOR_START = "start";

	@InlineStringConstant
	private static final String ANCHOR_END = "end";

	@InlineStringConstant
	private static final String DY_HORIZONTAL_TOP = "0em";

	@InlineStringConstant
	private static final String DY_HORIZONTAL_BOTTOM = ".71em";

	@InlineStringConstant
	private static final String DY_VERTICAL = ".32em";

	@InlineStringConstant
	private static final String SVG_VERTICAL_LINETO = "V";

	@InlineStringConstant
	private static final String SVG_HORIZONTAL_LINETO = "H";

	@InlineStringConstant
	private static final String SVG_ZERO_COORD = "0";

	/**
	 * Sets each tick's translate transform from a primary scale, using the second scale for any
	 * value that comes out non-finite.
	 */
	@SwiftClosure("transform")
	@FunctionClass("transform")
	private static interface TickTransform {
		void transform(Selection ticks, final AbstractScale scale,
				final AbstractScale scale2);
	}

	/**
	 * Label formatter used when neither an explicit format nor the scale supplies one.
	 */
	private static final ValueFunction<Object, String> _identity = Identity
			.create();
	private AbstractScale _scale = Scales.INSTANCE.linear();
	private String _orient = DEFAULT_ORIENT;
	private double _innerTickSize = 6;
	private double _outerTickSize = 6;
	private double _tickPadding = 3;
	/**
	 * Passed unchanged to the scale's ticks-in-range, ticks and tick-format functions.
	 */
	private Object[] _tickArguments = new Object[0];
	/**
	 * When set, these values are used as the ticks and the scale's tick generation is skipped.
	 */
	private List<Object> _tickValues = null;
	private Object _tickFormat;

	@InlineStringConstant
	private static final String PROPERTY_TICK_HANDLER = "__tickHandler__";

	/**
	 * Stored on each node at the end of a run, so the next run can find it and reset it.
	 */
	private RunFunction<? super SceneNode> _tickHandler = null;

	/**
	 * args[0] must be a Selection; any further arguments are ignored, and the result is always
	 * null.
	 */
	@Override
	public Object run(Object context, Object... args) {
		axis((Selection) args[0]);
		return null;
	}

	public void axis(Selection<?> g) {
		final Axis self = this;
		g.each(new CallbackFunction<SceneNode>() {

			@Override
			public void run(SceneNode context, Object data, int index,
					int groupIndex) {
				Selector groupSelector = new Selector().init(context);
				// The scale stored by an earlier run on this node; on the first run there is none,
				// and the current scale serves as the old one.
				Object chart = context.getProperty(PROPERTY_CHART);
				AbstractScale scale0 = (chart != null) ? (AbstractScale) chart
						: self._scale;
				// The result of copy() is what gets stored on the node and becomes the old scale
				// for the next run.
				AbstractScale scale1 = self._scale.copy();
				context.setProperty(PROPERTY_CHART, scale1);
				List<Object> ticks = self._tickValues;
				// Ticks come from the explicit values, otherwise the scale's ticksInRange,
				// otherwise its ticks function, otherwise the domain itself. For example, a scale
				// offering neither function gets one tick per domain entry.
				if (null == ticks) {
					if (null != scale1.getTicksInRange()) {
						ticks = scale1.getTicksInRange().ticksInRange(
								self._tickArguments);
					} else if (null != scale1.getTicks()) {
						ticks = scale1.getTicks().getValue(self._tickArguments);
					} else {
						ticks = scale1.domain();
					}
				}
				Object tickFormat = self._tickFormat;
				// The format comes from the explicit setting, otherwise the scale's tickFormat
				// built from the same tick arguments, otherwise identity.
				if (null == tickFormat) {
					if (null != scale1.getTickFormat()) {
						tickFormat = scale1.getTickFormat().getValue(
								self._tickArguments);
					} else {
						tickFormat = _identity;
					}
				}

				Selector tick = groupSelector.selectAll(CLASS_TICK_SELECTOR)
						.data(ticks.toArray(), scale1);
				// New ticks are inserted ahead of the domain element and start at opacity 1e-6 so
				// they can fade in.
				Selector tickEnter = tick.enter().insert("g",
						CLASS_DOMAIN_SELECTOR).attr(CLASS_PROPERTY, CLASS_TICK)
						.style(STYLE_OPACITY, Double.valueOf(1.E-6));
				// Exiting ticks fade to near-zero opacity, and the transition removes them.
				Selection tickExit = Transition.newTransition(tick.exit())
						.style(STYLE_OPACITY, Double.valueOf(1.E-6)).remove();
				// Remaining ticks are put back in data order and fade to full opacity.
				Selection tickUpdate = Transition.newTransition(tick.order())
						.style(STYLE_OPACITY, Integer.valueOf(1));
				// Distance from the axis to the labels: the inner tick length, with negative
				// values taken as 0, plus the padding. With the defaults this is 6 + 3 = 9.
				double tickSpacing = Math.max(self._innerTickSize, 0)
						+ self._tickPadding;
				TickTransform tickTransformFunction;
				String x1;
				String y1;
				String x2;
				String y2;
				List<Object> range = AbstractScale.scaleRange(scale1);
				// Binding a single datum keeps one domain path per axis node, and it is appended
				// only on the first run.
				Selector path = groupSelector.selectAll(CLASS_DOMAIN_SELECTOR)
						.data(new Double[] { 0.0 });
				path.enter().append("path").attr(CLASS_PROPERTY, CLASS_DOMAIN);
				Selection<?> pathUpdate = Transition.newTransition(path);
				// Line and text are appended only to entering ticks; existing ticks keep the ones
				// they have.
				tickEnter.append("line");
				tickEnter.append("text");
				Selector lineEnter = tickEnter.select("line");
				Selection lineUpdate = tickUpdate.select("line");
				Selector text = tick.select("text");
				// A function formatter is evaluated per tick; any other value is set as fixed text
				// on every label.
				if (tickFormat instanceof ValueFunction) {
					text.text((ValueFunction) tickFormat);
				} else {
					text.text(tickFormat);
				}
				Selector textEnter = tickEnter.select("text");
				Selection textUpdate = tickUpdate.select("text");
				// -1 for top and left, so tick lines and labels extend toward negative y or x; 1
				// for bottom and right.
				final int sign = (TOP_ORIENT.equals(self._orient) || LEFT_ORIENT
						.equals(self._orient)) ? -1 : 1;
				// On horizontal axes ticks are translated along x, so the line's length goes in y2
				// and the label offset in y; the vertical branch swaps these attribute names.
				if (BOTTOM_ORIENT.equals(self._orient)
						|| TOP_ORIENT.equals(self._orient)) {
					tickTransformFunction = HORIZONTAL_TRANSFORM;
					x1 = ATTR_X;
					y1 = ATTR_Y;
					x2 = ATTR_X2;
					y2 = ATTR_Y2;
					text.attr(ATTR_DY,
							(sign < 0) ? DY_HORIZONTAL_TOP : DY_HORIZONTAL_BOTTOM)
							.style(STYLE_TEXT_ANCHOR, ANCHOR_MIDDLE);
					// For a bottom axis over range 0 to 500 with outer size 6, the path moves to x
					// 0, y 6, goes vertically to 0, horizontally to 500, then vertically back to
					// 6, drawing an end stub at each end of the axis line.
					pathUpdate.attr(ATTR_SVG_PATH_DATA,
							new StringBuilder().append("M").append(range.get(0))
							.append(",").append(sign
									* self._outerTickSize)
							.append(SVG_VERTICAL_LINETO)
							.append(SVG_ZERO_COORD)
							.append(SVG_HORIZONTAL_LINETO).append(range.get(1))
							.append(SVG_VERTICAL_LINETO).append(sign
									* self._outerTickSize).toString());
				} else {
					tickTransformFunction = VERTICAL_TRANSFORM;
					x1 = ATTR_Y;
					y1 = ATTR_X;
					x2 = ATTR_Y2;
					y2 = ATTR_X2;
					text.attr(ATTR_DY, DY_VERTICAL).style(STYLE_TEXT_ANCHOR,
							(sign < 0) ? ANCHOR_END : ANCHOR_START);
					// Same shape with x and y swapped: horizontal stubs of sign times the outer
					// size, joined by a vertical line from the first range value to the second.
					pathUpdate.attr(ATTR_SVG_PATH_DATA,
							new StringBuilder().append('M').append(sign
									* self._outerTickSize)
							.append(",").append(range.get(0))
							.append(SVG_HORIZONTAL_LINETO)
							.append(SVG_ZERO_COORD)
							.append(SVG_VERTICAL_LINETO)
							.append(range.get(1)).append(SVG_HORIZONTAL_LINETO)
							.append(sign * self._outerTickSize).toString());
				}
				// Entering lines and labels first get only their offset from the axis; the update
				// transition then also sets the coordinate along the axis to 0.
				lineEnter.attr(y2,
						Double.valueOf(sign * self._innerTickSize));
				textEnter.attr(y1, Double.valueOf(sign * tickSpacing));
				lineUpdate.attr(x2, Integer.valueOf(0)).attr(y2,
						Double.valueOf(sign * self._innerTickSize));
				textUpdate.attr(x1, Integer.valueOf(0)).attr(y1,
						Double.valueOf(sign * tickSpacing));

				// For banded scales each tick is shifted by half the band width, and the old and
				// new positions both use the shifted scale, so entering ticks do not move from an
				// earlier position and exiting ticks get no transform. For example, a band of 40
				// moves every tick by 20. The scale already stored on the node is the unshifted
				// one.
				if (null != scale1.getRangeBand()) {
					// Position labels in the middle of their range band.
					double dx = ObjectConverter
							.asDouble(scale1
									.getRangeBand().getValue()) / 2;
					scale0 = scale1 = new DeltaScale(scale1, dx);
				} else if (null != scale0.getRangeBand()) {
					// When only the old scale was banded, entering ticks start at their new
					// positions, and exiting ticks get no transform.
					scale0 = scale1;
				} else {
					// Only in this case do exiting ticks move toward their positions under the new
					// scale, with the old scale used when the new value is not finite.
					tickTransformFunction.transform(tickExit, scale1, scale0);
				}
				// Entering ticks start from the old scale, with the new scale as fallback, and the
				// update transition moves ticks to the new scale.
				tickTransformFunction.transform(tickEnter, scale0, scale1);
				tickTransformFunction.transform(tickUpdate, scale1, scale1);
				//Tick Handling
				Object previousTickHandler = context.getProperty(PROPERTY_TICK_HANDLER);
				// The current handler, which may be null, replaces the stored one; the previous
				// handler, if it is an AbstractTickHandler, is then reset against the new tick
				// selection.
				context.setProperty(PROPERTY_TICK_HANDLER, self._tickHandler);
				if(previousTickHandler != null && previousTickHandler instanceof AbstractTickHandler){
					AbstractTickHandler tickHandler = (AbstractTickHandler) previousTickHandler;
					tickHandler.reset(tick);
				}
				
				if (self._tickHandler != null) {
					// With a transition, the handler runs from a tween on the update transition
					// and receives a new transition over the ticks. Otherwise it runs once, with
					// the node and the plain tick selection.
					if (tickUpdate.isTransition()) {
						((Transition) tickUpdate).tween(
								"__axisLabelDrop__",
								new ValueFunction<SceneNode, Tween<SceneNode>>() {

									@Override
									public Tween<SceneNode> getValue(
											SceneNode original,
											Object data,
											int index, int groupIndex) {
										return new Tween<SceneNode>() {
											@Override
											public void tween(SceneNode _ignore,
													double _dummy) {

												// Checked again because the handler may be cleared
												// after the tween is registered but before it runs.
												if (self._tickHandler != null) {
													self._tickHandler.run(
															_ignore,
															Transition
																	.newTransition(tick),
															self._orient);
												}
											}
										};
									}

								});
					} else {
						self._tickHandler.run(context, tick, self._orient);
					}
				}

			}

		});
	}

	/**
	 * Wraps a scale and adds a fixed offset to every output. Only value lookup is supported:
	 * domain, range and copy return null. It is used only for positioning ticks within a single
	 * run.
	 */
	private static class DeltaScale extends AbstractScale {

		private double delta = 0;
		@SwiftWeak(false)
		private AbstractScale wrappedScale = null;

		public DeltaScale(AbstractScale referencedScale, double delta) {
			wrappedScale = referencedScale;
			this.delta = delta;
		}

		@Override
		@SwiftMethodOverload(skipParameters = 1)
		public Object getValue(Object context, Object data, int index,
				int groupIndex) {
			// For example, a wrapped output of 100 with a delta of 20 gives 120.
			return ObjectConverter.toDouble(wrappedScale.getValue(context, data,
					index, groupIndex))
					+ delta;
		}

		@Override
		public AbstractScale domain(List values) {
			return null;
		}

		@Override
		public List domain() {
			return null;
		}

		@Override
		public AbstractScale range(List values) {
			return null;
		}

		@Override
		public List range() {
			return null;
		}

		@Override
		public AbstractScale copy() {
			return null;
		}
	}

	public final Axis scale(AbstractScale scale) {
		this._scale = scale;
		return this;
	}

	public final AbstractScale scale() {
		return this._scale;
	}

	/**
	 * Unrecognized values, including null, fall back to bottom.
	 */
	public final Axis orient(String orientation) {
		if (BOTTOM_ORIENT.equals(orientation)
				|| TOP_ORIENT.equals(orientation)
				|| LEFT_ORIENT.equals(orientation)
				|| RIGHT_ORIENT.equals(orientation)) {
			this._orient = orientation;
		} else {
			this._orient = DEFAULT_ORIENT;
		}
		return this;
	}

	public final String orient() {
		return this._orient;
	}

	/**
	 * Stored as given and passed to the scale's tick functions on the next run.
	 */
	public final Axis ticks(Object... tickArguments) {
		_tickArguments = tickArguments;
		return this;
	}

	public final Object[] ticks() {
		return _tickArguments;
	}

	public final Axis tickValues(List<Object> values) {
		_tickValues = values;
		return this;
	}

	public final List<Object> tickValues() {
		return _tickValues;
	}

	@SwiftMethodOverload(overloads = { "String" })
	public final Axis tickFormat(Object format) {
		_tickFormat = format;
		return this;
	}

	public final Axis tickFormat(ValueFunction<? super SceneNode, ?> format) {
		_tickFormat = format;
		return this;
	}

	public final Object tickFormat() {
		return _tickFormat;
	}

	/**
	 * A single size sets both the inner and the outer tick length.
	 */
	@SwiftMethodOverload(skipOverloads = { "Bool" })
	public final Axis tickSize(Object size) {
		return tickSize(size, size);
	}

	@SwiftMethodOverload(skipOverloads = { "Bool" })
	public final Axis tickSize(Object inner, Object outer) {
		innerTickSize(inner);
		outerTickSize(outer);
		return this;
	}

	/**
	 * The middle argument is ignored.
	 */
	@SuppressWarnings("javadoc")
	@Deprecated
	@SwiftMethodOverload(skipOverloads = { "Bool" })
	public final Axis tickSize(Object inner, Object extra, Object outer) {
		return tickSize(inner, outer);
	}

	/**
	 * Reports only the inner size.
	 */
	public final double tickSize() {
		return this.innerTickSize();
	}

	@SwiftMethodOverload(skipOverloads = { "Bool" })
	public final Axis innerTickSize(Object size) {
		_innerTickSize = ObjectConverter.toDouble(size);
		return this;
	}

	public final double innerTickSize() {
		return this._innerTickSize;
	}

	@SwiftMethodOverload(skipOverloads = { "Bool" })
	public final Axis outerTickSize(Object size) {
		_outerTickSize = ObjectConverter.toDouble(size);
		return this;
	}

	public final double outerTickSize() {
		return this._outerTickSize;
	}

	@SwiftMethodOverload(skipOverloads = "Bool")
	public final Axis tickPadding(Object padding) {
		_tickPadding = ObjectConverter.toDouble(padding);
		return this;
	}

	public final double tickPadding() {
		return _tickPadding;
	}

	/**
	 * Always reports 0, and the matching setter stores nothing.
	 */
	public final Number tickSubdivide() {
		return 0;
	}

	@SwiftMethodOverload(skip = true)
	public final Axis tickSubdivide(Object numberOfSubdivisions) {
		return this;
	}

	/**
	 * Set the AbstractTickHandler to use during tick creation/transition.
	 */
	public final Axis ticksHandler(AbstractTickHandler callback) {
		this._tickHandler = callback;
		return this;
	}

	/**
	 * Set the RunFunction to use during tick creation/transition.
	 * 
	 * @deprecated use ticksHandler(AbstractTickHandler callback)
	 */
	@Deprecated
	public final Axis ticksHandler(RunFunction<? super SceneNode> callback) {
		// Both handler types share one field; only AbstractTickHandler instances are reset on the
		// next run.
		this._tickHandler = callback;
		return this;
	}

	/**
	 * Get the RunFunction used (if any) during tick creation/transition.
	 */
	public final RunFunction<? super SceneNode> ticksHandler() {
		return this._tickHandler;
	}

	/**
	 * Places each tick at translate(x,0); a non-finite value from the primary scale, such as NaN,
	 * is replaced by the second scale's value.
	 */
	private static TickTransform HORIZONTAL_TRANSFORM = new TickTransform() {

		@Override
		public void transform(Selection ticks, final AbstractScale scale,
				final AbstractScale scale2) {
			ticks.attr(ATTR_TRANSFORM,
					new ValueFunction<SceneNode, String>() {
						@Override
						public String getValue(SceneNode context,
								Object data, int index,
								int groupIndex) {
							double value = ObjectConverter
									.toDouble(scale.getValue(context,
											data, index, groupIndex));
							if (!Lang.isFinite(value)) {
								value = ObjectConverter.toDouble(scale2
										.getValue(context, data, index,
												groupIndex));
							}
							return new StringBuilder()
									.append("translate(").append(value)
									.append(",0)").toString();
						}
					});
		}
	};
	/**
	 * Vertical counterpart that places each tick at translate(0,y), with the same fallback.
	 */
	private static TickTransform VERTICAL_TRANSFORM = new TickTransform() {

		@Override
		public void transform(Selection ticks, final AbstractScale scale,
				final AbstractScale scale2) {
			ticks.attr(ATTR_TRANSFORM,
					new ValueFunction<SceneNode, String>() {
						@Override
						public String getValue(SceneNode context,
								Object data, int index,
								int groupIndex) {
							double value = ObjectConverter
									.toDouble(scale.getValue(context,
											data, index, groupIndex));
							if (!Lang.isFinite(value)) {
								value = ObjectConverter.toDouble(scale2
										.getValue(context, data, index,
												groupIndex));
							}
							return new StringBuilder()
									.append("translate(0,").append(value)
									.append(")").toString();
						}
					});
		}
	};
}
