/*
 * Builds an SVG cubic Bézier path string between two points for each datum. create reads a source
 * point and a target point, either through accessor functions or from fixed values. It adds two
 * control points that share the midpoint y and take each end's x, projects all four points through
 * projectionFn, and joins them into an 'M … C …' command. The fluent setters swap the accessors,
 * constants and projection between calls.
 */
package com.ibm.rave.core.svg;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.collections.ArrayEx.ArrayValueFunction;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.selector.ValueFunction;

@FunctionClass(value = "create", contextInvocation = true)
public class DiagonalPathGenerator {

    private ArrayValueFunction<Object, Point> projectionFn;

    private ValueFunction<Object, JSONPoint> sourceFn = DEFAULT_SOURCE_FN;

    private ValueFunction<Object, JSONPoint> targetFn = DEFAULT_TARGET_FN;

    /**
     * Fixed points, used only while the matching function is null; source(JSONPoint) and
     * target(JSONPoint) clear the function so these take over.
     */
    private JSONPoint sourceVal = null;

    private JSONPoint targetVal = null;

    public DiagonalPathGenerator(ArrayValueFunction<Object, Point> projection) {
        this.projectionFn = projection;
    }

    @SwiftMethodOverload(skipParameters=1)
    public String create(Object context, Object data, int i) {

        // A non-null function always wins over the stored constant. The function is called with
        // the index and a group index of -1.
        JSONPoint source = (this.sourceFn != null) ? this.sourceFn.getValue(context, data, i, -1) : sourceVal;
        JSONPoint target = (this.targetFn != null) ? this.targetFn.getValue(context, data, i, -1) : targetVal;

        // Example: source (0,0) and target (100,40) give midY 20 and control points (0,20) and
        // (100,20). Before projection, the curve therefore leaves the source and reaches the
        // target vertically.
        double midY = (source.y + target.y) / 2;

        JSONPoint control1 = new JSONPoint();
        control1.x = source.x;
        control1.y = midY;

        JSONPoint control2 = new JSONPoint();
        control2.x = target.x;
        control2.y = midY;

        ArrayEx<Object> array = new ArrayEx<Object>(source, control1, control2, target);

        // The factory's default projection, r2_svg_diagonalProjection, turns each JSONPoint into a
        // Point with the same coordinates.
        ArrayEx<Point> pointArray = array.map(this.projectionFn);

        // Relies on each Point's string form for its coordinates; no separator is added after 'M'
        // or 'C'.
        return "M" + pointArray.get(0) + "C" + pointArray.get(1) + " " + pointArray.get(2) + " " + pointArray.get(3);
    }

    /**
     * Returns the function when one is set, otherwise the constant, so callers must check the type
     * of the result.
     */
    public Object source() {
        if (this.sourceFn != null) return this.sourceFn;
        return this.sourceVal;
    }

    /**
     * Leaves sourceVal untouched, so passing null makes create fall back to the last constant.
     */
    public DiagonalPathGenerator source(ValueFunction<Object, JSONPoint> valFn) {
        this.sourceFn = valFn;
        return this;
    }

    public DiagonalPathGenerator source(JSONPoint val) {
        this.sourceFn = null;
        this.sourceVal = val;
        return this;
    }

    public Object target() {
        if (this.targetFn != null) return this.targetFn;
        return this.targetVal;
    }

    public DiagonalPathGenerator target(ValueFunction<Object, JSONPoint> valFn) {
        this.targetFn = valFn;
        return this;
    }

    public DiagonalPathGenerator target(JSONPoint val) {
        this.targetFn = null;
        this.targetVal = val;
        return this;
    }

    public ArrayValueFunction<Object, Point> projection() {
        return this.projectionFn;
    }

    public DiagonalPathGenerator projection(ArrayValueFunction<Object, Point> projection) {
        this.projectionFn = projection;
        return this;
    }

    // default access functions
    private static ValueFunction<Object, JSONPoint> DEFAULT_SOURCE_FN = new ValueFunction<Object, JSONPoint>() {
        // Casts the datum to CoreNode, so the defaults work only for data of that type. These
        // statics are set during class initialization, which finishes before the instance field
        // initializers that reference them run.
        public JSONPoint getValue(Object context, Object input, int index, int count) {
            return ((CoreNode) input).source;
        };
    };

    private static ValueFunction<Object, JSONPoint> DEFAULT_TARGET_FN = new ValueFunction<Object, JSONPoint>() {
        public JSONPoint getValue(Object context, Object input, int index, int count) {
            return ((CoreNode) input).target;
        };
    };

    /**
     * Public default projection, installed by the factory's getValue.
     */
    public static ArrayValueFunction<Object, Point> r2_svg_diagonalProjection = new ArrayValueFunction<Object, Point>() {

        public Point getValue(Object input, int index, ArrayEx<Object> arrayEx) {
            JSONPoint jsonP = (JSONPoint) input;
            return new Point(jsonP.x, jsonP.y);
        }

    };

}
