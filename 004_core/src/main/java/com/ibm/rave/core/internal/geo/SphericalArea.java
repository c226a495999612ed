package com.ibm.rave.core.internal.geo;

import static com.ibm.rave.core.internal.math.Trigonometry.radians;
import static com.ibm.rave.core.internal.math.Trigonometry.π;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.geo.StreamListener;
import com.ibm.rave.core.internal.math.Adder;

/**
 * Spherical area in steradians: the sphere is 4π, each polygon adds its spherical excess, and
 * points and lines add nothing.
 */
public class SphericalArea {

	public double calculateArea(JSONObject g) {
		AreaStream area = new AreaStream();
		Stream.INSTANCE.stream(g, area);
		return area.sum;
	}

	/**
	 * Sums the signed area of the rings of each polygon (ringSum, reset per polygon) into sum. A
	 * polygon whose rings sum below zero is taken as the sphere less its hole.
	 */
	static final class AreaStream implements StreamListener {
		final Adder ringSum = new Adder();
		double sum;
		private boolean inPolygon, inRing, first;
		private double λ00, φ00, λ0, cosφ0, sinφ0;

		public void point(double λ, double φ, double z) {
			if (inRing && first) {
				first = false;
				λ0 = (λ00 = λ) * radians;
				φ = (φ00 = φ) * radians / 2 + π / 4;
				cosφ0 = Math.cos(φ);
				sinφ0 = Math.sin(φ);
			} else if (inRing) {
				λ *= radians;
				φ = φ * radians / 2 + π / 4;
				double dλ = λ - λ0, sdλ = dλ >= 0 ? 1 : -1, adλ = sdλ * dλ, cosφ = Math.cos(φ),
						sinφ = Math.sin(φ), k = sinφ0 * sinφ;
				ringSum.add(Math.atan2(k * sdλ * Math.sin(adλ), cosφ0 * cosφ + k * Math.cos(adλ)));
				λ0 = λ;
				cosφ0 = cosφ;
				sinφ0 = sinφ;
			}
		}

		public void lineStart() {
			inRing = first = inPolygon;
		}

		public void lineEnd() {
			if (inRing && !first) {
				point(λ00, φ00, Double.NaN);
			}
			inRing = false;
		}

		public void polygonStart() {
			ringSum.reset();
			inPolygon = true;
		}

		public void polygonEnd() {
			inPolygon = false;
			double a = 2 * ringSum.valueOf();
			sum += a < 0 ? 4 * π + a : a;
		}

		public void sphere() {
			sum += 4 * π;
		}
	}
}
