/*
 * Produces the SVG path string for one chord ribbon in a chord diagram. getValue passes the datum
 * through dataAccessor to get a ChordData, then asks the source and target accessors for its two
 * SubGroupData ends. For each end it evaluates the radius, start angle and end angle to get polar
 * endpoints. The path runs along the source arc, curves through the centre to the target arc, runs
 * along that arc and curves back before closing. When both ends span the same angles, it draws one
 * arc and one curve instead. Each accessor can be replaced through the fluent setters, which
 * return this chord for chaining.
 */
package com.ibm.rave.core.svg;

import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.layout.chord.ChordData;
import com.ibm.rave.core.layout.chord.SubGroupData;
import com.ibm.rave.core.nativeImpl.arrays.ArraysUtil;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;

public class Chord implements ValueFunction<Object, String> {

    /**
     * Default source accessor reads the source end of the ChordData. It receives the value
     * produced by dataAccessor, not the raw datum.
     */
    private static ValueFunction<Object, SubGroupData> SOURCE = new ValueFunction<Object, SubGroupData>() {
        @Override
        public SubGroupData getValue(Object context, Object data, int index, int groupIndex) {
            ChordData chord = (ChordData) data;
            return chord.source;
        }
    };

    private static ValueFunction<Object, SubGroupData> TARGET = new ValueFunction<Object, SubGroupData>() {
        @Override
        public SubGroupData getValue(Object context, Object data, int index, int groupIndex) {
            ChordData chord = (ChordData) data;
            return chord.target;
        }
    };

    /**
     * Default radius accessor, applied to each SubGroupData end rather than to the chord as a
     * whole.
     */
    private static ValueFunction<Object, ? extends Number> RAIDUS = new ValueFunction<Object, Double>() {
        @Override
        public Double getValue(Object context, Object data, int index, int groupIndex) {
            SubGroupData subGroup = (SubGroupData) data;
            return subGroup.radius;
        }
    };

    private ValueFunction<Object, SubGroupData> _source = SOURCE;
    private ValueFunction<Object, SubGroupData> _target = TARGET;

    private ValueFunction<Object, ? extends Number> _radius = RAIDUS;

    /**
     * The angle accessors default to those defined in Arc and, like the radius, are evaluated once
     * per end.
     */
    private ValueFunction<Object, ? extends Number> _startAngle = Arc.START_ANGLE;
    private ValueFunction<Object, ? extends Number> _endAngle = Arc.END_ANGLE;

    /**
     * Identity accessor, so by default each datum must already be a ChordData.
     */
    private static SingleValueFunction<Object, Object> DEFAULT_ACCESSOR_FN = new SingleValueFunction<Object, Object>() {
        public Object getValue(Object data) {
            return data;
        };
    };

    private SingleValueFunction<Object, Object> dataAccessor = DEFAULT_ACCESSOR_FN;

    @Override
    public String getValue(Object context, Object data, int index, int groupIndex) {
        // Throws ClassCastException when the accessor result is not a ChordData.
        ChordData chordData = (ChordData) dataAccessor.getValue(data);
        SubGroup source = subgroup(context, _source, chordData, index, groupIndex);
        SubGroup target = subgroup(context, _target, chordData, index, groupIndex);
        // Path order: move to the source start and arc to the source end. If both ends have the
        // same angles, curve back to the source start. Otherwise curve to the target start, arc to
        // the target end and curve back to the source start. The final 'Z' closes the shape.
        return "M" + ArraysUtil.toString(source.startPoint) + 
                arc(source.r, source.endPoint, source.endAngle - source.startAngle) +
                (equals(source, target) ? curve(source.r, source.endPoint, source.r, source.startPoint) : 
                    curve(source.r, source.endPoint, target.r, target.startPoint) + 
                    arc(target.r, target.endPoint, target.endAngle - target.startAngle) + curve(target.r, target.endPoint, source.r, source.startPoint)) + "Z";
    }

    /**
     * Radius, start angle and end angle are all computed from the SubGroupData that fn returns,
     * using the chord's own index and group index.
     */
    private SubGroup subgroup(Object context, ValueFunction<Object, SubGroupData> fn, Object data, int index, int groupIndex) {
        SubGroupData subgroup = fn.getValue(context, data, index, groupIndex);
        double r = ObjectConverter.toDouble(_radius.getValue(context, subgroup, index, groupIndex));
        // Subtracting a quarter turn (π/2) puts angle 0 at the top in SVG's y-down coordinates.
        // Example: r 100, start angle 0 and end angle π/2 give a0 = -π/2 and a1 = 0, so the start
        // point is about (0, -100) and the end point is (100, 0).
        double a0 = ObjectConverter.toDouble(_startAngle.getValue(context, subgroup, index, groupIndex)) - 1.5707963267948966;
        double a1 = ObjectConverter.toDouble(_endAngle.getValue(context, subgroup, index, groupIndex)) - 1.5707963267948966;
        return new SubGroup(r, a0, a1, new double[] { r * Math.cos(a0),
                r * Math.sin(a0) }, new double[] { r * Math.cos(a1),
                r * Math.sin(a1) });
    }

    /**
     * Two ends count as the same when both angles match exactly; radii and points are not
     * compared.
     */
    private boolean equals(SubGroup a, SubGroup b) {
        return (a.startAngle == b.startAngle) && (a.endAngle == b.endAngle);
    }

