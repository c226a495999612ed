/*
 * Year interval that floors through the Day interval and then to January 1 with setMonth(0, 1),
 * and steps through setFullYear while keeping month and day.
 */
package com.ibm.rave.core.time;

public class Year extends TimeInterval{
	public static TimeInterval INSTANCE = new Year();
	private Year(){}

	@Override
	public IDate floor(IDate date) {
		IDate newdate = Day.INSTANCE.getValue(date);
		newdate.setMonth(0, 1);
        return newdate;
	}

	@Override
	public void step(IDate date, int offset) {
		date.setFullYear(date.getFullYear() + offset, date.getMonth(), date.getDate());
	}

	@Override
	public int number(IDate date) {
		return date.getFullYear();
	}
	
}
