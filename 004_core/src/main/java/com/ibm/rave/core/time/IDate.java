/*
 * Date abstraction with local and UTC field getters and setters plus epoch-millisecond access; the
 * interval classes floor, step and number dates only through these methods.
 */
package com.ibm.rave.core.time;

public interface IDate {
	public int getDate();

	public int getDay();

	public int getFullYear();

	public int getHours();

	public int getMilliseconds();

	public int getMinutes();

	public int getMonth();

	public int getSeconds();

	public long getTime();

	public int getTimezoneOffset();

	public int getUTCDate();

	public int getUTCDay();

	public int getUTCFullYear();

	public int getUTCHours();

	public int getUTCMilliseconds();

	public int getUTCMinutes();

	public int getUTCMonth();

	public int getUTCSeconds();

	public long setDate(int date);

	public long setFullYear(int year, int month, int date);

	public long setHours(int hours, int min, int sec, int ms);

	public long setMilliseconds(int ms);

	public long setMinutes(int min);

	public long setMonth(int month, int date);

	public long setSeconds(int sec);

	/**
	 * The hour, minute and second steps and TimeIntervalUTC.step move a date by rewriting its
	 * epoch time here.
	 */
	public long setTime(long time);

	public long setUTCDate(int date);

	public long setUTCFullYear(int year, int month, int date);

	public long setUTCHours(int hours, int min, int sec, int ms);

	public long setUTCMilliseconds(int ms);

	public long setUTCMinutes(int min);

	public long setUTCMonth(int month, int date);

	public long setUTCSeconds(int sec);
	
	public String toISOString();
	
	/**
	 * TimeIntervalUTC calls this to convert results computed on DateUTC copies before returning
	 * them.
	 */
	public IDate getDateObject();

}
