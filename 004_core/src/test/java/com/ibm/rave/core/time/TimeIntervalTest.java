/*
 * Checks calendar intervals in local time and UTC, and the parsing and rollover of the Date type.
 * Each test sets the JVM default zone to New York and restores the saved one afterwards; one test
 * switches it to Kolkata, and that change too is undone after the test. Expected values are UTC
 * ISO strings, so a local result shows shifted by the zone's offset, 4 hours in EDT and 5 in EST.
 */
package com.ibm.rave.core.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.time.Date;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TimeIntervalTest {
	private static final Time time = Rave.time;
	private TimeZone saved;

	@Before
	public void setZone() {
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(saved);
	}

	private static String iso(IDate d) {
		return d.toISOString();
	}

	private static Date at(String iso) {
		return new Date(iso);
	}

	@Test
	public void floorCeilAndOffsetInLocalTime() {
		// That is 18:30:45.250 in UTC.
		Date d = at("2015-03-14T14:30:45.250"); // Saturday, EDT (UTC-4)
		assertEquals("2015-03-14T18:30:45.000Z", iso(time.second.floor(d)));
		assertEquals("2015-03-14T18:31:00.000Z", iso(time.minute.ceil(d)));
		assertEquals("2015-03-14T18:00:00.000Z", iso(time.hour.floor(d)));
		// Calling the interval as a function floors, like floor, to local midnight, 04:00Z under
		// EDT.
		assertEquals("2015-03-14T04:00:00.000Z", iso(time.day.getValue(d)));
		// Sunday the 8th began in EST, before the switch to EDT
		assertEquals("2015-03-08T05:00:00.000Z", iso(time.week.floor(d)));
		// The Monday interval floors to Monday the 9th, already in EDT, so 04:00Z.
		assertEquals("2015-03-09T04:00:00.000Z", iso(time.monday.floor(d)));
		assertEquals("2015-03-01T05:00:00.000Z", iso(time.month.floor(d)));
		assertEquals("2015-01-01T05:00:00.000Z", iso(time.year.floor(d)));
		// Ceiling a value already on a boundary returns it unchanged.
		assertEquals("2015-03-14T04:00:00.000Z", iso(time.day.ceil(time.day.floor(d))));
		// Two months on keeps the time of day; both dates are in EDT, so the UTC hour is the same.
		assertEquals("2015-05-14T18:30:45.250Z", iso(time.month.offset(d, 2)));
		assertEquals("2015-03-14T18:30:45.250Z", iso(d)); // inputs are not changed
	}

	@Test
	public void floorAndRangesInUtc() {
		Date d = at("2015-03-14T22:30:00Z");
		assertEquals("2015-03-14T00:00:00.000Z", iso(time.day.utc.floor(d)));
		assertEquals("2015-03-08T00:00:00.000Z", iso(time.week.utc.floor(d)));
		assertEquals("2016-01-01T00:00:00.000Z", iso(time.year.utc.ceil(d)));
		// Unlike offset, step changes the date passed in, as the next assertion shows.
		time.day.utc.step(d, 2);
		assertEquals("2015-03-16T22:30:00.000Z", iso(d));
		// January 15 rounds up to February, so the candidates run from February to May before the
		// filter.
		ArrayEx<Object> months = time.months.utc.getValue(at("2015-01-15"), at("2015-06-01"), 2);
		// with step 2, only even month numbers (January = 0) are kept
		assertEquals(2, months.size());
		assertEquals("2015-03-01T00:00:00.000Z", iso((IDate) months.get(0)));
	}

	@Test
	public void rangesAcrossDaylightSaving() {
		ArrayEx<Object> days = time.days.getValue(at("2015-03-07T00:00"), at("2015-03-10T00:00"), 1);
		// The days are the 7th, 8th and 9th; midnight on the 10th equals the end and is left out.
		assertEquals(3, days.size());
		for (Object day : days) assertEquals(0, ((IDate) day).getHours());
		// The 8th lasts 23 hours because of the switch to EDT.
		assertEquals(23 * 3600000L, ((IDate) days.get(2)).getTime() - ((IDate) days.get(1)).getTime());
		// 02:00 does not exist on the 8th
		assertEquals(2, time.hours.getValue(at("2015-03-08T01:00"), at("2015-03-08T04:00"), 1).size());
		ArrayEx<Object> hours = time.hours.getValue(at("2015-03-14T00:00"), at("2015-03-15T00:00"), 6);
		// Six-hour steps from midnight give 00, 06, 12 and 18; midnight on the 15th is the end and
		// is left out.
		assertEquals(4, hours.size());
		assertEquals(18, ((IDate) hours.get(3)).getHours());
		// Mondays the 2nd and 9th; the 16th is the end and is left out.
		assertEquals(2, time.mondays.getValue(at("2015-03-01T00:00"), at("2015-03-16T00:00"), 1).size());
	}

	@Test
	public void hoursInHalfHourZones() {
		// Kolkata is UTC+5:30, so flooring to local hours differs from flooring to UTC hours.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		// 10:45 local floors to 10:00 local, which is 04:30Z.
		assertEquals("2015-03-14T04:30:00.000Z", iso(time.hour.floor(at("2015-03-14T10:45+05:30"))));
	}

	@Test
	public void datesReadIsoAndRollOver() {
		assertEquals("2015-03-14T00:00:00.000Z", iso(at("2015-03-14")));
		assertEquals("2015-03-14T09:00:00.000Z", iso(at("2015-03-14T14:30+05:30")));
		// Month 13 is rejected here, giving NaN, unlike setMonth below, which rolls over.
		assertTrue(Double.isNaN(at("2015-13-01").valueOf()));
		assertTrue(Double.isNaN(at("").valueOf()));
		Date d = at("2015-03-14T12:00");
		// Day 0 rolls back to the last day of the previous month: 28 February, 12:00 EST, so
		// 17:00Z.
		d.setDate(0);
		assertEquals("2015-02-28T17:00:00.000Z", iso(d));
		// Month 13 rolls into February of the next year, day 1, still 12:00 EST.
		d.setMonth(13, 1);
		assertEquals("2016-02-01T17:00:00.000Z", iso(d));
		// The offset is in minutes west of UTC: 300 for EST.
		assertEquals(300, d.getTimezoneOffset());
		assertEquals(0, new DateUTC(0).getTimezoneOffset());
	}
}
