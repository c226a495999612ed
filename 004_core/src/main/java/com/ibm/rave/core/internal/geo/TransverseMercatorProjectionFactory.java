/*
 * Supplies the transverse Mercator projection as a shared singleton: RAW maps radian [λ, φ] to
 * plane coordinates and back, and create wraps RAW in a Mercator projection object.
 */
package com.ibm.rave.core.internal.geo;

import static com.ibm.rave.core.internal.math.Trigonometry.halfπ;
import static com.ibm.rave.core.internal.math.Trigonometry.π;

import com.ibm.rave.core.geo.InvertiblePointProjector;
import com.ibm.rave.core.geo.InvertibleProjection;
import com.ibm.rave.core.geo.PlaneProjectionFactory;
import com.ibm.rave.core.geo.PointProjector;

/**
 * The transverse Mercator projection: Mercator turned a quarter so that its cylinder touches a
 * meridian.
 */
public final class TransverseMercatorProjectionFactory implements PlaneProjectionFactory {

	public static final TransverseMercatorProjectionFactory INSTANCE = new TransverseMercatorProjectionFactory();

	private static final InvertiblePointProjector RAW = new InvertiblePointProjector() {
		public double[] project(double λ, double φ) {
			// Swaps the axes of the Mercator formula: x is Mercator's y of φ, and y is −λ, so (λ,
			// 0) maps to (0, −λ).
			return new double[] { Math.log(Math.tan(π / 4 + φ / 2)), -λ };
		}

		public double[] invert(double x, double y) {
			// Undoes project: 2·atan(eˣ) − π/2 recovers φ, and −y recovers λ.
			return new double[] { -y, 2 * Math.atan(Math.exp(x)) - halfπ };
		}

		public boolean supportInversion() {
			return true;
		}
	};

	private TransverseMercatorProjectionFactory() {
	}

	public InvertibleProjection create() {
		// Each call builds a new projection around the shared RAW.
		return new MercatorPlaneProjectionFactory.MercatorProjection(RAW, true);
	}

	public PointProjector getRaw() {
		return RAW;
	}
}
