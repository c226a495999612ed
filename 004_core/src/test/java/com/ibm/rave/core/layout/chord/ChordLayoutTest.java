/*
 * Checks ChordLayout on two kinds of matrix: cells holding MatrixDataStruct objects that are read
 * through a value function, and plain numbers. Groups and chords are read through the layout's
 * groups and chords fields, each called with the layout itself, and a setter called later, such as
 * sortSubgroups, changes what the next read returns. The matrix helper wraps each row array in an
 * ArrayEx.
 */
package com.ibm.rave.core.layout.chord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.arrays.Sort;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.svg.Chord;

import java.util.List;

import org.junit.Test;

public class ChordLayoutTest {

	private static List<List<Object>> matrix(Object[]... rows) {
		ArrayEx<List<Object>> m = new ArrayEx<List<Object>>();
		for (Object[] row : rows) {
			m.add(new ArrayEx<Object>(row));
		}
		return m;
	}

	/**
	 * Builds a cell labelled at both ends; originalData joins the two labels, so a chord's source
	 * cell can be identified by a string.
	 */
	private static MatrixDataStruct cell(String from, String to, double value) {
		MatrixDataStruct c = new MatrixDataStruct();
		c.sourceGroupInfo.label = from;
		c.targetGroupInfo.label = to;
		c.value = value;
		c.originalData = from + to;
		return c;
	}

	@Test
	public void groupsAndChordsOfStructMatrix() {
		MatrixDataStruct ab = cell("a", "b", 1), ba = cell("b", "a", 3);
		// As the chord component fills it: structs where there is flow, Integer 0 elsewhere.
		ChordLayout layout = new ChordLayout().padding(.1).sortSubgroups(Sort.descending)
				.matrix(matrix(new Object[] { 0, ab, 0 }, new Object[] { ba, 0, 0 }, new Object[] { 0, 0, 0 }))
				.value(new SingleValueFunction<Double, Object>() {
					@Override
					public Double getValue(Object d) {
						// Cells that are not structs, the Integer 0 fillers, count as no flow.
						return d instanceof MatrixDataStruct ? ((MatrixDataStruct) d).value : 0.0;
					}
				});
		ArrayEx<GroupData> groups = layout.groups.getValue(layout);
		assertEquals(3, groups.size());
		// Three paddings of 0.1 leave 2π - 0.3 for a total flow of 1 + 3 = 4, so k is the angle
		// for one unit of flow: a spans k, and b spans 3k after one padding.
		double k = (2 * Math.PI - .3) / 4;
		GroupData a = groups.get(0), b = groups.get(1), c = groups.get(2);
		assertEquals(1, a.value, 0);
		assertEquals(0, a.startAngle, 0);
		assertEquals(k, a.endAngle, 1e-12);
		assertEquals(k + .1, b.startAngle, 1e-12);
		assertEquals(4 * k + .1, b.endAngle, 1e-12);
		// A group's datum is a GroupDataStruct that carries its row's label.
		assertEquals("a", ((GroupDataStruct) a.datum).label);
		assertEquals("b", ((GroupDataStruct) b.datum).label);
		// A group with no flow gets no width and no struct.
		assertEquals(c.startAngle, c.endAngle, 0);
		assertEquals(null, c.datum);

		List<ChordData> chords = layout.chords.getValue(layout);
		assertEquals(1, chords.size());
		ChordData chord = chords.get(0);
		// The larger end is the source.
		assertSame(ba, chord.source.datum);
		assertSame(ab, chord.target.datum);
		// The chord's originalData comes from its source cell, "ba".
		assertEquals("ba", chord.originalData);
		// Descending subgroups: b's only flow comes first in its arc.
		assertEquals(b.startAngle, chord.source.startAngle, 1e-12);
		assertEquals(b.endAngle, chord.source.endAngle, 1e-12);

		// The ribbon is checked only for its shape: it starts with a move, has a quadratic curve
		// through the centre and ends with a close.
		String ribbon = new Chord().radius(100).getValue(null, chord, 0, 0);
		assertTrue(ribbon, ribbon.startsWith("M") && ribbon.contains("Q 0,0 ") && ribbon.endsWith("Z"));
	}

	@Test
	public void numericMatrixSortingAndRecompute() {
		// Row 0 holds 1 to itself and 2 to group 1, and row 1 holds 0 to group 0 and 1 to itself,
		// for a total of 4 with no padding.
		ChordLayout layout = new ChordLayout().matrix(matrix(new Object[] { 1, 2 }, new Object[] { 0, 1 }));
		List<ChordData> chords = layout.chords.getValue(layout);
		// Self-flows are chords from a group to itself; the 2/0 pair is one chord.
		assertEquals(3, chords.size());
		// Chord 1 is the pair between groups 0 and 1, and its source is row 0, column 1.
		SubGroupData first = chords.get(1).source;
		assertEquals(0, first.index);
		assertEquals(1, first.subindex);
		// Unsorted subgroups follow the columns; descending puts the 2 first.
		assertEquals(1.0 / 4 * 2 * Math.PI, first.startAngle, 1e-12);
		// The next read follows the new sort: the 2 now opens row 0's arc at angle 0 instead of
		// following the 1.
		layout.sortSubgroups(Sort.descending);
		assertEquals(0, layout.chords.getValue(layout).get(1).source.startAngle, 1e-12);
	}

	@Test
	public void emptyAndZeroMatrices() {
		// An empty matrix gives no groups and no chords.
		ChordLayout layout = new ChordLayout().matrix(matrix());
		assertEquals(0, layout.groups.getValue(layout).size());
		assertEquals(0, layout.chords.getValue(layout).size());
		// With every flow zero, each group has no width, so under padding 0.5 the second group
		// starts and ends at 0.5, just after the first padding.
		layout.matrix(matrix(new Object[] { 0, 0 }, new Object[] { 0, 0 })).padding(.5);
		assertEquals(0, layout.chords.getValue(layout).size());
		GroupData second = layout.groups.getValue(layout).get(1);
		assertEquals(.5, second.startAngle, 0);
		assertEquals(.5, second.endAngle, 0);
	}
}
