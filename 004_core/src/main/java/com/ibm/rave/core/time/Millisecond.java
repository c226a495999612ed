/*
 * Finest interval: floor and ceil return the same date object, step adjusts the millisecond field,
 * and range computes boundaries arithmetically instead of stepping.
 */
package com.ibm.rave.core.time;

import com.ibm.rave.core.arrays.Range;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.time.Date;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public class Millisecond extends TimeInterval{
	public static TimeInterval INSTANCE = new Millisecond();
	private Millisecond(){}

	@Override
	public IDate floor(IDate date) {
		return date;
	}

	@Override
	public void step(IDate date, int offset) {
		date.setMilliseconds(date.getMilliseconds() + offset);
	}

	@Override
	public int number(IDate date) {
		return date.getMilliseconds();
	}
	
	@Override
	public IDate ceil(IDate date) {
		return date;
	}
	
	@Override
	public ArrayEx<Object> range(IDate start, IDate stop, int step){
		ArrayEx<Object> result = new ArrayEx<Object>();
		// The first value is start rounded up to a multiple of step, so start 1003 with step 5
		// gives 1005, then 1010 onward toward stop.
		for(Number n : Range.create(Double.valueOf(Math.ceil(start.getTime()/(double)step)*step),ObjectConverter.toDouble(stop),Double.valueOf(step))){
			result.add(new Date(n.longValue()));
		}
		return result;
	}
}
