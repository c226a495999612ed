/*
 * Hour interval that floors and steps in multiples of 3.6e6 ms and numbers dates by local hour.
 */
package com.ibm.rave.core.time;

public class Hour extends TimeInterval{
	public static TimeInterval INSTANCE = new Hour();
	private Hour(){}

	@Override
	public IDate floor(IDate date) {
		// Offset 330 gives 5.5, so 10.2 epoch hours becomes floor(4.7) + 5.5 = 9.5, which keeps
		// half-hour zones aligned.
		double offset = date.getTimezoneOffset() / 60.0;
		return createDate(date, ((long) ((Math.floor((date.getTime() / 3.6e6) - offset) + offset) * 3.6e6)));
	}

	@Override
	public void step(IDate date, int offset) {
		date.setTime((long) (date.getTime() + Math.floor(offset) * 3.6e6));
	}

	@Override
	public int number(IDate date) {
		return date.getHours();
	}
}
