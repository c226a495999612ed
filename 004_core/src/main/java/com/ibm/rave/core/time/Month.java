/*
 * Month interval that floors through the Day interval and then sets day-of-month to 1, and steps
 * by adding to the month field while keeping the day.
 */
package com.ibm.rave.core.time;

public class Month extends TimeInterval{
	public static TimeInterval INSTANCE = new Month();
	private Month(){}

	@Override
	public IDate floor(IDate date) {
		IDate newdate = Day.INSTANCE.getValue(date);
		newdate.setDate(1);
		return newdate;
	}

	@Override
	public void step(IDate date, int offset) {
		date.setMonth(date.getMonth() + offset, date.getDate());
	}

	@Override
	public int number(IDate date) {
		return date.getMonth();
	}
}
