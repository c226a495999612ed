/*
 * Adjusts the domains of two linear coordinate scales so that zero sits at the same relative
 * height on both and both span the same number of tick steps. alignAxisScales first calls
 * alignScaleZero to rewrite the domain bounds. It then calls alignScale on each scale without a
 * count to measure its steps. Finally it calls alignScale again on the scale with fewer steps,
 * passing the larger count, and that scale's domain grows to match. Non-linear scales are left
 * unchanged.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Aligns the zero point and tick count of two linear coordinate scales.
 */
public class AlignAxisTicksComponent {
	private static final int LINEAR_DEFAULT_TICKS = 10;
	
	public static void alignAxisScales(CoordinateScaleImpl scale1, CoordinateScaleImpl scale2){
		if(!scale1.isLinear() || !scale2.isLinear())
			return;
		
		alignScaleZero(scale1, scale2);
		double count1 = alignScale(scale1, null);
		double count2 = alignScale(scale2, null);
		if(count1 > count2){
			alignScale(scale2, count1);
		} else if(count1 < count2){
			alignScale(scale1, count2);
		}
	}
	
	protected static void alignScaleZero(CoordinateScaleImpl scale1, CoordinateScaleImpl scale2){
		ArrayEx<Object> extent1 = AbstractScale.scaleExtent((List<Object>) scale1.scale().domain());
		ArrayEx<Object> extent2 = AbstractScale.scaleExtent((List<Object>) scale2.scale().domain());
		double min1 = ObjectConverter.toDouble(extent1.get(0));
		double min2 = ObjectConverter.toDouble(extent2.get(0));
		// There is nothing to align when both domains are non-negative, or when both are
		// non-positive.
		if(min1 >= 0 && min2 >= 0)
			 return;
		
		double max1 = ObjectConverter.toDouble(extent1.get(1));
		double max2 = ObjectConverter.toDouble(extent2.get(1));
		if(max1 <= 0 && max2 <= 0)
			return;
		
		double ratio1 = 0;
		double ratio2 = 0;
		if(min1 < 0){
			// For example, [-10, 30] and [-20, 20] give ratios 3 and 1, so the second maximum
			// becomes 20 * 3 = 60 and that domain becomes [-20, 60].
			ratio1 = max1/Math.abs(min1);
			if(min2 < 0){
				ratio2 = max2/Math.abs(min2);
				if(ratio1 > ratio2)
					extent2.set(1, Math.abs(min2) * ratio1);
				if(ratio2 > ratio1)
					extent1.set(1, Math.abs(min1) * ratio2);
			}
			else {
				// A positive ratio means max1 > 0: for [-10, 30] with [0, 50], scale2's minimum
				// moves to -50 / 3.
				if(ratio1 > 0){
					extent2.set(0, -max2/ratio1);
				}else{
					// The guards make max2 positive here. For [-10, 0] and [0, 50], the ratio 0.2
					// clamps to 0.25, giving [-10, 40] and [-12.5, 50].
					ratio1 = Math.abs(min1) / max2;
					ratio1 = ratio1 > 4 ? 4 : ratio1;
					ratio1 = ratio1 < 0.25 ? 0.25 : ratio1;
					extent1.set(1, -min1/ratio1);
					extent2.set(0, -max2*ratio1);
				}
			}
		}
		else if(min2 < 0){
			if(max2 > 0){
				ratio2 = max2/Math.abs(min2);
				extent1.set(0, -max1/ratio2);
			}
			else{
				ratio2 = Math.abs(min2) / max1;
				ratio2 = ratio2 > 4 ? 4 : ratio2;
				ratio2 = ratio2 < 0.25 ? 0.25 : ratio2;
				extent2.set(1, -min2/ratio2);
				extent1.set(0, -max1*ratio2);
			}
		}
		// Both domains are written back even when no bound changed.
		List exList = new ArrayList();
		exList.add(0, extent2.get(0)); 
		exList.add(1, extent2.get(1)); 
		scale2.scale().domain(exList);
		exList.clear();
		exList.add(0, extent1.get(0)); 
		exList.add(1, extent1.get(1)); 
		scale1.scale().domain(exList);
	}
	
	/**
	 * Aligns the scale with number of incremental ticks and returns number of ticks
	 */
	protected static double alignScale(CoordinateScaleImpl coordScale, Double tickCount){
		double m = LINEAR_DEFAULT_TICKS;
		ArrayEx<Object> extent = AbstractScale.scaleExtent((List<Object>) coordScale.scale().domain());
		double span = ObjectConverter.toDouble(extent.get(1)) - ObjectConverter.toDouble(extent.get(0));
		// Picks a power-of-ten step near one tenth of the span, then widens it. For [-10, 30] the
		// span is 40, the step is 1 and err is 0.25, so the step becomes 5 and numSteps is 8.
		double step = Math.pow(10, Math.floor(Math.log(span / m) / Math.log(10)));
		double err = m / span * step;

		// Filter ticks to get closer to the desired count.
		if (err <= .15) step *= 10;
		else if (err <= .35) step *= 5;
		else if (err <= .75) step *= 2;

		double min = ObjectConverter.toDouble(extent.get(0));
		double max = ObjectConverter.toDouble(extent.get(1));
		double numSteps = (max-min)/step;
		if(tickCount != null && numSteps < tickCount){
			double negSteps = 0;
			if(min < 0){
				negSteps = Math.abs(min)/step;
			}
			double posSteps = max/step;
			// base factor on cumulative number of ticks
			negSteps = negSteps*tickCount/numSteps;
			posSteps = posSteps*tickCount/numSteps;
			// an all-positive domain keeps its minimum and is extended upward
			if(min > 0){
				negSteps = -min/step;
				posSteps = min/step + tickCount;
			}
			List exList = new ArrayList();
			exList.add(0, -negSteps*step); 
			exList.add(1, posSteps*step); 
			coordScale.scale().domain(exList);
			numSteps = tickCount;
		}
		return numSteps;
	}
}
