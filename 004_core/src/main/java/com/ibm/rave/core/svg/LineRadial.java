/*
 * Supplies a radial variant of the line generator. RadialLinePathGenerator stores the radius in
 * the parent's x slot and the angle in its y slot. Its projection, r2_svg_lineRadial, converts
 * those pairs to Cartesian points before interpolation. The inherited x and y accessors are
 * disabled so that callers use radius and angle.
 */
package com.ibm.rave.core.svg;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.selector.ValueFunction;

public class LineRadial {

    public static RadialLinePathGenerator createLine() {
        return new RadialLinePathGenerator(r2_svg_lineRadial);
    }

    public final static class RadialLinePathGenerator extends LinePathGenerator {
        public RadialLinePathGenerator(ValueFunction<Object, ArrayEx<?>> projection) {
            super(projection);
        }

        public Object radius() {
            // Calls the parent's x() directly through super, which bypasses the throwing override
            // below.
            return super.x();
        }

        public RadialLinePathGenerator radius(ValueFunction<Object, Object> valFn) {
            super.x(valFn);
            return this;
        }

        public RadialLinePathGenerator radius(double xNewVal) {
            super.x(xNewVal);
            return this;
        }

        public Object angle() {
            return super.y();
        }

        public RadialLinePathGenerator angle(ValueFunction<Object, Object> valFn) {
            super.y(valFn);
            return this;
        }

        public RadialLinePathGenerator angle(double yNewVal) {
            super.y(yNewVal);
            return this;
        }

        /**
         * Each x and y accessor throws, so the polar values can be read or set only through radius
         * and angle.
         */
        @Override
        public Object x() {
            throw new UnsupportedOperationException();
        }

        @Override
        public LinePathGenerator x(ValueFunction<Object, Object> valFn) {
            throw new UnsupportedOperationException();
        }

        @Override
        public LinePathGenerator x(double xNewVal) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object y() {
            throw new UnsupportedOperationException();
        }

        @Override
        public LinePathGenerator y(ValueFunction<Object, Object> valFn) {
            throw new UnsupportedOperationException();
        }

        @Override
        public LinePathGenerator y(double yNewVal) {
            throw new UnsupportedOperationException();
        }

    }

    public static ValueFunction<Object, ArrayEx<?>> r2_svg_lineRadial = new ValueFunction<Object, ArrayEx<?>>() {

        @SuppressWarnings("unchecked")
        public ArrayEx<Point> getValue(Object context, Object data, int index, int groupIndex) {
            ArrayEx<Point> points = (ArrayEx<Point>) data;
            // converts each point from (radius, angle) to cartesian coordinates in place
            int i = -1;
            int n = points.size();
            while (++i < n) {
                Point point = points.get(i);
                double r = point.getX();
                // Shifts the angle back by a quarter turn so that angle 0 points up in SVG's
                // y-down coordinates. Radius 10 at angle 0 gives about (0, -10); at angle π/2 it
                // gives (10, 0).
                double a = point.getY() - 1.5707963267948966;
                point.setX(r * Math.cos(a));
                point.setY(r * Math.sin(a));
            }
            // Returns the same array it was given, now holding Cartesian coordinates.
            return points;
        }
    };

}
