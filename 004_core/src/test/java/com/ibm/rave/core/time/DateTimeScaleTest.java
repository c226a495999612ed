/*
 * Checks the local-time and UTC date scales: mapping, inversion, copying, nicing and tick labels.
 * Each test runs with the JVM default time zone set to New York, so local calendar steps cross the
 * DST change of 8 March 2015. The zone is saved before each test and restored after it. Expected
 * instants are written in UTC, so local midnight shows as 05:00Z before the switch and 04:00Z
 * after.
 */
package com.ibm.rave.core.time;

import static org.junit.Assert.assertEquals;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.time.Date;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateTimeScaleTest {
	private static final Time time = Rave.time;
	private TimeZone saved;

	@Before
	public void setZone() {
		saved = TimeZone.getDefault();
		// TimeZone.setDefault changes the whole JVM, hence the restore in restoreZone.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(saved);
	}

	/**
	 * Date-only strings parse as UTC midnight; date-times with no zone parse as local time.
	 */
	private static ArrayEx<Object> dates(String... iso) {
		ArrayEx<Object> d = new ArrayEx<Object>();
		for (String s : iso) d.add(new Date(s));
		return d;
	}

	private static String isos(List<Object> dates) {
		List<String> s = new ArrayList<String>();
		for (Object d : dates) s.add(((IDate) d).toISOString());
		return String.join(" ", s);
	}

	private static String labels(DateTimeScale s, Object... tickArguments) {
		List<String> labels = new ArrayList<String>();
		// Each tick is formatted by the scale's own tick format; tickArguments go straight to
		// getTicks, as a count or as an interval and step.
		for (Object t : s.getTicks().getValue(tickArguments)) labels.add(s.getTickFormat().getValue().getValue(null, t, 0, 0));
		return String.join("|", labels);
	}

	@Test
	public void mapsDatesAndInverts() {
		DateTimeScale s = time.scale.create();
		s.domain(dates("2015-03-01", "2015-03-15"));
		s.range(new ArrayEx<Object>(0, 140));
		// Seven of fourteen days maps to 7 / 14 of the range 0 to 140, so 70.
		assertEquals(70, ((Number) s.getValue(null, new Date("2015-03-08"), 0, 0)).doubleValue(), 1e-9);
		assertEquals("2015-03-08T00:00:00.000Z", ((IDate) s.getInvert().getValue(70)).toISOString());
		assertEquals("2015-03-01T00:00:00.000Z 2015-03-15T00:00:00.000Z", isos(s.domain()));
		// A copy keeps the same domain.
		assertEquals(isos(s.domain()), isos(s.copy().domain()));
	}

	@Test
	public void nicesToCalendarIntervals() {
		DateTimeScale s = time.scale.create();
		s.domain(dates("2015-03-01T10:17", "2015-03-14T13:05"));
		// nice() with no interval rounds outward to whole local days: midnight EST on the 1st
		// (05:00Z) and midnight EDT on the 15th (04:00Z).
		assertEquals("2015-03-01T05:00:00.000Z 2015-03-15T04:00:00.000Z", isos(s.nice().domain()));
		assertEquals("2015-03-01T05:00:00.000Z 2015-04-01T04:00:00.000Z", isos(s.nice(time.month).domain()));
		s.domain(dates("2015-03-14T10:17", "2015-03-14T13:05"));
		// Three-hour steps: 10:17 EDT floors to 09:00 (13:00Z) and 13:05 ceils to 15:00 (19:00Z).
		assertEquals("2015-03-14T13:00:00.000Z 2015-03-14T19:00:00.000Z", isos(s.nice(time.hour, 3).domain()));
	}

	@Test
	public void ticksAndLabels() {
		DateTimeScale s = time.scale.create();
		s.domain(dates("2015-02-27T00:00", "2015-03-09T00:00"));
		// Daily ticks; the first of the month is labelled by month and Sunday the 8th by "Mar 08".
		assertEquals("Fri 27|Sat 28|March|Mon 02|Tue 03|Wed 04|Thu 05|Fri 06|Sat 07|Mar 08|Mon 09", labels(s));
		s.domain(dates("2014-12-31T23:59:59", "2015-01-01T00:00:01"));
		// Two ticks asked for across the new year give second ticks, with midnight labelled by the
		// year.
		assertEquals(":59|2015|:01", labels(s, 2));
		DateTimeScale utc = time.scale.utc();
		utc.domain(dates("2015-03-14T00:00Z", "2015-03-14T12:00Z"));
		// Every three UTC hours; the midnight tick is labelled by the day.
		assertEquals("Sat 14|03 AM|06 AM|09 AM|12 PM", labels(utc, time.hour.utc, 3));
		// Only midnight falls on a whole day in this range, so there is one tick.
		assertEquals("Sat 14", labels(utc, time.days.utc));
		utc.domain(dates("2015-03-14T00:00:00.000Z", "2015-03-14T00:00:00.004Z"));
		// A four-millisecond domain gives millisecond ticks labelled ".001" and so on.
		assertEquals("Sat 14|.001|.002|.003|.004", labels(utc));
		// a domain of one instant keeps one tick and stays as it is when niced
		utc.domain(dates("2015-03-14T00:00Z", "2015-03-14T00:00Z"));
		assertEquals("Sat 14", labels(utc));
		assertEquals("2015-03-14T00:00:00.000Z 2015-03-14T00:00:00.000Z", isos(utc.nice().domain()));
	}
}
