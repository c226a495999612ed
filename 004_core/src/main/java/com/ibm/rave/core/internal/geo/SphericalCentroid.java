/*
 * Computes a spherical centroid by listening to a GeoJSON stream and summing unit vectors. It
 * keeps a running mean of all point vectors (X0…), arc-weighted segment midpoints (X1…), and for
 * polygon edges, cross products scaled by arc angle (X2…). calculateCentroid resets the sums and
 * streams the geometry. It then uses the first of the polygon, line or point sums that is not
 * negligible and converts its direction to degrees.
 */
package com.ibm.rave.core.internal.geo;

import static com.ibm.rave.core.internal.math.Trigonometry.degrees;
import static com.ibm.rave.core.internal.math.Trigonometry.radians;
import static com.ibm.rave.core.internal.math.Trigonometry.ε;
import static com.ibm.rave.core.internal.math.Trigonometry.ε2;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.geo.StreamListener;
import com.ibm.rave.core.internal.math.Trigonometry;

/**
 * Spherical centroid [longitude, latitude] in degrees: area-weighted for polygons, else
 * length-weighted for lines, else the mean of the points; [NaN, NaN] when there is none.
 */
public class SphericalCentroid implements StreamListener {

	// Sums for points (0), lines (1) and polygons (2).
	private double W0, W1, X0, Y0, Z0, X1, Y1, Z1, X2, Y2, Z2;
	/**
	 * The previous point's unit vector, and the current line's first point.
	 */
	private double x0, y0, z0, λ00, φ00;
	private boolean inLine, first, inPolygon;

	public double[] calculateCentroid(JSONObject g) {
		W0 = W1 = X0 = Y0 = Z0 = X1 = Y1 = Z1 = X2 = Y2 = Z2 = 0;
		Stream.INSTANCE.stream(g, this);
		double x = X2, y = Y2, z = Z2, m = x * x + y * y + z * z;
		// When the polygon sum's squared length is below ε2, as happens with no polygons, it falls
		// back to lines; when the total line arc is below ε, it falls back to points.
		if (m < ε2) {
			x = X1;
			y = Y1;
			z = Z1;
			if (W1 < ε) {
				x = X0;
				y = Y0;
				z = Z0;
			}
			m = x * x + y * y + z * z;
			if (m < ε2) {
				return new double[] { Double.NaN, Double.NaN };
			}
		}
		return new double[] { Math.atan2(y, x) * degrees, Trigonometry.asin(z / Math.sqrt(m)) * degrees };
	}

	private void pointCartesian(double x, double y, double z) {
		++W0;
		// Incremental mean: x values 1 then 0 give X0 = 1, then 0.5.
		X0 += (x - X0) / W0;
		Y0 += (y - Y0) / W0;
		Z0 += (z - Z0) / W0;
	}

	public void point(double λ, double φ, double ignored) {
		double[] p = SphericalUtil.cartesian(λ * radians, φ * radians);
		if (inLine && !first) {
			// c is the cross product of the previous and current vectors; its length m is the
			// sine, and u the cosine, of the arc w between them.
			double x = p[0], y = p[1], z = p[2], cx = y0 * z - z0 * y, cy = z0 * x - x0 * z,
					cz = x0 * y - y0 * x, m = Math.sqrt(cx * cx + cy * cy + cz * cz),
					u = x0 * x + y0 * y + z0 * z, w = Math.atan2(m, u);
			if (inPolygon && m != 0) {
				// Each polygon edge adds its normal, scaled by minus the arc angle over its sine.
				double v = -Trigonometry.acos(u) / m;
				X2 += v * cx;
				Y2 += v * cy;
				Z2 += v * cz;
			}
			W1 += w;
			X1 += w * (x0 + x);
			Y1 += w * (y0 + y);
			Z1 += w * (z0 + z);
		} else if (inLine) {
			first = false;
			λ00 = λ;
			φ00 = φ;
		}
		// Every vertex, including line and ring points and the ring-closing revisit, also counts
		// toward the point mean.
		pointCartesian(x0 = p[0], y0 = p[1], z0 = p[2]);
	}

	public void lineStart() {
		inLine = first = true;
	}

	public void lineEnd() {
		if (inPolygon && !first) {
			// Revisits the ring's first point to add the closing edge.
			point(λ00, φ00, Double.NaN);
		}
		inLine = false;
	}

	public void polygonStart() {
		inPolygon = true;
	}

	public void polygonEnd() {
		inPolygon = false;
	}

	public void sphere() {
	}
}
