/*
 * Builds SVG path data for a filled area between two lines from an array of data items. Each
 * coordinate (x0, x1, y0, y1) is either a per-item ValueFunction or a fixed number, and the paired
 * accessors x and y set both sides at once. create evaluates these for every item that definedFn
 * accepts, collecting top points from x1/y1 and bottom points from x0/y0. Each unbroken run of
 * defined items becomes one closed sub-path: the projected top points interpolated forward, a
 * joining command, the projected bottom points interpolated in reverse, then Z. The interpolate
 * setters keep the forward interpolator, its reverse and the joining command consistent with each
 * other.
 */
package com.ibm.rave.core.svg;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;

/**
 * Generates SVG path data for an area bounded by a top line (x1, y1) and a
 * bottom line (x0, y0).
 */
@FunctionClass(value = "create", contextInvocation = true)
public class AreaPathGenerator {

	/**
	 * A null function means create reads the matching fixed value below; fy0 starts null, so by
	 * default the bottom line sits at y0Val, which is 0.
	 */
	private ValueFunction<Object, Object> fx0 = SVGLine.DEFAULT_X_FN,
			fx1 = SVGLine.DEFAULT_X_FN, fy0 = null,
			fy1 = SVGLine.DEFAULT_Y_FN;

	private double x0Val = 0, y0Val = 0, x1Val = 0, y1Val = 0;

	private ValueFunction<Object, Boolean> definedFn = SVGLine.DEFAULT_DEFINED_FN;

	private AbstractLineInterpolator interpolateFn = SVGLine.r2_svg_lineLinear;
	/**
	 * What interpolate() reports: a registry key, or the interpolator object itself after
	 * interpolate(AbstractLineInterpolator).
	 */
	private Object interpolateKey = interpolateFn.getKey();
	/**
	 * Draws the reversed bottom line; it equals interpolateFn unless that interpolator supplies
	 * its own reverse.
	 */
	private AbstractLineInterpolator interpolateReverseFn = interpolateFn;

	private double tensionVal = 0.7;

	/**
	 * Placed between the top and bottom halves of each sub-path; it becomes M for closed
	 * interpolators, so the bottom half starts a new subpath instead of being joined to the top by
	 * a line.
	 */
	private String L = "L";

	/**
	 * Applied to each point list before interpolation; the factory's plain 2D generator passes an
	 * identity function.
	 */
	private final ValueFunction<Object, ArrayEx<?>> projectionFn;

	public AreaPathGenerator(ValueFunction<Object, ArrayEx<?>> projection) {
		this.projectionFn = projection;
	}

	/**
	 * Walks the data once. For example, defined flags [true, true, false, true] give two
	 * sub-paths, one for items 0 and 1 and one for item 3. Returns null rather than an empty
	 * string when no item is defined, which includes empty data.
	 */
	@SwiftMethodOverload(skip = true)
	public String create(Object context, final ArrayEx<?> data) {
		ArrayEx<Object> segments = new ArrayEx<Object>();
		ArrayEx<Point> points0 = new ArrayEx<Point>();
		ArrayEx<Point> points1 = new ArrayEx<Point>();

		int i = -1;
		int n = data.size();
		Object d = null;
		n = data.size();
		// One-element holders let the anonymous functions below return the x0 and y0 already
		// computed for the current item.
		final Double[] xa = new Double[1];
		final Double[] ya = new Double[1];

		ValueFunction<Object, Object> localFx1 = null;
		// When x0 and x1 share one function, reuse the x0 value already computed.
		if (this.fx0 != null && this.fx0 == this.fx1) {
			localFx1 = new ValueFunction<Object, Object>() {
				@Override
				public Object getValue(Object context, Object data, int index,
						int groupIndex) {
					return xa[0];
				}
			};
		} else {
			localFx1 = this.fx1;
		}

		ValueFunction<Object, Object> localFy1 = null;
		// When y0 and y1 share one function, reuse the y0 value already computed.
		if (this.fy0 != null && this.fy0 == this.fy1) {
			localFy1 = new ValueFunction<Object, Object>() {
				@Override
				public Object getValue(Object context, Object data, int index,
						int groupIndex) {
					return ya[0];
				}
			};
		} else {
			localFy1 = this.fy1;
		}

		while (++i < n) {
			d = data.get(i);

			// definedFn and every per-item accessor are called with group index -1.
			if (this.definedFn.getValue(context, d, i, -1)) {
				xa[0] = ObjectConverter.toDouble((this.fx0 == null) ? this.x0Val
						: this.fx0.getValue(context, d, i, -1));
				ya[0] = ObjectConverter.toDouble((this.fy0 == null) ? this.y0Val
						: this.fy0.getValue(context, d, i, -1));
				points0.push(new Point[] { new Point(xa[0], ya[0]) });
				points1.push(new Point[] { new Point(
						ObjectConverter
								.toDouble((localFx1 == null) ? this.x1Val
										: localFx1.getValue(context, d, i, -1)),
						ObjectConverter.toDouble((localFy1 == null) ? this.y1Val
								: localFy1.getValue(context, d, i, -1))) });
			} else if (points0.size() > 0) {
				// Reached only when points are pending, so undefined items at the start or in a
				// row emit nothing. The bottom points are reversed so the outline returns from the
				// last item to the first before Z closes it.
				segments.push(
						"M",
						this.interpolateFn.getValue(
								(ArrayEx<Point>) this.projectionFn.getValue(context, points1, -1,
										-1), this.tensionVal),
						this.L,
						this.interpolateReverseFn.getValue((ArrayEx<Point>) this.projectionFn
								.getValue(context, points0.reverse(), -1, -1),
								this.tensionVal), "Z");

				// Fresh lists start the next run.
				points0 = new ArrayEx<Point>();
				points1 = new ArrayEx<Point>();

			}
		}

		// Flushes the final run when the data ends on a defined item.
		if (points0.size() > 0) {
			segments.push(
					"M",
					this.interpolateFn.getValue((ArrayEx<Point>) this.projectionFn.getValue(
							context, points1, -1, -1), this.tensionVal),
					this.L,
					this.interpolateReverseFn.getValue((ArrayEx<Point>) this.projectionFn
							.getValue(context, points0.reverse(), -1, -1),
							this.tensionVal), "Z");

		}
		return (segments.size() > 0) ? segments.join("") : null;
	}

