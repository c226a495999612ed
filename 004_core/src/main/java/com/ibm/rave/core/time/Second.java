/*
 * Second interval over epoch milliseconds, numbered by local second.
 */
package com.ibm.rave.core.time;

public class Second extends TimeInterval{
	public static TimeInterval INSTANCE = new Second();
	private Second(){}

	@Override
	public IDate floor(IDate date) {
		// Math.floor rounds negatives down, so -500 ms becomes -1,000, not 0.
		return createDate(date,(long) (Math.floor(date.getTime() / 1.0e3) * 1.0e3));
	}

	@Override
	public void step(IDate date, int offset) {
		date.setTime((long) (date.getTime() + Math.floor(offset) * 1.0e3));
	}

	@Override
	public int number(IDate date) {
		return date.getSeconds();
	}
}
