/*
 * Week interval starting on a chosen weekday, stepping by seven days and numbering weeks within
 * the year.
 */
package com.ibm.rave.core.time;

import com.ibm.rave.core.internal.time.TimeUtil;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public class Week extends TimeInterval{
	private final int dayIndex;
	
	public Week(int index) {
		this.dayIndex = 7 - index;
	}
	
	@Override
	public IDate floor(IDate date) {
		IDate newDate = Day.INSTANCE.getValue(date);
		// dayIndex is 7 - index, so Monday gives 6, and a Wednesday (3) steps back (3 + 6) % 7 = 2
		// days.
		newDate.setDate(newDate.getDate() - (newDate.getDay() + this.dayIndex) % 7);
		return newDate;
	}

	@Override
	public void step(IDate date, int offset) {
		date.setDate((int) (date.getDate() + Math.floor(offset) * 7));
	}

	@Override
	public int number(IDate date) {
		int day = Year.INSTANCE.getValue(date).getDay();
        return (int) (Math.floor((TimeUtil.dayOfYear(date) + (day + this.dayIndex) % 7) / 7) - ObjectConverter.toNumber((day != this.dayIndex)));
	}
	
}
