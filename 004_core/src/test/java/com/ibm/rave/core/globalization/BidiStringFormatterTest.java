/*
 * Checks BidiStringFormatter: wrapping text in Unicode embedding marks by direction, and shaping
 * digits by the numericShaping, digitMapping and defaultContext settings.
 */
package com.ibm.rave.core.globalization;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ibm.rave.core.Rave;

public class BidiStringFormatterTest {

	/**
	 * The Unicode left-to-right embedding, right-to-left embedding and pop directional formatting
	 * controls.
	 */
	private static final char LRE = 0x202A, RLE = 0x202B, PDF = 0x202C;
	/**
	 * Arabic-Indic digits one, two and three.
	 */
	private static final String ARABIC_INDIC_123 = "\u0661\u0662\u0663";

	private static String format(BidiStringFormatter formatter, String text) {
		return formatter.getValue(null, text, 0, 0);
	}

	@Test
	public void shapesDigitsAndAddsDirectionMarks() {
		BidiStringFormatter formatter = Rave.bidi.format.create().direction("rtl").numericShaping("National")
				.defaultContext("arabic");
		// Right-to-left wraps the text in RLE and PDF, and national shaping with an arabic context
		// turns 123 into Arabic-Indic digits.
		assertEquals(RLE + "a" + ARABIC_INDIC_123 + PDF, format(formatter, "a123"));
		assertEquals("rtl", formatter.direction());
	}

	@Test
	public void directions() {
		assertEquals(LRE + "abc" + PDF, format(Rave.bidi.format.create().direction("LTR"), "abc"));
		// Auto takes its direction from the first strong character, so Hebrew alef makes it
		// right-to-left. Digits alone have no strong character, so "123" is left bare.
		assertEquals(RLE + "\u05d0 abc" + PDF, format(Rave.bidi.format.create().direction("auto"), "\u05d0 abc"));
		assertEquals("123", format(Rave.bidi.format.create().direction("auto"), "123"));
		BidiStringFormatter byDefault = Rave.bidi.format.create();
		assertEquals("abc 12", format(byDefault, "abc 12"));
		assertEquals("default", byDefault.direction());
		// An unknown direction is ignored and the old value kept.
		assertEquals("default", byDefault.direction("sideways").direction());
	}

	@Test
	public void numericShapingKinds() {
		assertEquals("123", format(Rave.bidi.format.create().numericShaping("nominal"), ARABIC_INDIC_123));
		BidiStringFormatter contextual = Rave.bidi.format.create().numericShaping("contextual").digitMapping("arabic");
		// Contextual shaping follows the preceding strong letter. Digits after the Arabic letter
		// are shaped, while those after "a" and at the start are not.
		assertEquals("1 \u0628 " + ARABIC_INDIC_123 + " a 1", format(contextual, "1 \u0628 123 a 1"));
		// With an arabic default context, a digit with no preceding letter is shaped.
		assertEquals("\u0661", format(contextual.defaultContext("arabic"), "1"));
		// national without a script to shape to leaves the digits
		assertEquals("123", format(Rave.bidi.format.create().numericShaping("national"), "123"));
	}
}
