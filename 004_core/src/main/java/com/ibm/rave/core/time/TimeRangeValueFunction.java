/*
 * Function form of a range, taking start, stop and step and returning a list of dates, as
 * Time.TimeRange implements.
 */
package com.ibm.rave.core.time;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.time.ITimeRangeProvider;

@FunctionClass(value="getValue",contextInvocation=false)
public interface TimeRangeValueFunction extends ITimeRangeProvider{
	public ArrayEx<Object> getValue(IDate start, IDate stop, int step);
	
}
