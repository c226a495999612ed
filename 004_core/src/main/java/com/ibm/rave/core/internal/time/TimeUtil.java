/*
 * Gives a date's zero-based day count from the value Year returns for it, flooring whole days
 * after cancelling any timezone-offset difference, in minutes, between the two.
 */
package com.ibm.rave.core.internal.time;

import com.ibm.rave.core.time.IDate;
import com.ibm.rave.core.time.Year;

public class TimeUtil {
	public static int dayOfYear(IDate date) {
		IDate year = Year.INSTANCE.getValue(date);
		double offset = date.getTimezoneOffset() - year.getTimezoneOffset();
		return (int)Math.floor((date.getTime() - year.getTime() - offset * 60 * 1000) / (24 * 60 * 60 * 1000));
	}
}