    /**
     * Emits an SVG elliptical arc with equal radii r, no rotation and sweep flag 1. The large-arc
     * flag depends on whether the span a exceeds π: a span of 4 radians sets it, a span of exactly
     * π does not.
     */
    private String arc(double r, double[] p, double a) {
        return "A" + r + "," + r + " 0 " + ObjectConverter.toNumber(a > Math.PI) + ",1 " + ArraysUtil.toString(p);
    }

    /**
     * Quadratic Bézier whose control point is the origin and whose end is tp; the path's current
     * point supplies the start.
     */
    private String curve(double sr, double[] sp, double tr, double[] tp) {
        return "Q 0,0 " + ArraysUtil.toString(tp);
    }

    /**
     * Sets the end angle function of the chord subgroups.
     * 
     * @param endAngleFn
     * @return this chord
     */
    public Chord endAngle(ValueFunction<Object, Double> endAngleFn) {
        this._endAngle = endAngleFn;
        return this;
    }

    /**
     * Sets the single value function for data accessor.
     * 
     * @param valueFn
     * @return this chord
     */
    public Chord setDataAccessor(SingleValueFunction<Object, Object> valueFn) {
        this.dataAccessor = valueFn;
        return this;
    }

    /**
     * Sets a constant end angle of the chord subgroups.
     * 
     * @param value
     * @return this chord
     */
    public Chord endAngle(double value) {
        // The anonymous function captures value, so every end gets this same end angle.
        this._endAngle = new ValueFunction<Object, Double>() {
            public Double getValue(Object o, Object input, int i, int count) {
                return value;
            }
        };
        return this;
    }

    /**
     * Gets the end angle function of the chord subgroups.
     * 
     * @return the end angle function
     */
    public ValueFunction<Object, ? extends Number> endAngle() {
        return this._endAngle;
    }

    /**
     * Sets the start angle function of the chord subgroups.
     * 
     * @param startAngleFn
     * @return this chord
     */
    public Chord startAngle(ValueFunction<Object, Double> startAngleFn) {
        this._startAngle = startAngleFn;
        return this;
    }

    /**
     * Sets a constant start angle of the chord subgroups.
     * 
     * @param value
     * @return this chord
     */
    public Chord startAngle(double value) {
        // Same capture pattern as the constant end angle: every end gets this start angle.
        this._startAngle = new ValueFunction<Object, Double>() {
            public Double getValue(Object o, Object input, int i, int count) {
                return value;
            }
        };
        return this;
    }

    /**
     * Gets the start angle function of the chord subgroups.
     * 
     * @return the start angle function
     */
    public ValueFunction<Object, ? extends Number> startAngle() {
        return this._startAngle;
    }

    public Chord source(ValueFunction<Object, SubGroupData> sourceFn) {
        this._source = sourceFn;
        return this;
    }

    /**
     * Wraps a fixed SubGroupData so that every chord uses it as its source end, whatever the
     * datum.
     */
    public Chord source(final SubGroupData sourceValue) {
        this._source = new ValueFunction<Object, SubGroupData>() {
            public SubGroupData getValue(Object context, Object data, int index, int groupIndex) {
                return sourceValue;
            };
        };
        return this;
    }

    /**
     * Gets the source subgroup accessor.
     * 
     * @return the source accessor
     */

    public ValueFunction<Object, SubGroupData> source() {
        return this._source;
    }

    /**
     * Sets the target subgroup accessor.
     * 
     * @param targetFn
     */
    public Chord target(ValueFunction<Object, SubGroupData> targetFn) {
        this._target = targetFn;
        return this;
    }

    public Chord target(SubGroupData value) {
        this._target = new ValueFunction<Object, SubGroupData>() {
            @Override
            public SubGroupData getValue(Object context, Object data, int index, int groupIndex) {
                return value;
            }
        };
        return this;
    }

    /**
     * Gets the target subgroup accessor.
     * 
     * @return the target accessor
     */
    public ValueFunction<Object, SubGroupData> target() {
        return this._target;
    }

    /**
     * Sets the radius function of the chord subgroups.
     * 
     * @param radiusFn
     * @return this chord
     */
    public Chord radius(ValueFunction<Object, Double> radiusFn) {
        this._radius = radiusFn;
        return this;
    }

    /**
     * Sets a constant radius of the chord subgroups.
     * 
     * @param value
     * @return this chord
     */
    public Chord radius(final double value) {
        // Constant radius shared by both ends, so source and target arcs lie on the same circle.
        this._radius = new ValueFunction<Object, Double>() {
            public Double getValue(Object o, Object input, int i, int count) {
                return value;
            }
        };
        return this;
    }

    public ValueFunction<Object, ? extends Number> radius() {
        return this._radius;
    }

    /**
     * Per-end result of subgroup: the radius, both angles already shifted by -π/2, and the
     * Cartesian points at those angles.
     */
    private static class SubGroup {
        double r;
        double startAngle;
        double endAngle;
        double[] startPoint;
        double[] endPoint;

        SubGroup(double r, double startAngle, double endAngle, double[] startPoint, double[] endPoint) {
            this.r = r;
            this.startAngle = startAngle;
            this.endAngle = endAngle;
            this.startPoint = startPoint;
            this.endPoint = endPoint;
        }
    }
}
