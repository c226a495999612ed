/*
 * Builds spherical rotations as InvertiblePointProjectors that work in radians. rotation chooses a
 * longitude shift, a combined φ/γ tilt, or both composed, leaving out any part whose angles are
 * zero. compose chains two projectors and inverts them in reverse order. newRotator wraps the
 * result so that points and angles are taken and returned in degrees.
 */
package com.ibm.rave.core.internal.geo;

import static com.ibm.rave.core.internal.math.Trigonometry.degrees;
import static com.ibm.rave.core.internal.math.Trigonometry.radians;
import static com.ibm.rave.core.internal.math.Trigonometry.π;
import static com.ibm.rave.core.internal.math.Trigonometry.τ;

import com.ibm.rave.core.geo.InvertiblePointProjector;
import com.ibm.rave.core.geo.PointProjector;
import com.ibm.rave.core.geo.SphericalRotator;
import com.ibm.rave.core.internal.math.Trigonometry;

/**
 * Rotations of the sphere: by δλ about the polar axis, then by δφ and δγ (all in radians). Results
 * keep longitudes within [-π, π].
 */
public final class SphericalRotation {

	private SphericalRotation() {
	}

	public static InvertiblePointProjector rotation(double δλ, double δφ, double δγ) {
		// When δφ and δγ are both zero, the trigonometric tilt is skipped entirely.
		boolean φγ = δφ != 0 || δγ != 0;
		if (δλ != 0) {
			InvertiblePointProjector λ = rotationλ(δλ);
			return φγ ? (InvertiblePointProjector) compose(λ, rotationφγ(δφ, δγ)) : λ;
		}
		// With every angle zero this still returns a rotation, one that wraps longitudes into [-π,
		// π].
		return φγ ? rotationφγ(δφ, δγ) : rotationλ(0);
	}

	/**
	 * Returns b applied after a; the result can be inverted when both parts can.
	 */
	public static PointProjector compose(final InvertiblePointProjector a, final PointProjector b) {
		return new InvertiblePointProjector() {
			public double[] project(double x, double y) {
				// project runs a first; invert undoes b and then a.
				double[] p = a.project(x, y);
				return b.project(p[0], p[1]);
			}

			public double[] invert(double x, double y) {
				// b is cast to InvertiblePointProjector for inversion, and a null from its inverse
				// is passed through.
				double[] p = ((InvertiblePointProjector) b).invert(x, y);
				return p == null ? null : a.invert(p[0], p[1]);
			}

			public boolean supportInversion() {
				return a.supportInversion() && b.supportInversion();
			}
		};
	}

	/**
	 * Rotation for Rave.geo.rotation: angles [λ, φ, γ] and points in degrees.
	 */
	public static SphericalRotator newRotator(double[] r) {
		// λ is reduced modulo 360 first, so [370, 0] rotates by 10°; the third angle defaults to 0
		// when absent.
		final InvertiblePointProjector rotate = rotation(r[0] % 360 * radians, r[1] * radians,
				r.length > 2 ? r[2] * radians : 0);
		return new SphericalRotator() {
			public double[] rotate(double[] p) {
				return toDegrees(rotate.project(p[0] * radians, p[1] * radians));
			}

			public double[] invert(double[] p) {
				return toDegrees(rotate.invert(p[0] * radians, p[1] * radians));
			}
		};
	}

	private static double[] toDegrees(double[] p) {
		// Converts in place, reusing the array the projector returned.
		p[0] *= degrees;
		p[1] *= degrees;
		return p;
	}

	private static InvertiblePointProjector rotationλ(final double δλ) {
		return new InvertiblePointProjector() {
			public double[] project(double λ, double φ) {
				return turn(λ + δλ, φ);
			}

			public double[] invert(double λ, double φ) {
				return turn(λ - δλ, φ);
			}

			public boolean supportInversion() {
				return true;
			}
		};
	}

	private static double[] turn(double λ, double φ) {
		// Wraps by at most one turn: λ = 3.5 becomes about −2.78, but inputs more than 2π out of
		// range stay out of range.
		return new double[] { λ > π ? λ - τ : λ < -π ? λ + τ : λ, φ };
	}

	private static InvertiblePointProjector rotationφγ(double δφ, double δγ) {
		final double cosδφ = Math.cos(δφ), sinδφ = Math.sin(δφ), cosδγ = Math.cos(δγ), sinδγ = Math.sin(δγ);
		return new InvertiblePointProjector() {
			public double[] project(double λ, double φ) {
				// Converts to Cartesian, rotates about the y axis by δφ, then about the x axis by
				// δγ, and converts back.
				double cosφ = Math.cos(φ), x = Math.cos(λ) * cosφ, y = Math.sin(λ) * cosφ, z = Math.sin(φ),
						k = z * cosδφ + x * sinδφ;
				return new double[] { Math.atan2(y * cosδγ - k * sinδγ, x * cosδφ - z * sinδφ),
						Trigonometry.asin(k * cosδγ + y * sinδγ) };
			}

			public double[] invert(double λ, double φ) {
				double cosφ = Math.cos(φ), x = Math.cos(λ) * cosφ, y = Math.sin(λ) * cosφ, z = Math.sin(φ),
						k = z * cosδγ - y * sinδγ;
				return new double[] { Math.atan2(y * cosδγ + z * sinδγ, x * cosδφ + k * sinδφ),
						Trigonometry.asin(k * cosδφ - x * sinδφ) };
			}

			public boolean supportInversion() {
				return true;
			}
		};
	}
}