	/**
	 * Reports the top line's x: its function if set, otherwise the fixed value, boxed.
	 */
	public Object x() {
		return (this.fx1 != null) ? this.fx1 : this.x1Val;
	}

	/**
	 * Clears both functions so that x0 and x1 both use the fixed value.
	 */
	public AreaPathGenerator x(double xVal) {
		this.fx1 = null;
		this.fx0 = null;
		this.x1Val = this.x0Val = xVal;
		return this;
	}

	public AreaPathGenerator x(ValueFunction<Object, Object> valFn) {
		// Sharing one function lets create evaluate it once per item and reuse the result for x1.
		this.fx1 = this.fx0 = valFn;
		return this;
	}

	public Object x0() {
		return (this.fx0 != null) ? this.fx0 : this.x0Val;
	}

	public AreaPathGenerator x0(double xVal) {
		this.fx0 = null;
		this.x0Val = xVal;
		return this;
	}

	public AreaPathGenerator x0(ValueFunction<Object, Object> valFn) {
		this.fx0 = valFn;
		return this;
	}

	public Object x1() {
		return (this.fx1 != null) ? this.fx1 : this.x1Val;
	}

	public AreaPathGenerator x1(double xVal) {
		this.fx1 = null;
		this.x1Val = xVal;
		return this;
	}

	public AreaPathGenerator x1(ValueFunction<Object, Object> valFn) {
		this.fx1 = valFn;
		return this;
	}

	public Object y() {
		return (this.fy1 != null) ? this.fy1 : this.y1Val;
	}

	public AreaPathGenerator y(double yVal) {
		this.fy1 = null;
		this.fy0 = null;
		this.y1Val = this.y0Val = yVal;
		return this;
	}

	public AreaPathGenerator y(ValueFunction<Object, Object> valFn) {
		// This also replaces the default null fy0, so the bottom line follows the same values as
		// the top line unless y0 is set afterwards.
		this.fy1 = this.fy0 = valFn;
		return this;
	}

	public Object y0() {
		return (this.fy0 != null) ? this.fy0 : this.y0Val;
	}

	public AreaPathGenerator y0(double yVal) {
		this.fy0 = null;
		this.y0Val = yVal;
		return this;
	}

	public AreaPathGenerator y0(ValueFunction<Object, Object> valFn) {
		this.fy0 = valFn;
		return this;
	}

	public Object y1() {
		return (this.fy1 != null) ? this.fy1 : this.y1Val;
	}

	public AreaPathGenerator y1(double yVal) {
		this.fy1 = null;
		this.y1Val = yVal;
		return this;
	}

	public AreaPathGenerator y1(ValueFunction<Object, Object> valFn) {
		this.fy1 = valFn;
		return this;
	}

	public ValueFunction<Object, Boolean> defined() {
		return this.definedFn;
	}

	public AreaPathGenerator defined(ValueFunction<Object, Boolean> valFn) {
		this.definedFn = valFn;
		return this;
	}

	public double tension() {
		return this.tensionVal;
	}

	public AreaPathGenerator tension(double tensionNewVal) {
		this.tensionVal = tensionNewVal;
		return this;
	}

	public Object interpolate() {
		return this.interpolateKey;
	}

	/**
	 * An unknown key falls back to the linear interpolator, and the stored key becomes linear's
	 * own key, so interpolate() then reports that key instead of the unknown one.
	 */
	public AreaPathGenerator interpolate(String key) {
		this.interpolateKey = key;
		this.interpolateFn = SVGLine.r2_svg_lineInterpolators.get(key);
		if (this.interpolateFn == null) {
			this.interpolateFn = SVGLine.r2_svg_lineLinear;
			this.interpolateKey = this.interpolateFn.getKey();
		}

		this.interpolateReverseFn = (this.interpolateFn.getReverse() != null) ? this.interpolateFn
				.getReverse() : this.interpolateFn;

		this.L = (this.interpolateFn.isClosed()) ? "M" : "L";

		return this;
	}

	/**
	 * The interpolator object itself becomes the key, so interpolate() returns it rather than a
	 * string.
	 */
	public AreaPathGenerator interpolate(AbstractLineInterpolator valFn) {
		this.interpolateFn = valFn;
		this.interpolateKey = valFn;
		this.interpolateReverseFn = (this.interpolateFn.getReverse() != null) ? this.interpolateFn
				.getReverse() : this.interpolateFn;

		this.L = (this.interpolateFn.isClosed()) ? "M" : "L";

		return this;
	}
}
