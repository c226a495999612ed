/*
 * Checks linear, power, log, identity and ordinal scales for mapping, inverting, clamping, nice
 * domains and tick labels. The at helper applies a scale and reads the result as a double. labels
 * passes the same tick arguments to both the ticks and the tick format, so the count and the
 * optional format specifier set the step and the precision together.
 */
package com.ibm.rave.core.scales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScalesTest {
	private static final Scales scale = Rave.scale;

	private static ArrayEx<Object> list(Object... values) {
		return new ArrayEx<Object>(values);
	}

	private static double at(AbstractScale<Object, Object> s, Object x) {
		return ((Number) s.getValue(null, x, 0, 0)).doubleValue();
	}

	private static String labels(AbstractScale<Object, Object> s, Object... tickArguments) {
		List<String> labels = new ArrayList<String>();
		for (Object t : s.getTicks().getValue(tickArguments)) labels.add(s.getTickFormat().getValue(tickArguments).getValue(null, t, 0, 0));
		return String.join(" ", labels);
	}

	@Test
	public void linear() {
		LinearScale s = scale.linear().domain(list(0, 10)).range(list(100, 0));
		// Domain 0..10 maps onto 100..0, so 2 gives 100 - 2 × 10 = 80; the inverse undoes this,
		// and 20 extends the line to -100 unless clamping holds it at the range end, 0.
		assertEquals(80, at(s, 2), 1e-9);
		assertEquals(2, (Double) s.getInvert().getValue(80), 1e-9);
		assertEquals(-100, at(s, 20), 1e-9);
		assertEquals(0, at(s.clamp(true), 20), 1e-9);
		assertEquals("0 2 4 6 8 10", labels(s, 5));
		// nice widens 0.13..9.7 to the round ends 0 and 10.
		assertEquals(list(0.0, 10.0), scale.linear().domain(list(0.13, 9.7)).nice().domain());
		// Three ticks on 0..5000 step by 2000, and the "s" format prints them with an SI prefix.
		assertEquals("0k 2k 4k", labels(scale.linear().domain(list(0, 5000)), 3, "s"));
	}

	@Test
	public void powAndSqrt() {
		PowScale square = scale.pow().exponent(2).domain(list(0, 10)).range(list(0, 100));
		// With exponent 2, 5 maps to 5² / 10² × 100 = 25.
		assertEquals(25, at(square, 5), 1e-9);
		assertEquals(5, (Double) square.getInvert().getValue(25), 1e-9);
		// the sign is kept
		assertEquals(-5, at(scale.sqrt().domain(list(-100, 100)).range(list(-10, 10)), -25), 1e-9);
		// Clamping holds 20 at the range end, 3, even with exponent 8.
		assertEquals(3, at(scale.pow().exponent(8).domain(list(0, 10)).range(list(1, 3)).clamp(true), 20), 1e-9);
		PowScale nice = scale.sqrt().domain(list(0.5, 9.3)).nice();
		assertEquals(list(0.0, 10.0), nice.domain());
		// The expected labels show a default sqrt domain of 0..1, stepped by 0.5 for two ticks.
		assertEquals("0.0 0.5 1.0", labels(scale.sqrt(), 2));
	}

	@Test
	public void logAndIdentity() {
		LogScale log = scale.log().domain(list(1, 1000)).range(list(0, 3));
		// Base 10 maps 1..1000 onto 0..3, so 100 gives 2.
		assertEquals(2, at(log, 100), 1e-9);
		assertEquals(100, (Double) log.getInvert().getValue(2), 1e-9);
		// The ticks on 1..100 are 1 to 9, 10 to 90 and 100: 9 + 9 + 1 = 19.
		assertEquals(19, scale.log().domain(list(1, 100)).getTicks().getValue().size());
		// with one label asked for, only the powers of ten are labelled
		assertEquals("1e+0" + " ".repeat(9) + "1e+1" + " ".repeat(9) + "1e+2", labels(scale.log().domain(list(1, 100)), 1));
		// nice widens 3..450 to the powers of ten around it.
		assertEquals(list(1.0, 1000.0), scale.log().domain(list(3, 450)).nice().domain());
		// a base set after the domain applies to that domain
		LogScale log2 = scale.log().domain(list(1, 16)).base(2).range(list(0, 4));
		// Base 2 maps 1..16 onto 0..4, so 4 gives 2, and the inverse of 2 gives 4.
		assertEquals(2, at(log2, 4), 1e-9);
		assertEquals(4, (Double) log2.getInvert().getValue(2), 1e-9);
		IdentityScale identity = scale.identity();
		identity.domain(list(1, 5));
		// The identity scale maps the numeric string "3" to the number 3.
		assertEquals(3, at(identity, "3"), 0);
		assertEquals("1 2 3 4 5", labels(identity, 4));
	}

	@Test
	public void ordinal() {
		// With padding 1, five points take 100 / (5 - 1 + 1) = 20 per step, and the first sits
		// half a step in at 10, so b is at 30.
		OrdinalScale points = scale.ordinal().domain(list("a", "b", "c", "d", "e")).rangePoints(list(0, 100), 1.0);
		assertEquals(30, at(points, "b"), 1e-9);
		// Rounded bands take floor(100 / 3) = 33 each, and the leftover 1 shifts the band starts
		// to 1, 34 and 67, which the reversed range hands out from a = 67 to c = 1.
		OrdinalScale bands = scale.ordinal().domain(list("a", "b", "c")).rangeRoundBands(list(100, 0), null, null);
		assertEquals(67, at(bands, "a"), 0);
		assertEquals(1, at(bands, "c"), 0);
		assertEquals(33, bands.getRangeBand().getValue().doubleValue(), 0);
		// Four bands with padding 0.2 at both the inner and outer gaps share 100 as 4 - 0.2 + 2 ×
		// 0.2 = 4.2 steps; the first band starts 0.2 steps in, so b starts at 1.2 steps.
		OrdinalScale padded = scale.ordinal().domain(list("a", "b", "c", "d")).rangeBands(list(0, 100), 0.2, null);
		assertEquals(100 / 4.2 * 1.2, at(padded, "b"), 1e-9);
		// values outside the domain of a banded scale are undefined
		assertNull(padded.getValue(null, "z", 0, 0));
		// With no domain set, each new input joins the domain and takes the next range value in
		// turn, so w, the fourth, wraps to red and y keeps green.
		OrdinalScale colours = scale.ordinal().range(list("red", "green", "blue"));
		assertEquals("red green blue red green", colours.getValue(null, "x", 0, 0) + " " + colours.getValue(null, "y", 0, 0) + " "
				+ colours.getValue(null, "z", 0, 0) + " " + colours.getValue(null, "w", 0, 0) + " " + colours.getValue(null, "y", 0, 0));
		assertEquals(list("x", "y", "z", "w"), colours.domain());
	}

	@Test
	public void linearWithEqualDomainEndsOrAFormatWithoutAType() {
		LinearScale flat = scale.linear().domain(list(4, 4)).range(list(0, 100));
		// With equal domain ends, every input maps to the range start, 0, clamped or not.
		assertEquals(0, at(flat, 5), 1e-9);
		assertEquals(0, at(flat.clamp(true), 5), 1e-9);
		// The "," specifier has no type, yet the ticks still get grouping and whole-number
		// precision.
		assertEquals("0 1,000 2,000 3,000 4,000 5,000", labels(scale.linear().domain(list(0, 5000)), 5, ","));
	}

	@Test
	public void aSinglePointSitsInTheMiddleOfThePaddedRange() {
		OrdinalScale points = scale.ordinal().domain(list("a")).rangePoints(list(0, 100), 1.0);
		// With one point and padding 1, the step is 100 / (1 - 1 + 1) = 100, and the point sits
		// half a step in, at 50.
		assertEquals(50, at(points, "a"), 1e-9);
	}
}
