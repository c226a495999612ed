/*
 * Minute interval over raw epoch milliseconds, numbered by local minute.
 */
package com.ibm.rave.core.time;

public class Minute extends TimeInterval{
	public static TimeInterval INSTANCE = new Minute();
	private Minute(){}

	@Override
	public IDate floor(IDate date) {
		// Floors toward negative infinity, so 125,000 ms becomes 2 × 6e4 = 120,000.
		return createDate(date, (long) (Math.floor(date.getTime() / 6.0e4) * 6.0e4));
	}

	@Override
	public void step(IDate date, int offset) {
		date.setTime((long) (date.getTime() + Math.floor(offset) * 6.0e4));
	}

	@Override
	public int number(IDate date) {
		return date.getMinutes();
	}
}
