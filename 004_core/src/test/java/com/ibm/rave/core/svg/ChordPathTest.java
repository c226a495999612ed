/*
 * Checks that a chord's points print as JavaScript prints a two-number array, so whole numbers
 * carry no ".0".
 */
package com.ibm.rave.core.svg;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.layout.chord.ChordData;
import com.ibm.rave.core.layout.chord.SubGroupData;

public class ChordPathTest {

	@Test
	public void pointsPrintLikeJavaScriptArrays() {
		SubGroupData group = new SubGroupData();
		group.radius = 100;
		// Start and end share one angle, so source and target collapse to a single point on the
		// circle of radius 100.
		group.startAngle = Math.PI / 2;
		group.endAngle = Math.PI / 2;
		ChordData chord = new ChordData();
		chord.source = group;
		chord.target = group;
		String path = Rave.svg.chord().getValue(null, chord, 0, 0);
		// The assertion shows the point at a quarter turn and radius 100 is (100, 0), printed
		// "100,0" rather than "100.0,0.0".
		assertTrue(path, path.startsWith("M100,0A") && path.endsWith(" 0 0,1 100,0Q 0,0 100,0Z"));
	}
}
