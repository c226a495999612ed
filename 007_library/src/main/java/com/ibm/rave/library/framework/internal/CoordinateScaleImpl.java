/*
 * Base for coordinate scales. It answers false to every kind test and returns the same instance
 * from each adjustment step, so a subclass overrides only what its scale supports. Callers can
 * chain range, nice, includeZero and the expand calls on any subclass. Subclasses supply the
 * underlying scale, the range mapping and the value positions, and can call useRounding to decide
 * whether to round.
 */
package com.ibm.rave.library.framework.internal;

import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.framework.CoordinateScale;

import java.util.List;

public abstract class CoordinateScaleImpl implements CoordinateScale {

    private final static double ROUND_TOLERANCE = 10;

    @Override
    public abstract AbstractScale<?, ?> scale();

    public boolean isContinuous() {
        return false;
    }

    @Override
    public boolean isOrdinal() {
        return false;
    }

    @Override
    public boolean isLinear() {
        return false;
    }

    @Override
    public boolean isTime() {
        return false;
    }

    @Override
    public boolean isClustered() {
        return false;
    }

    /**
     * This is the only abstract method here that returns the scale itself, so each subclass must
     * supply the range mapping before the chained steps are applied.
     */
    public abstract CoordinateScaleImpl range(double min, double max, Double padding, Double outerPadding);

    public CoordinateScaleImpl expandFraction(double adjustmentFraction, boolean adjustPadding) {
        return this;
    }

    public CoordinateScaleImpl expandPixels(double adjustmentPixels, boolean adjustPadding) {
        return this;
    }

    public CoordinateScaleImpl includeZero(){
        return this;
    }

    public CoordinateScaleImpl expandZeroExtent(boolean adjustPadding) {
        return this;
    }

    public CoordinateScaleImpl nice(Number tickMagnitude) {
        return this;
    }

    public CoordinateScaleImpl nice() {
        return this;
    }

    @Override
    public abstract Number center(Object rawValue);

    @Override
    public abstract Number lower(Object rawValue);

    @Override
    public abstract Number upper(Object rawValue);

    @Override
    public abstract double width();

    public void setWidth(double width) {
        // Does nothing by default
    }

    /**
     * Does nothing by default
     * @param proportionally how the width is applied
     */
    public void applyWidth(boolean proportionally) {
    }
    
    /**
     * By default there is no original domain, so callers get null unless a subclass overrides
     * this.
     */
    public List<Object> originalDomain() {
        return null;
    }
    
    public void originalDomainLabelAccessor(ValueFunction<Object, String> labelAccessor) {
    }
    
    public ValueFunction<Object, String> originalDomainLabelAccessor() {
        return null;
    }
    
    /*
     * Rounding is used only when the extent per domain item reaches ROUND_TOLERANCE.
     */
    protected  final static boolean useRounding(double min, double max,int domainSize,  Double rangePadding, Double rangeOuterPadding){
        double padding = (rangePadding != null)?rangePadding.doubleValue():0;
        double outerPadding = (rangeOuterPadding != null)?rangeOuterPadding.doubleValue():0;
        // The divisor counts domain slots after padding. For example, 0 to 300 over 10 items with
        // padding 0.5 and outer padding 0.25 gives 300/(10-0.5+0.5) = 30, so rounding is used;
        // with a max of 50 the result is 5, so it is not. Null paddings count as 0. An empty
        // domain with equal ends gives NaN, which fails the comparison, so that case returns true.
        if ( Math.abs(max - min)/(domainSize - padding + 2*outerPadding) < ROUND_TOLERANCE){
        	return false;
        } else {
        	return true;
        }
    }

}
