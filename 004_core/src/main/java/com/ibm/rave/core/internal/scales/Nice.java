/*
 * Rounds a scale domain's ends outward. niceStep builds a NiceIdentity whose floor and ceil snap
 * values to multiples of a step. scaleNice applies that floor to the lower end and that ceil to
 * the higher end, changing the domain in place.
 */
package com.ibm.rave.core.internal.scales;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public class Nice {
	@FunctionClass("getValue")
	@SwiftClosure("getValue")

	public interface ValueFunction {
		public Number getValue(Number inValue);
	}
	
	public static NiceIdentity niceStep(Object step) {
		
		final Double doubleStep = ObjectConverter.toDouble(step);
		
		// A zero step gives identity functions and so never divides by zero; step 5 maps 12 to a
		// floor of 10 and a ceil of 15.
		return doubleStep != 0.0 ? new NiceIdentity(
				new ValueFunction() { public Number getValue(Number x) { return Math.floor(ObjectConverter.toDouble(x) / doubleStep) * doubleStep; } },
				new ValueFunction() { public Number getValue(Number x) { return Math.ceil(ObjectConverter.toDouble(x) / doubleStep) * doubleStep; } }) :
			new NiceIdentity();
	}
	
	/**
	 * Adjust an initial domain.
	 */
public static ArrayEx<Object> scaleNice(ArrayEx<Object> domain, NiceIdentity nice) {
		
			// Only the first and last entries change, and the same array is returned. For a
			// descending domain [17, 3] with step 5 the indexes swap: index 1 gets floor(3) = 0
			// and index 0 gets ceil(17) = 20, giving [20, 0].
			Number i=0, j = domain.size() - 1;
			Number x0 = ObjectConverter.toDouble(domain.get(i.intValue())); 
			Number x1 = ObjectConverter.toDouble(domain.get(j.intValue()));
			if (x1.doubleValue() < x0.doubleValue()) {
				Number tmp = i;
				i = j;
				j = tmp;
				tmp = x0;
				x0 = x1;
				x1 = tmp;
			}
			domain.set(i.intValue(), nice.floor.getValue(x0));
			domain.set(j.intValue(), nice.ceil.getValue(x1));
			return domain;
  
  
		}
	
	
}
