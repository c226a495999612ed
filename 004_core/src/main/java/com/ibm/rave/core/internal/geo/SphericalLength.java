package com.ibm.rave.core.internal.geo;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.geo.StreamListener;

/**
 * Great-arc length in radians of the lines (and polygon rings, without their closing segment);
 * points add nothing.
 */
public class SphericalLength implements StreamListener {

	private double sum;
	// The previous point of the current line; null at its start.
	private double[] p0;
	private boolean inLine;

	public double calculateLength(JSONObject g) {
		Stream.INSTANCE.stream(g, this);
		return sum;
	}

	public void point(double λ, double φ, double z) {
		double[] p = { λ, φ };
		if (inLine && p0 != null) {
			sum += SphericalUtil.calculateDistance(p0, p);
		}
		p0 = p;
	}

	public void lineStart() {
		inLine = true;
		p0 = null;
	}

	public void lineEnd() {
		inLine = false;
	}

	public void polygonStart() {
	}

	public void polygonEnd() {
	}

	public void sphere() {
	}
}
