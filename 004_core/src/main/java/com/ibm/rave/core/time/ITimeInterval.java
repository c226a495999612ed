/*
 * Calendar interval contract: floor, ceil and round snap a date to boundaries, step mutates a date
 * by whole units, offset copies then steps, and range lists boundaries.
 */
package com.ibm.rave.core.time;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.time.ITimeRangeProvider;

public interface ITimeInterval extends ITimeRangeProvider{
	public IDate round(IDate date);
	
	public IDate ceil(IDate date);
	
	public IDate offset(IDate date, int step);
	
	public ArrayEx<Object> range(IDate start, IDate stop, int step);
	
	public IDate floor(IDate date);
	
	public void step(IDate date, int offset);
	
	public int number(IDate date);
}
