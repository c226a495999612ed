/*
 * Checks time formatting and parsing with the JVM default time zone fixed for each test and put
 * back afterwards. Local directives follow that zone, while utc formatters and the iso formatter
 * use UTC, so the same instant T prints four hours apart. Parsing must either give the instant
 * back exactly or return null on any mismatch.
 */
package com.ibm.rave.core.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.nativeImpl.time.Date;
import com.ibm.rave.core.time.TimeFormatter;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TimeFormatTest {
	private static final long T = 1426357845250L; // 2015-03-14T18:30:45.250Z, 14:30 in New York (EDT)
	/**
	 * Holds the zone that was in effect before setZone so restoreZone can bring it back, because
	 * setDefault changes it for the whole JVM.
	 */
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

	private static String format(TimeFormatter f) {
		return f.getValue(null, new Date(T), 0, 0);
	}

	@Test
	public void formatsLocalAndUtc() {
		TimeFormat tf = Rave.time.format;
		assertEquals("2015-03-14 14:30", format(tf.create("%Y-%m-%d %H:%M")));
		assertEquals("2015-03-14 18:30", format(tf.utc("%Y-%m-%d %H:%M")));
		// %I:%M %p is the 12-hour clock, %Z the zone offset, %-m and %-d drop the padding, %j the
		// day of the year, %U the week number and %L the milliseconds.
		assertEquals("Sat Mar 14 14:30:45 2015|02:30 PM -0400|3/14/15 073 10 250", format(tf.create("%c|%I:%M %p %Z|%-m/%-d/%y %j %U %L")));
		assertEquals("Saturday, March 14 100%", format(tf.create("%A, %B %e 100%%")));
	}

	@Test
	public void parsesWhatItFormats() {
		TimeFormat tf = Rave.time.format;
		// Parsing only to the minute loses the 45.250 seconds, hence T - 45250 ms.
		assertEquals(T - 45250, tf.create("%Y-%m-%d %H:%M").parse("2015-03-14 14:30").getTime());
		assertEquals(T - 45250, tf.utc("%Y-%m-%d %H:%M").parse("2015-03-14 18:30").getTime());
		assertEquals(T - 45250, tf.create("%m/%d/%Y %I:%M %p").parse("03/14/2015 02:30 pm").getTime());
		// A %Z offset is applied: midnight at +05:30 is the same instant as 14:30 in New York, so
		// the parsed text names the next day.
		assertEquals(T - 45250, tf.create("%b %e %Y %H:%M%Z").parse("Mar 15 2015 00:00+05:30").getTime());
		assertEquals(T, tf.create("%c.%L").parse("Sat Mar 14 14:30:45 2015.250").getTime());
		// a mismatch, trailing text or missing text gives null
		assertNull(tf.create("%Y-%m-%d").parse("2015/03/14"));
		assertNull(tf.create("%Y-%m-%d").parse("2015-03-14 10:00"));
		assertNull(tf.create("%Y-%m-%d %H").parse("2015-03-14"));
		assertNull(tf.create("%B").parse("Smarch"));
	}

	@Test
	public void isoFormat() {
		TimeFormatter iso = Rave.time.format.iso;
		assertEquals("2015-03-14T18:30:45.250Z", iso.getValue(null, new Date(T), 0, 0));
		// The iso parser reads a trailing Z as UTC, and without it reads the text in the default
		// zone.
		assertEquals(T, iso.parse("2015-03-14T18:30:45.250Z").getTime());
		assertEquals(T, iso.parse("2015-03-14T14:30:45.250").getTime());
		assertNull(iso.parse("14 March"));
		// A day past the month's end is rejected rather than carried into the next month.
		assertNull(iso.parse("2015-02-30"));
		assertEquals("%Y-%m-%dT%H:%M:%S.%LZ", iso.toString());
	}
}
