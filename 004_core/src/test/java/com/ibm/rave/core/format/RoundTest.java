/*
 * Checks JavaScript-style rounding by Rave.round and the choice of SI prefix by Rave.formatPrefix.
 */
package com.ibm.rave.core.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ibm.rave.core.Rave;

public class RoundTest {

	@Test
	public void roundsLikeJavaScript() {
		assertEquals(3.0, Rave.round(2.5, 0), 0);
		assertEquals(-2.0, Rave.round(-2.5, 0), 0);
		// This value plus 0.5 is 1.0 in double arithmetic, yet the result must be 0.
		assertEquals(0.0, Rave.round(0.49999999999999994, 0), 0);
		assertEquals(1.24, Rave.round(1.2351, 2), 1e-12);
		assertEquals(Double.NaN, Rave.round(Double.NaN, 0), 0);
		assertEquals(Double.POSITIVE_INFINITY, Rave.round(Double.POSITIVE_INFINITY, 0), 0);
	}

	@Test
	public void prefixFollowsTheValueRoundedToSignificantDigits() {
		assertEquals("", Rave.formatPrefix(999.6, null).symbol);
		// At 3 significant digits 999.6 rounds to 1000, which takes "k". With no precision it
		// stays below 1000 and gets no prefix.
		assertEquals("k", Rave.formatPrefix(999.6, 3).symbol);
		assertEquals("m", Rave.formatPrefix(0.0012, 2).symbol);
	}
}
