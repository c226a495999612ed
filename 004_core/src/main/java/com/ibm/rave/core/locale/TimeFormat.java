/*
 * Formats dates with strftime-style specifiers using a LocaleObject's day, month and period names,
 * and parses text back into a date with the same specifier. create and utc return Formatter
 * instances bound to one specifier. getValue walks that specifier through format and field, while
 * Formatter.parse fills a nine-slot int array through parse, parseField, number and name and then
 * builds the date from it. The %c, %x and %X specifiers recurse into the locale's own specifiers,
 * so both directions share the same field codes.
 */
package com.ibm.rave.core.locale;

import com.ibm.rave.core.internal.time.TimeUtil;
import com.ibm.rave.core.nativeImpl.time.Date;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.time.DateUTC;
import com.ibm.rave.core.time.FormatISO;
import com.ibm.rave.core.time.IDate;
import com.ibm.rave.core.time.Time;
import com.ibm.rave.core.time.TimeFormatter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * strftime-like date formats with the locale's names: %a %A %b %B %c %d %e %H %I %j %L %m %M %p %S
 * %U %w %W %x %X %y %Y %Z %%, each optionally padded with - (none), _ (space) or 0. The same
 * specifier parses text back to a date (all of these but %j %U %w %W).
 */
public class TimeFormat implements FormatSpecifier {
	/**
	 * Matches a sign, two hour digits, an optional colon and two minute digits, so +0530 and
	 * -05:30 both parse.
	 */
	private static final Pattern ZONE = Pattern.compile("([+-])(\\d\\d):?(\\d\\d)");
	// indexes of the parsed fields
	private static final int YEAR = 0, MONTH = 1, DATE = 2, HOURS = 3, MINUTES = 4, SECONDS = 5, MILLIS = 6, PERIOD = 7, ZONE_OFFSET = 8;

	/**
	 * ISO 8601 in UTC, "%Y-%m-%dT%H:%M:%S.%LZ".
	 */
	public final TimeFormatter iso = new FormatISO();
	private final LocaleObject locale;

	public TimeFormat(LocaleObject locale) {
		this.locale = locale;
	}

	/**
	 * A format in local time.
	 */
	@Override
	public TimeFormatter create(String specifier) {
		return new Formatter(specifier, false);
	}

	/**
	 * A format in UTC.
	 */
	public TimeFormatter utc(String specifier) {
		return new Formatter(specifier, true);
	}

	private final class Formatter implements TimeFormatter {
		private final String specifier;
		private final boolean utc;

		Formatter(String specifier, boolean utc) {
			this.specifier = specifier;
			this.utc = utc;
		}

		@Override
		public String getValue(Object context, Object date, int index, int groupIndex) {
			IDate d = ObjectConverter.toDate(date);
			// In UTC mode the date is rewrapped as a DateUTC at the same instant so the field
			// getters read UTC values; otherwise the converted date's own getters are used.
			return format(utc ? new DateUTC(d.getTime()) : d, specifier);
		}

		@Override
		public IDate parse(String s) {
			// Defaults are year 1900, January, day 1 and midnight; PERIOD -1 means no %p was read
			// and ZONE_OFFSET Integer.MIN_VALUE means no %Z was read.
			int[] f = { 1900, 0, 1, 0, 0, 0, 0, -1, Integer.MIN_VALUE };
			// The whole text must be consumed, so a failed field (-1) and trailing characters both
			// give null.
			if (s == null || TimeFormat.this.parse(f, specifier, s, 0) != s.length()) return null;
			// With %p the hour is folded into 0–11 and the period index adds 12: "12 AM" gives 12
			// % 12 + 0 = 0 and "3 PM" gives 3 + 12 = 15.
			if (f[PERIOD] >= 0) f[HOURS] = f[HOURS] % 12 + f[PERIOD] * 12;
			boolean zoned = f[ZONE_OFFSET] != Integer.MIN_VALUE;
			// A parsed zone means the fields are set in UTC with the offset subtracted from the
			// minutes, so 10:00+01:30 is set as 10 hours and -90 minutes.
			IDate d = utc || zoned ? new DateUTC(0) : new Date(0);
			d.setFullYear(f[YEAR], f[MONTH], f[DATE]);
			d.setHours(f[HOURS], f[MINUTES] - (zoned ? f[ZONE_OFFSET] : 0), f[SECONDS], f[MILLIS]);
			return d.getDateObject();
		}

