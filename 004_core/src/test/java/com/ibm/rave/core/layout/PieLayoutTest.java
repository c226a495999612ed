/*
 * Checks that a pie layout over a plain list of numbers uses each element as its value and sizes
 * each slice in proportion, so 3 of a total of 4 spans 3/4 of 2π, which is 1.5π.
 */
package com.ibm.rave.core.layout;

import static org.junit.Assert.assertEquals;

import com.ibm.rave.core.Rave;

import java.util.Arrays;

import org.junit.Test;

public class PieLayoutTest {

	@Test
	public void aPlainListIsSlicedByValue() {
		SliceData[] slices = Rave.layout.pie().pie(Arrays.<Object>asList(1, 3));
		assertEquals(3.0, slices[1].value.doubleValue(), 0);
		assertEquals(Math.PI * 1.5, slices[1].endAngle - slices[1].startAngle, 1e-9);
	}
}
