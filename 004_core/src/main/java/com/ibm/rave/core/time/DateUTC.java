package com.ibm.rave.core.time;

import com.ibm.rave.core.nativeImpl.time.Date;

import java.util.TimeZone;

/**
 * A date whose local getters and setters work in UTC, so interval code written against local
 * fields computes in UTC (see TimeIntervalUTC). getDateObject turns it back into a plain Date.
 */
public class DateUTC extends Date {
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	public DateUTC(long ms) {
		super(ms);
	}

	@Override
	protected TimeZone zone() {
		return UTC;
	}

	@Override
	public IDate getDateObject() {
		return new Date(getTime());
	}
}