		@Override
		public String toString() {
			return specifier;
		}
	}

	private String format(IDate d, String specifier) {
		StringBuilder b = new StringBuilder();
		int n = specifier.length();
		for (int i = 0; i < n; i++) {
			char c = specifier.charAt(i);
			// A lone % at the very end of the specifier is copied as a literal.
			if (c != '%' || i + 1 == n) {
				b.append(c);
				continue;
			}
			c = specifier.charAt(++i);
			String pad = null;
			// A pad flag is taken only when a letter follows it; a trailing flag becomes the
			// specifier letter itself and is output as is.
			if ((c == '-' || c == '_' || c == '0') && i + 1 < n) {
				pad = c == '-' ? "" : c == '_' ? " " : "0";
				c = specifier.charAt(++i);
			}
			// Without a flag %e pads with spaces and every other number with zeros, so day 5 gives
			// "05" for %d and " 5" for %e.
			b.append(field(d, c, pad != null ? pad : c == 'e' ? " " : "0"));
		}
		return b.toString();
	}

	private String field(IDate d, char c, String pad) {
		switch (c) {
			case 'a': return locale.shortDays[d.getDay()];
			case 'A': return locale.days[d.getDay()];
			case 'b': return locale.shortMonths[d.getMonth()];
			case 'B': return locale.months[d.getMonth()];
			// %c, %x and %X expand the locale's own specifiers recursively with the same date.
			case 'c': return format(d, locale.dateTime);
			case 'd': case 'e': return pad(d.getDate(), pad, 2);
			case 'H': return pad(d.getHours(), pad, 2);
			// Hours 0 and 12 both show as 12, so 13:00 gives 01.
			case 'I': return pad(d.getHours() % 12 == 0 ? 12 : d.getHours() % 12, pad, 2);
			case 'j': return pad(1 + TimeUtil.dayOfYear(d), pad, 3);
			case 'L': return pad(d.getMilliseconds(), pad, 3);
			case 'm': return pad(d.getMonth() + 1, pad, 2);
			case 'M': return pad(d.getMinutes(), pad, 2);
			case 'p': return locale.periods[d.getHours() >= 12 ? 1 : 0];
			case 'S': return pad(d.getSeconds(), pad, 2);
			case 'U': return pad(Time.getInstance().sundayOfYear.get(d), pad, 2);
			case 'w': return String.valueOf(d.getDay());
			case 'W': return pad(Time.getInstance().mondayOfYear.get(d), pad, 2);
			case 'x': return format(d, locale.date);
			case 'X': return format(d, locale.time);
			case 'y': return pad(d.getFullYear() % 100, pad, 2);
			// Only the last four digits are kept, so years past 9999 lose their leading digits.
			case 'Y': return pad(d.getFullYear() % 10000, pad, 4);
			case 'Z':
				// getTimezoneOffset counts minutes behind UTC, so it is negated: an offset of -330
				// gives z = 330 and "+0530".
				int z = -d.getTimezoneOffset();
				return (z >= 0 ? "+" : "-") + pad(Math.abs(z) / 60, "0", 2) + pad(Math.abs(z) % 60, "0", 2);
			// Unknown letters, including %, are output as themselves.
			default: return String.valueOf(c);
		}
	}

	private static String pad(int value, String fill, int width) {
		String s = String.valueOf(Math.abs(value));
		// The sign goes before the fill, so -5 with fill "0" and width 2 gives "-05"; values
		// already as wide as the width are not cut.
		return (value < 0 ? "-" : "") + (s.length() < width ? fill.repeat(width - s.length()) : "") + s;
	}

