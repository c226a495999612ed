/*
 * Checks number formatting through Rave.format specifiers and through a custom LocaleObject; the
 * format helper builds a formatter from a specifier and applies it to one value. The expected
 * strings cover precision, SI prefixes, percent, currency, grouping, exponent, hex, significant
 * digits, and the handling of sign, fill and alignment.
 */
package com.ibm.rave.core.locale;

import static org.junit.Assert.assertEquals;

import com.ibm.rave.core.Rave;

import java.util.Locale;

import org.junit.Test;

public class NumberFormatTest {
	private static String format(String specifier, double value) {
		return Rave.format.create(specifier).getValue(null, value, 0, 0);
	}

	@Test
	public void formatsBySpecifier() {
		assertEquals("3.14", format(".2f", Math.PI));
		assertEquals("1.50k", format(".3s", 1500));
		assertEquals("12.3%", format(".1%", 0.123));
		assertEquals("$1,250.50", format("$,.2f", 1250.5));
		assertEquals("1,234,567", format(",d", 1234567));
		assertEquals("1.5e+3", format(".1e", 1500));
		assertEquals("ff 0xFF", format("x", 255) + " " + format("#X", 255));
		// r rounds to significant digits: 1.2345 to 3 gives 1.23, and 9.99 to 2 gives 10.
		assertEquals("1.23 10", format(".3r", 1.2345) + " " + format(".2r", 9.99));
	}

	@Test
	public void signsPaddingAndOddValues() {
		// The width of 8 includes the sign and the grouping commas that are added within the zero
		// padding.
		assertEquals("-0,001,234", format("08,d", -1234));
		assertEquals("   42  |+5|42   |-0.0", format("^7d", 42) + "|" + format("+d", 5) + "|" + format("<5d", 42) + "|" + format(".1f", -0.0));
		// integer types give "" for fractions; NaN prints as in JavaScript
		assertEquals("|NaN", format("d", 1.5) + "|" + format(".2f", Double.NaN));
	}

	@Test
	public void usesTheLocaleMarks() {
		LocaleObject de = new LocaleObject();
		de.decimal = ",";
		de.thousands = ".";
		de.grouping = new double[] { 3 };
		de.currency = new String[] { "", " €" };
		// The locale's currency pair wraps the number, the decimal and thousands marks swap, and
		// grouping repeats every 3 digits.
		assertEquals("1.234,50 €", Rave.locale.locale(de).numberFormat.create("$,.2f").getValue(null, 1234.5, 0, 0));
	}

	@Test
	public void significantDigitsIgnoreADecimalCommaInTheDefaultLocale() {
		Locale old = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			assertEquals("1.23", format(".3g", 1.234));
		} finally {
			Locale.setDefault(old);
		}
	}
}
