/*
 * Checks that the shared formatter replaces {0} and {1} with the arguments in order.
 */
package com.ibm.rave.core.util;

import static org.junit.Assert.assertEquals;

import com.ibm.rave.core.Rave;

import org.junit.Test;

public class StringFormatterTest {

	@Test
	public void fillsEveryPlaceholder() {
		assertEquals("a b", Rave.formatter.format("{0} {1}", "a", "b"));
	}
}
