/*
 * Builds equidistant, conformal and equal-area conic projections from two standard parallels. Each
 * static factory wraps a lambda that takes the parallels in radians, computes the cone constant n
 * and the apex offset ρ0, and returns a ConicRaw whose project and invert share the cone formulas.
 * create returns a Conic that starts at parallels 0 and π/3. Each parallels change runs the lambda
 * again and swaps the new raw projector in through ProjectionMutatorImpl.internalMutate. Cones
 * that flatten into cylinders fall back to plane projectors.
 */
package com.ibm.rave.core.internal.geo;

import static com.ibm.rave.core.internal.math.Trigonometry.degrees;
import static com.ibm.rave.core.internal.math.Trigonometry.halfπ;
import static com.ibm.rave.core.internal.math.Trigonometry.radians;
import static com.ibm.rave.core.internal.math.Trigonometry.ε;
import static com.ibm.rave.core.internal.math.Trigonometry.π;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geo.ConicProjection;
import com.ibm.rave.core.geo.ConicProjectionFactory;
import com.ibm.rave.core.geo.InvertiblePointProjector;
import com.ibm.rave.core.geo.PointProjectorFactory;
import com.ibm.rave.core.internal.math.Trigonometry;

/**
 * Conic projections (equidistant, conformal and equal-area). The raw factory takes the two
 * standard parallels φ0, φ1 in radians; projections default to parallels [0, 60] degrees.
 */
public final class ConicProjectionFactoryImpl implements ConicProjectionFactory {

	private final PointProjectorFactory raw;

	private ConicProjectionFactoryImpl(PointProjectorFactory raw) {
		this.raw = raw;
	}

	public ConicProjection create() {
		return new Conic(raw);
	}

	public PointProjectorFactory getRaw() {
		return raw;
	}

	/** x = ρ(φ)·sin(nλ), y = ρ0 − ρ(φ)·cos(nλ), with ρ and its inverse given per family. */
	private abstract static class ConicRaw implements InvertiblePointProjector {
		/**
		 * In all three families ρ0 equals ρ(0), so the point at longitude 0 on the equator
		 * projects to the origin; for example, the conformal ρ(0) is F / t(0)^n = F / 1 = F.
		 */
		final double n, ρ0;

		ConicRaw(double n, double ρ0) {
			this.n = n;
			this.ρ0 = ρ0;
		}

		abstract double ρ(double φ);

		// Latitude at plane radius ρ (signed like n).
		abstract double φ(double ρ);

		public double[] project(double λ, double φ) {
			double ρ = ρ(φ);
			return new double[] { ρ * Math.sin(n * λ), ρ0 - ρ * Math.cos(n * λ) };
		}

		public double[] invert(double x, double y) {
			double ρ0_y = ρ0 - y;
			// ρ0 − y gives the vertical distance from the apex, and atan2 divided by n recovers λ;
			// the radius gets the sign of n because ρ values are negative for a cone with negative
			// n.
			return new double[] { Math.atan2(x, ρ0_y) / n, φ(Trigonometry.sgn(n) * Math.sqrt(x * x + ρ0_y * ρ0_y)) };
		}

		public boolean supportInversion() {
			return true;
		}
	}

	/**
	 * Only the first two entries are read; fewer than two entries, or entries that are not
	 * Numbers, throw.
	 */
	private static double[] parallels(Object[] p) {
		return new double[] { ((Number) p[0]).doubleValue(), ((Number) p[1]).doubleValue() };
	}

	public static ConicProjectionFactory newConicEquidistantProjectionFactory() {
		return new ConicProjectionFactoryImpl(p -> {
			// With equal parallels, sin φ0 is used in place of the 0/0 quotient. Example for
			// parallels 0 and π/3: n = (1 − 0.5) / (π/3) ≈ 0.477 and G = 1/0.477 + 0 ≈ 2.094.
			double φ0 = parallels(p)[0], φ1 = parallels(p)[1], cosφ0 = Math.cos(φ0),
					n = φ0 == φ1 ? Math.sin(φ0) : (cosφ0 - Math.cos(φ1)) / (φ1 - φ0), G = cosφ0 / n + φ0;
			// A near-zero n, such as for parallels symmetric about the equator (equal cosines),
			// means there is no cone, so the equirectangular raw projector is used.
			if (Math.abs(n) < ε) {
				return PlaneProjectionFactoryImpl.newEquirectangularProjectionFactory().getRaw();
			}
			return new ConicRaw(n, G) {
				double ρ(double φ) {
					return G - φ;
				}

				double φ(double ρ) {
					return G - ρ;
				}
			};
		});
	}

