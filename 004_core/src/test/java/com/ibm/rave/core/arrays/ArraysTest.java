/*
 * Unit tests for the array helpers reached through Rave and the array classes: statistics that
 * skip null and NaN, with or without an accessor, bisection, ranges and reshaping, nesting with
 * sorted keys and rollup, and an ordered set. Expected values are worked by hand from small
 * inputs.
 */
package com.ibm.rave.core.arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.DoubleValueFunction;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.selector.ValueFunction;

public class ArraysTest {

	private static final List<Object> NUMBERS = Arrays.<Object>asList(3, 1, null, 4, Double.NaN, 1.5, 9);

	/** Returns the second element of a row; the context is the list or the array. */
	@SuppressWarnings("unchecked")
	private static <C, R> ValueFunction<C, R> second() {
		return new ValueFunction<C, R>() {
			@Override
			public R getValue(C context, Object data, int index, int groupIndex) {
				return (R) ((Object[]) data)[1];
			}
		};
	}

	@Test
	public void statisticsSkipNullAndNaN() {
		// Of 3, 1, null, 4, NaN, 1.5, 9 only 3, 1, 4, 1.5 and 9 count: the sum is 18.5, the mean
		// is 18.5 / 5 = 3.7, and the middle of 1, 1.5, 3, 4, 9 is 3.
		Object[] a = NUMBERS.toArray();
		assertEquals(1, Rave.min(NUMBERS));
		assertEquals(9, Rave.max(NUMBERS));
		assertEquals(Arrays.<Object>asList(1, 9), Rave.extent(a));
		assertEquals(18.5, Rave.sum(NUMBERS).doubleValue(), 0);
		assertEquals(3.7, Rave.mean(a).doubleValue(), 1e-12);
		assertEquals(3.0, Rave.median(a).doubleValue(), 0);
		// 1 + .4 * (1.5 - 1)
		assertEquals(1.2, Rave.quantile(Arrays.<Object>asList(1, 1.5, 3, 4, 9), .1).doubleValue(), 1e-12);
		// The squared deviations from 3.7 add to .49 + 7.29 + .09 + 4.84 + 28.09 = 40.8, and
		// dividing by n - 1 = 4 gives 10.2.
		assertEquals(10.2, Rave.variance(a).doubleValue(), 1e-12);
		assertEquals(Math.sqrt(10.2), Rave.deviation(a).doubleValue(), 1e-12);
	}

	@Test
	public void statisticsThroughAccessor() {
		Object[] rows = { new Object[] { "a", 2 }, new Object[] { "b", 8 }, new Object[] { "c", 5 } };
		List<Object> list = Arrays.asList(rows);
		// Over 2, 8, 5 the sum is 15, the mean and median are 5, the variance is (9 + 9 + 0) / 2 =
		// 9 and the deviation is 3.
		assertEquals(2, Rave.min(list, second()));
		assertEquals(8, Rave.max(list, second()));
		assertEquals(Arrays.<Object>asList(2, 8), Rave.extent(rows, ArraysTest.<Object[], Object>second()));
		assertEquals(15.0, Rave.sum(list, ArraysTest.<List<?>, Number>second()).doubleValue(), 0);
		assertEquals(5.0, Rave.mean(rows, ArraysTest.<Object[], Number>second()).doubleValue(), 0);
		assertEquals(5.0, Rave.median(rows, ArraysTest.<Object[], Number>second()).doubleValue(), 0);
		assertEquals(9.0, Rave.variance(rows, ArraysTest.<Object[], Number>second()).doubleValue(), 1e-12);
		assertEquals(3.0, Rave.deviation(rows, ArraysTest.<Object[], Number>second()).doubleValue(), 1e-12);
	}

	@Test
	public void statisticsEdgeCases() {
		Object[] none = { null, Double.NaN, "x" };
		assertNull(MinMax.min(Arrays.asList(null, Double.NaN)));
		assertEquals(Arrays.asList(null, null), Extent.extent(new Object[0]));
		assertNull(Mean.mean(none));
		assertNull(Median.median(none));
		// A single value has no deviation, because the n - 1 divisor is zero.
		assertNull(Deviation.deviation(new Object[] { 4 }));
		assertEquals(Double.NaN, Quantile.quantile(Arrays.asList(), .5));
		// strings order as text, not as numbers; of equal values the first is kept
		assertEquals("10", MinMax.min(Arrays.asList("9", "10")));
		Double first = 1.0;
		assertSame(first, MinMax.max(Arrays.<Object>asList(first, 1)));
		// With an even count the median is the mean of the middle pair: 1, 2, 3, 4 gives (2 + 3) /
		// 2.
		assertEquals(2.5, Median.median(new Object[] { 4, 1, 3, 2 }).doubleValue(), 0);
	}

