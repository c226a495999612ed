package com.ibm.rave.core.time;

public final class Day extends TimeInterval{
	public static TimeInterval INSTANCE = new Day();
	private Day(){}

	/**
	 * A copy of the date at local midnight (UTC midnight for a DateUTC).
	 */
	@Override
	public IDate floor(IDate date) {
		IDate newdate = createDate(date, date.getTime());
		newdate.setHours(0, 0, 0, 0);
		return newdate;
	}

	@Override
	public void step(IDate date, int offset) {
		date.setDate(date.getDate() + offset);
	}

	@Override
	public int number(IDate date) {
		return date.getDate() - 1;
	}
}
