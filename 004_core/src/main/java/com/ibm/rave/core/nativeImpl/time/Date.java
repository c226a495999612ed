package com.ibm.rave.core.nativeImpl.time;

import com.ibm.rave.core.time.IDate;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A JavaScript-style date: milliseconds since the epoch, read and written in the JVM's default
 * time zone (looked up on every call) or in UTC, on the proleptic Gregorian calendar. Setters
 * roll over like JavaScript's (day 0 is the last day of the previous month) and return the new
 * time. Text that is not ISO 8601 gives an invalid date, whose valueOf() is NaN.
 */
public class Date implements IDate {
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	private static final Pattern ISO = Pattern.compile(
			"(\\d{4})(?:-(\\d\\d)(?:-(\\d\\d))?)?(?:[T ](\\d\\d):(\\d\\d)(?::(\\d\\d)(?:\\.(\\d+))?)?)?(Z|[+-]\\d\\d:?\\d\\d)?");
	private double t;

	public Date(long ms) {
		t = ms;
	}

	/**
	 * Date-only forms are UTC and date-time forms without a zone are local, as in JavaScript.
	 */
	public Date(String text) {
		Matcher m = ISO.matcher(text.trim());
		t = Double.NaN;
		if (!m.matches()) return;
		String z = m.group(8);
		GregorianCalendar c = cal(z == null ? (m.group(4) == null ? UTC : TimeZone.getDefault())
				: TimeZone.getTimeZone(z.equals("Z") ? "UTC" : "GMT" + z.substring(0, 3) + ":" + z.substring(z.length() - 2)));
		c.clear();
		c.setLenient(false);
		c.set(num(m, 1, 0), num(m, 2, 1) - 1, num(m, 3, 1), num(m, 4, 0), num(m, 5, 0), num(m, 6, 0));
		c.set(Calendar.MILLISECOND, m.group(7) == null ? 0 : Integer.parseInt((m.group(7) + "00").substring(0, 3)));
		try {
			t = c.getTimeInMillis();
		} catch (IllegalArgumentException e) {
			// a field out of range, such as month 13, leaves the date invalid
		}
	}

	private static int num(Matcher m, int group, int dflt) {
		return m.group(group) == null ? dflt : Integer.parseInt(m.group(group));
	}

	/**
	 * The zone the local getters and setters work in.
	 */
	protected TimeZone zone() {
		return TimeZone.getDefault();
	}

	private GregorianCalendar cal(TimeZone zone) {
		GregorianCalendar c = new GregorianCalendar(zone);
		c.setGregorianChange(new java.util.Date(Long.MIN_VALUE));
		c.setTimeInMillis((long) t);
		return c;
	}

	private int get(boolean utc, int field) {
		return cal(utc ? UTC : zone()).get(field);
	}

	/**
	 * Sets pairs of (Calendar field, value) in one go.
	 */
	private long set(boolean utc, int... fieldValues) {
		Calendar c = cal(utc ? UTC : zone());
		for (int i = 0; i < fieldValues.length; i += 2) c.set(fieldValues[i], fieldValues[i + 1]);
		return setTime(c.getTimeInMillis());
	}

	/**
	 * The time as a number, NaN for an invalid date.
	 */
	public double valueOf() {
		return t;
	}

	public int getDate() { return get(false, Calendar.DAY_OF_MONTH); }
	public int getDay() { return get(false, Calendar.DAY_OF_WEEK) - 1; }
	public int getFullYear() { return get(false, Calendar.YEAR); }
	public int getHours() { return get(false, Calendar.HOUR_OF_DAY); }
	public int getMilliseconds() { return get(false, Calendar.MILLISECOND); }
	public int getMinutes() { return get(false, Calendar.MINUTE); }
	public int getMonth() { return get(false, Calendar.MONTH); }
	public int getSeconds() { return get(false, Calendar.SECOND); }
	public long getTime() { return (long) t; }

	public int getTimezoneOffset() {
		return -zone().getOffset((long) t) / 60000;
	}

	public int getUTCDate() { return get(true, Calendar.DAY_OF_MONTH); }
	public int getUTCDay() { return get(true, Calendar.DAY_OF_WEEK) - 1; }
	public int getUTCFullYear() { return get(true, Calendar.YEAR); }
	public int getUTCHours() { return get(true, Calendar.HOUR_OF_DAY); }
	public int getUTCMilliseconds() { return get(true, Calendar.MILLISECOND); }
	public int getUTCMinutes() { return get(true, Calendar.MINUTE); }
	public int getUTCMonth() { return get(true, Calendar.MONTH); }
	public int getUTCSeconds() { return get(true, Calendar.SECOND); }

	public long setDate(int date) { return set(false, Calendar.DAY_OF_MONTH, date); }
	public long setFullYear(int year, int month, int date) { return set(false, Calendar.YEAR, year, Calendar.MONTH, month, Calendar.DAY_OF_MONTH, date); }
	public long setHours(int hours, int min, int sec, int ms) { return set(false, Calendar.HOUR_OF_DAY, hours, Calendar.MINUTE, min, Calendar.SECOND, sec, Calendar.MILLISECOND, ms); }
	public long setMilliseconds(int ms) { return set(false, Calendar.MILLISECOND, ms); }
	public long setMinutes(int min) { return set(false, Calendar.MINUTE, min); }
	public long setMonth(int month, int date) { return set(false, Calendar.MONTH, month, Calendar.DAY_OF_MONTH, date); }
	public long setSeconds(int sec) { return set(false, Calendar.SECOND, sec); }

	public long setTime(long time) {
		t = time;
		return time;
	}

	public long setUTCDate(int date) { return set(true, Calendar.DAY_OF_MONTH, date); }
	public long setUTCFullYear(int year, int month, int date) { return set(true, Calendar.YEAR, year, Calendar.MONTH, month, Calendar.DAY_OF_MONTH, date); }
	public long setUTCHours(int hours, int min, int sec, int ms) { return set(true, Calendar.HOUR_OF_DAY, hours, Calendar.MINUTE, min, Calendar.SECOND, sec, Calendar.MILLISECOND, ms); }
	public long setUTCMilliseconds(int ms) { return set(true, Calendar.MILLISECOND, ms); }
	public long setUTCMinutes(int min) { return set(true, Calendar.MINUTE, min); }
	public long setUTCMonth(int month, int date) { return set(true, Calendar.MONTH, month, Calendar.DAY_OF_MONTH, date); }
	public long setUTCSeconds(int sec) { return set(true, Calendar.SECOND, sec); }

	public String toISOString() {
		Calendar c = cal(UTC);
		return String.format(java.util.Locale.ROOT, "%04d-%02d-%02dT%02d:%02d:%02d.%03dZ", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND));
	}

	public IDate getDateObject() {
		return this;
	}

	@Override
	public String toString() {
		return toISOString();
	}
}