	public static ConicProjectionFactory newConicConformalProjectionFactory() {
		return new ConicProjectionFactoryImpl(p -> {
			// For parallels −φ1 and φ1 the numerator is ln 1 = 0, so n is exactly 0.
			double φ0 = parallels(p)[0], φ1 = parallels(p)[1], cosφ0 = Math.cos(φ0),
					n = φ0 == φ1 ? Math.sin(φ0) : Math.log(cosφ0 / Math.cos(φ1)) / Math.log(t(φ1) / t(φ0)),
					F = cosφ0 * Math.pow(t(φ0), n) / n;
			// Only an exact zero falls back to Mercator; F divides by n.
			if (n == 0) {
				return MercatorPlaneProjectionFactory.RAW;
			}
			return new ConicRaw(n, F) {
				double ρ(double φ) {
					// Keeps the pole the cone points away from off infinity.
					φ = F > 0 ? Math.max(φ, -halfπ + ε) : Math.min(φ, halfπ - ε);
					return F / Math.pow(t(φ), n);
				}

				double φ(double ρ) {
					// Solves ρ = F / t(φ)^n for t, then inverts t = tan(π/4 + φ/2).
					return 2 * Math.atan(Math.pow(F / ρ, 1 / n)) - halfπ;
				}
			};
		});
	}

	/**
	 * Goes to 0 at φ = −π/2 and to infinity at φ = π/2.
	 */
	private static double t(double φ) {
		return Math.tan(π / 4 + φ / 2);
	}

	public static ConicProjectionFactory newConicEqualAreaProjectionFactory() {
		return new ConicProjectionFactoryImpl(p -> {
			// C works out to cos²φ0 + 2n·sinφ0. For parallels 0 and π/3: n ≈ 0.433, C = 1, and ρ0
			// = 1/0.433 ≈ 2.309.
			double φ0 = parallels(p)[0], φ1 = parallels(p)[1], sinφ0 = Math.sin(φ0),
					n = (sinφ0 + Math.sin(φ1)) / 2, C = 1 + sinφ0 * (2 * n - sinφ0);
			return new ConicRaw(n, Math.sqrt(C) / n) {
				double ρ(double φ) {
					return Math.sqrt(C - 2 * n * Math.sin(φ)) / n;
				}

				double φ(double ρ) {
					// Inverts ρ²n² = C − 2n·sinφ for sinφ.
					return Trigonometry.asin((C - ρ * ρ * n * n) / (2 * n));
				}
			};
		});
	}

	/** A conic projection whose parallels setter rebuilds its raw projector. */
	private static final class Conic extends InvertibleProjectionImpl implements ConicProjection {
		private final PointProjectorFactory raw;
		/**
		 * Held in radians; the defaults are 0° and 60°.
		 */
		private double φ0 = 0, φ1 = π / 3;

		Conic(PointProjectorFactory raw) {
			this.raw = raw;
			// Builds the raw projector right away, so the projection works before any parallels
			// call.
			ProjectionMutatorImpl.internalMutate(this, raw.create(φ0, φ1));
		}

		public ArrayEx<Double> parallels() {
			// Converts the stored radians back to degrees into a new array on each call.
			return new ArrayEx<Double>(new Double[] { φ0 * degrees, φ1 * degrees });
		}

		public ConicProjection parallels(ArrayEx<Double> p) {
			φ0 = p.get(0) * radians;
			φ1 = p.get(1) * radians;
			// Both parallels change before the rebuild, and internalMutate also resets the
			// projection's cached state.
			ProjectionMutatorImpl.internalMutate(this, raw.create(φ0, φ1));
			return this;
		}
	}
}
