package com.ibm.rave.core.internal.geo;

import static com.ibm.rave.core.internal.math.Trigonometry.radians;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.geo.StreamListener;

/**
 * Great-arc length in radians of the lines (and polygon rings, without their closing segment);
 * points add nothing.
 */
public class SphericalLength implements StreamListener {

	private double sum, λ0, sinφ0, cosφ0;
	private boolean inLine, first;

	public double calculateLength(JSONObject g) {
		Stream.INSTANCE.stream(g, this);
		return sum;
	}

	public void point(double λ, double φ, double z) {
		λ *= radians;
		double sinφ = Math.sin(φ *= radians), cosφ = Math.cos(φ);
		if (inLine && !first) {
			double t = Math.abs(λ - λ0), cosΔλ = Math.cos(t), a = cosφ * Math.sin(t),
					b = cosφ0 * sinφ - sinφ0 * cosφ * cosΔλ;
			sum += Math.atan2(Math.sqrt(a * a + b * b), sinφ0 * sinφ + cosφ0 * cosφ * cosΔλ);
		}
		first = false;
		λ0 = λ;
		sinφ0 = sinφ;
		cosφ0 = cosφ;
	}

	public void lineStart() {
		inLine = first = true;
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
