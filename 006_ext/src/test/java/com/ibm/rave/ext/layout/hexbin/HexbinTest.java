/*
 * Checks Hexbin with radius 10: the grouping of points, the bin centres, the bin order, and the
 * hexagon path. The second test swaps the accessors and feeds points lying between two rows.
 */
package com.ibm.rave.ext.layout.hexbin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.ext.layout.RaveLayout;

import java.util.Arrays;

import org.junit.Test;

public class HexbinTest {

	/**
	 * Column spacing for radius 10, r√3 ≈ 17.32; rows lie 1.5 × 10 = 15 apart.
	 */
	private static final double DX = 10 * Math.sqrt(3);

	@Test
	public void binsPointsIntoHexagonsWithCentresAndDrawsTheHexagon() {
		RaveLayout.init();
		Hexbin hexbin = ((Hexbin) Rave.layout.extension("hexbin")).radius(10);
		// Point d: y 15 / 15 gives row 1, which is odd, so x (DX/2)/DX − 0.5 = 0 gives column 0,
		// and the centre is (0 + 0.5) × DX = DX/2.
		double[] a = { 0, 0 }, b = { 1, 1 }, c = { DX, 0 }, d = { DX / 2, 15 };
		ArrayEx<Hexbin.Bin> bins = hexbin.bin(Arrays.asList(a, c, b, d));
		assertEquals(3, bins.size());
		assertBin(bins.get(0), 0, 0, a, b);
		assertBin(bins.get(1), DX, 0, c);
		// odd rows are shifted by half a hexagon
		assertBin(bins.get(2), DX / 2, 15, d);

		String path = hexbin.hexagon();
		// The first corner, at angle 0, is (sin 0, −cos 0) × 10 = (0, −10).
		assertTrue(path, path.startsWith("m0.0,-10.0l") && path.endsWith("z"));
		String[] moves = path.substring(1, path.length() - 1).split("l");
		assertEquals(6, moves.length);
		double x = 0, y = 0;
		for (String move : moves) {
			String[] xy = move.split(",");
			x += Double.parseDouble(xy[0]);
			y += Double.parseDouble(xy[1]);
			// The running sums of the relative moves are the corners, each 10 from the centre.
			assertEquals(10, Math.hypot(x, y), 1e-9);
		}
	}

	@Test
	public void pointsBetweenRowsGoToTheNearestCentre() {
		Hexbin hexbin = new Hexbin().radius(10).x(p -> ((double[]) p)[1]).y(p -> ((double[]) p)[0]);
		// y 9 rounds to row 1, but (0, 9) and (1, 9) lie in the hexagon at (0, 0) and (8, 9) in the one at (DX/2, 15)
		double[] p = { 9, 0 }, q = { 9, 8 }, s = { 9, 1 };
		// For p (x 0, y 9): row j = round(0.6) = 1, fx = −0.5, i = 0. The squared distance to that
		// centre is 0.25 × 300 + 0.16 × 225 = 111, against 0 + 0.36 × 225 = 81 for row 0, so p
		// moves to bin (0, 0).
		ArrayEx<Hexbin.Bin> bins = hexbin.bin(Arrays.asList(p, q, s));
		assertEquals(2, bins.size());
		assertBin(bins.get(0), 0, 0, p, s);
		assertBin(bins.get(1), DX / 2, 15, q);
	}

	private static void assertBin(Hexbin.Bin bin, double x, double y, Object... points) {
		assertEquals(x, bin.x, 1e-9);
		assertEquals(y, bin.y, 1e-9);
		assertEquals(Arrays.asList(points), bin);
	}
}
