/*
 * UTC adapter around another interval: each input is rebuilt as a DateUTC from its epoch millis
 * and passed to the delegate, and results are converted back with getDateObject. The caller's date
 * is changed only by step.
 */
package com.ibm.rave.core.time;

import com.ibm.rave.core.collections.ArrayEx;

public class TimeIntervalUTC implements TimeIntervalFunction, ITimeInterval{
	private final ITimeInterval delegate;
	
	public TimeIntervalUTC(TimeInterval interval){
		this.delegate = interval;
	}
	
	@Override
	public boolean hasRangeMethod(){
		return true;
	}
	
	@Override
	public IDate round(IDate date) {
		return this.delegate.round(new DateUTC(date.getTime())).getDateObject();
	}

	@Override
	public IDate ceil(IDate date) {
		return this.delegate.ceil(new DateUTC(date.getTime())).getDateObject();
	}

	@Override
	public IDate offset(IDate date, int k) {
		return this.delegate.offset(new DateUTC(date.getTime()),k).getDateObject();
	}

	@Override
	public ArrayEx<Object> range(IDate start, IDate stop, int step) {
		// Results are returned as the delegate builds them, with no getDateObject conversion.
		return this.delegate.range(new DateUTC(start.getTime()),new DateUTC(stop.getTime()),step);
	}

	@Override
	public IDate floor(IDate date) {
		return this.delegate.floor(new DateUTC(date.getTime())).getDateObject();
	}

	@Override
	public void step(IDate date, int offset) {
		DateUTC utc = new DateUTC(date.getTime());
		this.delegate.step(utc,offset);
		// Copies the stepped UTC time back, since the delegate mutated only the temporary copy.
		date.setTime(utc.getTime());
	}

	@Override
	public int number(IDate date) {
		return this.delegate.number(new DateUTC(date.getTime()));
	}

	@Override
	public IDate getValue(IDate date) {
		return floor(date);
	}
}
