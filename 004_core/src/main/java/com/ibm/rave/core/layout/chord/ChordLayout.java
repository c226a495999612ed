package com.ibm.rave.core.layout.chord;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.util.Comparator;

import java.util.Arrays;
import java.util.List;

/**
 * Chord diagram layout of a square matrix: row i is the flow out of group i. The groups share the
 * circle (less padding between them) in proportion to their row sums, and each group is split
 * into one subgroup per cell of its row. The results are read through the groups and chords
 * functions, computed on first read and kept until an input changes.
 */
public class ChordLayout {
	private List<List<Object>> matrix;
	private double padding = 0;
	private Comparator<Object> sortSubgroups;
	private SingleValueFunction<Double, Object> value = new SingleValueFunction<Double, Object>() {
		@Override
		public Double getValue(Object cell) {
			return ObjectConverter.toDouble(cell);
		}
	};
	private ArrayEx<GroupData> groupList;
	private ArrayEx<ChordData> chordList;

	public final SingleValueFunction<ArrayEx<GroupData>, ChordLayout> groups = new SingleValueFunction<ArrayEx<GroupData>, ChordLayout>() {
		@Override
		public ArrayEx<GroupData> getValue(ChordLayout layout) {
			return layout.relayout().groupList;
		}
	};

	public final SingleValueFunction<ArrayEx<ChordData>, ChordLayout> chords = new SingleValueFunction<ArrayEx<ChordData>, ChordLayout>() {
		@Override
		public ArrayEx<ChordData> getValue(ChordLayout layout) {
			return layout.relayout().chordList;
		}
	};

	/**
	 * Sets the gap, in radians, after each group.
	 */
	public ChordLayout padding(double p) {
		padding = p;
		return reset();
	}

	/**
	 * Orders the subgroups inside each group by comparing their cell values.
	 */
	public ChordLayout sortSubgroups(Comparator<Object> c) {
		sortSubgroups = c;
		return reset();
	}

	public ChordLayout matrix(List<List<Object>> m) {
		matrix = m;
		return reset();
	}

	/**
	 * Sets the function that maps a matrix cell to its number.
	 */
	public ChordLayout value(SingleValueFunction<Double, Object> f) {
		value = f;
		return reset();
	}

	private ChordLayout reset() {
		groupList = null;
		chordList = null;
		return this;
	}

	private ChordLayout relayout() {
		if (groupList != null) {
			return this;
		}
		final int n = matrix == null ? 0 : matrix.size();
		final double[][] m = new double[n][n];
		double total = 0;
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				total += m[i][j] = ObjectConverter.toDouble(value.getValue(matrix.get(i).get(j)));
			}
		}
		double k = total > 0 ? (2 * Math.PI - padding * n) / total : 0, x = 0;
		SubGroupData[][] subgroups = new SubGroupData[n][n];
		GroupData[] groupArray = new GroupData[n];
		for (int i = 0; i < n; i++) {
			final double[] row = m[i];
			Integer[] order = new Integer[n];
			for (int j = 0; j < n; j++) {
				order[j] = j;
			}
			if (sortSubgroups != null) {
				Arrays.sort(order, new java.util.Comparator<Integer>() {
					@Override
					public int compare(Integer a, Integer b) {
						return sortSubgroups.compare(row[a], row[b]);
					}
				});
			}
			GroupData g = groupArray[i] = new GroupData();
			g.index = i;
			g.startAngle = x;
			for (int j : order) {
				SubGroupData s = subgroups[i][j] = new SubGroupData();
				s.index = i;
				s.subindex = j;
				s.value = row[j];
				s.datum = matrix.get(i).get(j);
				s.startAngle = x;
				s.endAngle = x += row[j] * k;
				g.value += row[j];
				if (g.datum == null && s.datum instanceof MatrixDataStruct) {
					g.datum = ((MatrixDataStruct) s.datum).sourceGroupInfo;
				}
			}
			g.endAngle = x;
			x += padding;
		}
		chordList = new ArrayEx<ChordData>();
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				if (groupArray[i].datum == null && matrix.get(j).get(i) instanceof MatrixDataStruct) {
					groupArray[i].datum = ((MatrixDataStruct) matrix.get(j).get(i)).targetGroupInfo;
				}
				SubGroupData s = subgroups[i][j], t = subgroups[j][i];
				if (j >= i && (s.value != 0 || t.value != 0)) {
					ChordData c = new ChordData();
					c.source = s.value < t.value ? t : s;
					c.target = s.value < t.value ? s : t;
					if (c.source.datum instanceof MatrixDataStruct) {
						c.originalData = ((MatrixDataStruct) c.source.datum).originalData;
					}
					chordList.add(c);
				}
			}
		}
		groupList = new ArrayEx<GroupData>(groupArray);
		return this;
	}
}