	/**
	 * Matches the specifier against s from index j, filling f; returns the index after the match or
	 * -1.
	 */
	private int parse(int[] f, String specifier, String s, int j) {
		int n = specifier.length();
		// The loop stops as soon as a field returns -1, which is then returned.
		for (int i = 0; i < n && j >= 0; i++) {
			char c = specifier.charAt(i);
			// Running out of text before the specifier ends fails, even when only a literal is
			// left.
			if (j >= s.length()) return -1;
			if (c != '%' || i + 1 == n) {
				if (c != s.charAt(j++)) return -1;
				continue;
			}
			c = specifier.charAt(++i);
			// Pad flags do not change parsing, because number() skips leading spaces anyway.
			if ((c == '-' || c == '_' || c == '0') && i + 1 < n) c = specifier.charAt(++i);
			j = parseField(f, c, s, j);
		}
		return j;
	}

	private int parseField(int[] f, char c, String s, int j) {
		switch (c) {
			case 'a': return name(f, -1, locale.shortDays, s, j);
			case 'A': return name(f, -1, locale.days, s, j);
			case 'b': return name(f, MONTH, locale.shortMonths, s, j);
			case 'B': return name(f, MONTH, locale.months, s, j);
			case 'p': return name(f, PERIOD, locale.periods, s, j);
			case 'c': return parse(f, locale.dateTime, s, j);
			case 'x': return parse(f, locale.date, s, j);
			case 'X': return parse(f, locale.time, s, j);
			case 'd': case 'e': return number(f, DATE, 0, s, j, 2);
			case 'H': case 'I': return number(f, HOURS, 0, s, j, 2);
			case 'L': return number(f, MILLIS, 0, s, j, 3);
			// Months are stored zero-based, so "03" becomes 2.
			case 'm': return number(f, MONTH, -1, s, j, 2);
			case 'M': return number(f, MINUTES, 0, s, j, 2);
			case 'S': return number(f, SECONDS, 0, s, j, 2);
			case 'Y': return number(f, YEAR, 0, s, j, 4);
			case 'y':
				j = number(f, YEAR, 0, s, j, 2);
				// Two-digit years above 68 become 19xx and the rest 20xx: "69" gives 1969 and "68"
				// gives 2068.
				f[YEAR] += f[YEAR] > 68 ? 1900 : 2000;
				return j;
			case 'Z':
				// A literal Z means UTC, an offset of zero minutes.
				if (s.charAt(j) == 'Z') {
					f[ZONE_OFFSET] = 0;
					return j + 1;
				}
				Matcher m = ZONE.matcher(s).region(j, s.length());
				if (!m.lookingAt()) return -1;
				// The offset is in minutes east of UTC: "-05:30" gives -(5 * 60 + 30) = -330.
				f[ZONE_OFFSET] = (m.group(1).equals("-") ? -1 : 1) * (Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3)));
				return m.end();
			case '%': return s.charAt(j) == '%' ? j + 1 : -1;
			default: return -1;
		}
	}

	/**
	 * Reads up to width digits, after optional spaces, into f[field] plus add.
	 */
	private static int number(int[] f, int field, int add, String s, int j, int width) {
		// The width counts leading spaces too, so " 5" fills a two-character field but "  5"
		// leaves no room for the digit and fails.
		int end = Math.min(s.length(), j + width), k = j;
		while (k < end && s.charAt(k) == ' ') k++;
		int start = k;
		while (k < end && s.charAt(k) >= '0' && s.charAt(k) <= '9') k++;
		// Zero digits fail, while fewer digits than the width are accepted, so %m matches "3" as
		// well as "03".
		if (k == start) return -1;
		f[field] = Integer.parseInt(s.substring(start, k)) + add;
		return k;
	}

	/**
	 * Matches one of the names, ignoring case, and stores its index in f[field] unless field is -1.
	 */
	private static int name(int[] f, int field, String[] names, String s, int j) {
		for (int k = 0; k < names.length; k++) {
			// Names are tried in array order and the first case-insensitive match wins, so a name
			// that is a prefix of a later one shadows it.
			if (s.regionMatches(true, j, names[k], 0, names[k].length())) {
				if (field >= 0) f[field] = k;
				return j + names[k].length();
			}
		}
		return -1;
	}
}
