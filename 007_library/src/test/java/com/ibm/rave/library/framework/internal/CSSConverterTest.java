/*
 * Checks how convertCSSSizeToPixelNumber turns CSS lengths into pixels, where the second argument
 * is the size a percentage refers to and the third is the em size. Points convert at 96/72 pixels,
 * so 12pt is 16, and an inch is 96. A bare number or a px value passes through, and a non-length
 * or null gives null.
 */
package com.ibm.rave.library.framework.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CSSConverterTest {

	@Test
	public void cssLengthsBecomePixels() {
		assertEquals(16.0, CSSConverter.convertCSSSizeToPixelNumber("12pt", 100, 10), 1e-9);
		assertEquals(96.0, CSSConverter.convertCSSSizeToPixelNumber("1in", 100, 10), 1e-9);
		assertEquals(150.0, CSSConverter.convertCSSSizeToPixelNumber("50%", 300, 10), 1e-9);
		assertEquals(15.0, CSSConverter.convertCSSSizeToPixelNumber("1.5em", 100, 10), 1e-9);
		assertEquals(4.0, CSSConverter.convertCSSSizeToPixelNumber(4, 100, 10), 1e-9);
		assertEquals(2.0, CSSConverter.convertCSSSizeToPixelNumber("2px", 100, 10), 1e-9);
		assertNull(CSSConverter.convertCSSSizeToPixelNumber("bold", 100, 10));
		assertNull(CSSConverter.convertCSSSizeToPixelNumber(null, 100, 10));
	}
}
