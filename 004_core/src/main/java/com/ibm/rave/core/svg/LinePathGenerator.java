/*
 * Turns a list of data into an SVG path string made of one or more subpaths. getValue evaluates x
 * and y for each datum, or uses the constants, and tests each datum with the defined function. It
 * groups consecutive defined points and passes each group through the projection and then through
 * the interpolator with the current tension. Each result is prefixed with 'M'. The fluent setters
 * change these functions between calls; the projection is fixed at construction.
 */
package com.ibm.rave.core.svg;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.List;

public class LinePathGenerator implements ValueFunction<Object, String> {

    private ValueFunction<Object, Boolean> definedFn = SVGLine.DEFAULT_DEFINED_FN;
    private AbstractLineInterpolator interpolateFn = SVGLine.r2_svg_lineLinear;
    private double tensionVal = 0.7;
    private ValueFunction<Object, Object> fx = SVGLine.DEFAULT_X_FN;
    private ValueFunction<Object, Object> fy = SVGLine.DEFAULT_Y_FN;
    /**
     * Initialized after interpolateFn because field initializers run in declaration order. It
     * holds either a registry key or the interpolator object itself.
     */
    private Object interpolateKey = this.interpolateFn.getKey();
    private double xVal;
    private double yVal;
    private final ValueFunction<Object, ArrayEx<?>> projectionFn;
    
    private boolean _showMissingAsGap = true;

    public LinePathGenerator(ValueFunction<Object, ArrayEx<?>> projection) {
        this.projectionFn = projection;
    }

    /**
     * Returns the x function if one is set, otherwise the boxed constant xVal.
     */
    public Object x() {
        if (this.fx != null) {
            return this.fx;
        } else {
            return this.xVal;
        }
    }

    public LinePathGenerator x(ValueFunction<Object, Object> valFn) {
        this.fx = valFn;
        return this;
    }

    /**
     * Clearing fx is what makes getValue use xVal; x(ValueFunction) does not reset xVal.
     */
    public LinePathGenerator x(double xNewVal) {
        this.fx = null;
        this.xVal = xNewVal;
        return this;
    }

    public Object y() {
        if (this.fy != null) {
            return this.fy;
        } else {
            return this.yVal;
        }
    }

    public LinePathGenerator y(ValueFunction<Object, Object> valFn) {
        this.fy = valFn;
        return this;
    }

    public LinePathGenerator y(double yNewVal) {
        this.fy = null;
        this.yVal = yNewVal;
        return this;
    }

    public ValueFunction<Object, Boolean> defined() {
        return this.definedFn;
    }

    public LinePathGenerator defined(ValueFunction<Object, Boolean> valFn) {
        this.definedFn = valFn;
        return this;
    }

    public double tension() {
        return this.tensionVal;
    }

    public LinePathGenerator tension(double tensionNewVal) {
        this.tensionVal = tensionNewVal;
        return this;
    }

    public Object interpolate() {
        return this.interpolateKey;
    }

    /**
     * A key missing from the registry falls back to the linear interpolator, and the stored key is
     * reset to that interpolator's own key.
     */
    public LinePathGenerator interpolate(String key) {
        this.interpolateKey = key;
        this.interpolateFn = SVGLine.r2_svg_lineInterpolators.get(key);
        if (this.interpolateFn == null) {
            this.interpolateFn = SVGLine.r2_svg_lineLinear;
            this.interpolateKey = this.interpolateFn.getKey();
        }
        return this;
    }

    /**
     * Stores the interpolator itself as the key, so interpolate() then returns this object instead
     * of a string.
     */
    public LinePathGenerator interpolate(AbstractLineInterpolator valFn) {
        this.interpolateFn = valFn;
        this.interpolateKey = valFn;
        return this;
    }
    
    /**
     * Sets whether undefined points within the line should be considered gaps in line 
     * 
     * @param state - default: true
     * @return this generator
     */
    public LinePathGenerator showMissingAsGap(boolean state) {
        this._showMissingAsGap = state;
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    @SwiftMethodOverload(skip=true)
    public String getValue(Object context, Object datum, int index, int groupIndex) {
        ArrayEx<Object> segments = new ArrayEx<Object>();
        ArrayEx<Point> points = new ArrayEx<Point>();
        int i = -1;
        int n = 0;
        Object d = null;

        // The datum must be a List; each element is one candidate point.
        List<?> data2 = (List<?>) datum;

        n = data2.size();

        while (++i < n) {
            d = data2.get(i);
            // The defined test receives this generator as its context, not the caller's context.
            if (this.definedFn.getValue(this, d, i, -1)) {
                // Each defined datum becomes a fresh Point, so a projection that rewrites points
                // in place never touches the input data.
                points.push(new Point(ObjectConverter.toDouble((fx == null) ? Double.valueOf(xVal) : fx.getValue(context, d, i, -1)), ObjectConverter.toDouble((fy == null) ? Double.valueOf(yVal) : fy
                        .getValue(context, d, i, -1))));
            } else if (_showMissingAsGap && points.size() != 0) {
                segments.push("M", this.interpolateFn.getValue((ArrayEx<Point>) projectionFn.getValue(context, points, -1, -1), tensionVal));
                points = new ArrayEx<Point>();
            }
        }

        // Flushes the trailing run, which no undefined datum closed.
        if (points.size() != 0) {
            segments.push("M", this.interpolateFn.getValue((ArrayEx<Point>) projectionFn.getValue(context, points, -1, -1), tensionVal));
        }

        // An empty list, or one with no defined data, yields null instead of an empty string.
        return segments.size() != 0 ? segments.join("") : null;
    }
}