	@Test
	public void bisect() {
		List<Integer> sorted = Arrays.asList(1, 2, 2, 2, 5);
		// In 1, 2, 2, 2, 5 the run of 2s spans indexes 1 to 3, so left gives 1 and right gives 4,
		// just past the run.
		assertEquals(1, Rave.bisectLeft.bisect(sorted, 2, 0, 5));
		assertEquals(4, Rave.bisectRight.bisect(sorted, 2, 0, 5));
		assertEquals(4, Rave.bisect.bisect(sorted, 2.5, 0, 5));
		// The result stays within lo and hi: 9 belongs past the end, but the search is bounded to
		// [1, 2), so it gives 2.
		assertEquals(2, Rave.bisect.bisect(sorted, 9, 1, 2));
		assertEquals(0, Rave.bisectLeft.bisect(sorted, 0, 0, 5));
		Bisector<Object[]> byValue = Rave.bisector(new DoubleValueFunction<Object[]>() {
			@Override
			public double getValue(Object[] row) {
				return ((Number) row[1]).doubleValue();
			}
		});
		List<Object[]> rows = Arrays.asList(new Object[] { "a", 1 }, new Object[] { "b", 3 });
		assertEquals(1, byValue.left.bisect(rows, 3, 0, 2));
		assertEquals(2, byValue.right.bisect(rows, 3, 0, 2));
		Bisector<Integer> descending = Rave.bisector(new com.ibm.rave.core.util.Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return b - a;
			}
		});
		// The comparator orders 9, 7, 4 as descending, so 5 goes between 7 and 4, at index 2.
		assertEquals(2, descending.left.bisect(Arrays.asList(9, 7, 4), 5, 0, 3));
	}

	@Test
	public void sequencesAndReshaping() {
		assertEquals(Arrays.asList(0.0, 1.0, 2.0), Rave.range(3));
		// Equality with the literal 0.3 requires values without the rounding error that 3 * 0.1
		// carries, and the stop .5 is excluded.
		assertEquals(Arrays.asList(0.0, 0.1, 0.2, 0.3, 0.4), Rave.range(0, .5, .1));
		assertEquals(Arrays.asList(5.0, 3.0), Rave.range(5, 1, -2));
		// A step that moves away from the stop, or a zero step, gives an empty list.
		assertEquals(Arrays.asList(), Rave.range(1, 5, -1));
		assertEquals(Arrays.asList(), Rave.range(1, 5, 0));
		assertEquals(Arrays.asList(1, 2, 3), Rave.merge(Arrays.asList(Arrays.asList(1), Arrays.<Integer>asList(), Arrays.asList(2, 3))));
		assertArrayEquals(new Object[] { new Object[] { 1, 2 }, new Object[] { 2, 3 } }, Rave.pairs(new Object[] { 1, 2, 3 }));
		assertEquals(0, Pairs.pairs(new Object[] { 1 }).length);
		// Permute picks elements by index, so an index may repeat; zip stops at the shorter list
		// and drops the 3.
		assertEquals(Arrays.asList("d", "b", "d"), Rave.permute(Arrays.asList("a", "b", "c", "d"), Arrays.asList(3, 1, 3)));
		assertEquals(Arrays.asList(Arrays.asList(1, "a"), Arrays.asList(2, "b")),
				Rave.zip(Arrays.<Object>asList(1, 2, 3), Arrays.<Object>asList("a", "b")));
	}

	@Test(expected = IllegalArgumentException.class)
	public void infiniteRangeThrows() {
		Rave.range(0, Double.POSITIVE_INFINITY);
	}

	@Test
	public void nestGroupsByKeysWithRollupAndSortedKeys() {
		List<Object> rows = Arrays.<Object>asList(new Object[] { "b", "x" }, new Object[] { "a", "y" }, new Object[] { "b", "y" },
				new Object[] { "b", "x" });
		// Without sortKeys, keys keep the order in which they first appear, so "b" precedes "a",
		// and the leaves hold the matching rows in input order.
		Nest nest = Rave.nest().key(column(0)).key(column(1));
		ArrayEx<Entry> tree = nest.entries(rows);
		assertEquals("b", tree.get(0).key);
		assertEquals("a", tree.get(1).key);
		@SuppressWarnings("unchecked")
		ArrayEx<Entry> b = (ArrayEx<Entry>) tree.get(0).values;
		assertEquals("x", b.get(0).key);
		assertEquals(Arrays.asList(rows.get(0), rows.get(3)), b.get(0).values);

		// Sorting puts "a" first at the top and "y" before "x" under "b"; the rollup replaces each
		// leaf's rows with their count, and "b","y" occurs once.
		tree = new Nest().key(column(0)).sortKeys(Sort.ascending).key(column(1)).sortKeys(Sort.descending)
				.rollup(new SingleValueFunction<Object, ArrayEx<Object>>() {
					@Override
					public Object getValue(ArrayEx<Object> values) {
						return values.size();
					}
				}).entries(rows);
		assertEquals("a", tree.get(0).key);
		@SuppressWarnings("unchecked")
		Entry by = ((ArrayEx<Entry>) tree.get(1).values).get(0);
		assertEquals("y", by.key);
		assertEquals(1, by.values);
	}

	private static Nest.KeyFunction column(final int i) {
		return new Nest.KeyFunction() {
			@Override
			public Object getKey(Object row) {
				return ((Object[]) row)[i];
			}
		};
	}

	@Test
	public void setKeepsInsertionOrder() {
		// Duplicates are dropped and values keep insertion order; re-adding "a" leaves it in
		// place, while removing and re-adding "c" moves it to the end.
		RaveSet set = Rave.set(Arrays.<Object>asList("c", "a", "c", "b"));
		assertEquals(Arrays.asList("c", "a", "b"), set.values());
		set.add("a");
		set.remove("c");
		set.add("c");
		assertEquals(Arrays.asList("a", "b", "c"), set.values());
		assertEquals(true, set.has("b"));
	}
}
