/*
 * Builds projection factories, each holding one raw point projector and creating new projections
 * from it through ProjectionMutatorImpl. The azimuthal factories give
 * AzimuthalPointProjectorFactory two functions: one maps cosλ·cosφ to a scale, the other maps a
 * radial distance ρ back to an angle. Equirectangular and Winkel tripel supply their own project
 * and invert.
 */
package com.ibm.rave.core.internal.geo;

import com.ibm.rave.core.geo.InvertiblePointProjector;
import com.ibm.rave.core.geo.InvertibleProjection;
import com.ibm.rave.core.geo.PlaneProjectionFactory;
import com.ibm.rave.core.geo.PointProjector;
import com.ibm.rave.core.internal.math.Trigonometry;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public final class PlaneProjectionFactoryImpl implements PlaneProjectionFactory {

	private final PointProjector raw;

	private PlaneProjectionFactoryImpl(PointProjector projector) {
		raw = projector;
	}

	public final InvertibleProjection create() {
		// Each call builds a new projection around the same raw projector.
		InvertibleProjectionImpl i = new InvertibleProjectionImpl();
		ProjectionMutatorImpl.internalMutate(i, raw);
		return i;
	}

	public final PointProjector getRaw() {
		return raw;
	}

	public static PlaneProjectionFactory newAzimuthalEqualAreaProjectionFactory() {
		InvertiblePointProjector azimuthalEqualAreaRaw = (InvertiblePointProjector) AzimuthalPointProjectorFactory.INSTANCE
				.create(new AzimuthalPointProjectorFactory.ValueFunction() {
					public double getValue(double cosλcosφ) {
						// At the centre cosλcosφ = 1 and the scale is 1; it grows to √2 at 90°
						// away and is infinite at the antipode.
						return Math.sqrt(2 / (1 + cosλcosφ));
					}
				}, new AzimuthalPointProjectorFactory.ValueFunction() {
					public double getValue(double ρ) {
						// Inverse of the scale above: ρ = 2 gives 2·asin(1) = π.
						return 2 * Math.asin(ρ / 2);
					}
				});
		return new PlaneProjectionFactoryImpl(azimuthalEqualAreaRaw);
	}

	public static PlaneProjectionFactory newAzimuthalEquidistantProjectionFactory() {
		InvertiblePointProjector azimuthalEquidistantRaw = (InvertiblePointProjector) AzimuthalPointProjectorFactory.INSTANCE
				.create(new AzimuthalPointProjectorFactory.ValueFunction() {
					public double getValue(double cosλcosφ) {
						// c is the angular distance from the centre; c/sin(c) is 0/0 at c = 0, and
						// the toBoolean test decides between that ratio and c itself.
						double c = Math.acos(cosλcosφ);
						return ObjectConverter.toBoolean(c) ? c / Math.sin(c) : c;
					}
				}, new AzimuthalPointProjectorFactory.ValueFunction() {
					public double getValue(double ρ) {
						return ρ;
					}
				});
		return new PlaneProjectionFactoryImpl(azimuthalEquidistantRaw);
	}

	public static PlaneProjectionFactory newEquirectangularProjectionFactory() {
		InvertiblePointProjector equirectangularRaw = new InvertiblePointProjector() {

			public double[] invert(double x, double y) {
				// Identity both ways: (0.5, 0.2) projects and inverts to (0.5, 0.2).
				return new double[] { x, y };
			}

			public double[] project(double λ, double φ) {
				return new double[] { λ, φ };
			}

			public boolean supportInversion() {
				return true;
			}
		};
		return new PlaneProjectionFactoryImpl(equirectangularRaw);
	}

	public static PlaneProjectionFactory newGnomonicProjectionFactory() {
		InvertiblePointProjector gnomonicRaw = (InvertiblePointProjector) AzimuthalPointProjectorFactory.INSTANCE
				.create(new AzimuthalPointProjectorFactory.ValueFunction() {
					public double getValue(double cosλcosφ) {
						// The scale is infinite 90° from the centre, where the cosine is zero.
						return 1 / cosλcosφ;
					}
				}, new AzimuthalPointProjectorFactory.ValueFunction() {
					public double getValue(double ρ) {
						return Math.atan(ρ);
					}
				});
		return new PlaneProjectionFactoryImpl(gnomonicRaw);
	}

	public static PlaneProjectionFactory newOrthographicProjectionFactory() {
		InvertiblePointProjector orthographicRaw = (InvertiblePointProjector) AzimuthalPointProjectorFactory.INSTANCE
				.create(new AzimuthalPointProjectorFactory.ValueFunction() {
					public double getValue(double cosλcosφ) {
						// Constant scale; asin in the inverse gives NaN for ρ above 1.
						return 1;
					}
				}, new AzimuthalPointProjectorFactory.ValueFunction() {
					public double getValue(double ρ) {
						return Math.asin(ρ);
					}
				});
		return new PlaneProjectionFactoryImpl(orthographicRaw);
	}

	public static PlaneProjectionFactory newStereographicProjectionFactory() {
		InvertiblePointProjector stereographicRaw = (InvertiblePointProjector) AzimuthalPointProjectorFactory.INSTANCE
				.create(new AzimuthalPointProjectorFactory.ValueFunction() {
					public double getValue(double cosλcosφ) {
						// Half the scale at the centre: 1/(1 + 1) = 0.5.
						return 1 / (1 + cosλcosφ);
					}
				}, new AzimuthalPointProjectorFactory.ValueFunction() {
					public double getValue(double ρ) {
						return 2 * Math.atan(ρ);
					}
				});
		return new PlaneProjectionFactoryImpl(stereographicRaw);
	}

	public static PlaneProjectionFactory newWinkelTripelProjectionFactory() {
		InvertiblePointProjector winkelTripelRaw = new InvertiblePointProjector() {

			// Newton iteration on the forward projection, at most 25 steps.
			public double[] invert(double x, double y) {
				double λ, φ, δφ, δλ, cosφ, sinφ, sin_2φ, cos2φ, sin2φ, sinλ, cosλ_2, sinλ_2, sin2λ_2, C, E, F, fx, fy, δxδλ, δxδφ, δyδλ, δyδφ, k;
				int i = 25;
				φ = y;
				λ = x;
				do {
					cosφ = Math.cos(φ);
					sinφ = Math.sin(φ);
					sin_2φ = Math.sin(2 * φ);
					sin2φ = sinφ * sinφ;
					cos2φ = cosφ * cosφ;
					sinλ = Math.sin(λ);
					cosλ_2 = Math.cos(λ / 2);
					sinλ_2 = Math.sin(λ / 2);
					sin2λ_2 = sinλ_2 * sinλ_2;
					// C is sin²α for α = acos(cosφ·cos(λ/2)), so √F·α equals the α/sin α factor of
					// the forward projection.
					C = 1 - cos2φ * cosλ_2 * cosλ_2;

					// C is zero where cosφ·cos(λ/2) = ±1, such as at λ = φ = 0; zeroing E and F
					// avoids dividing by it.
					if (C != 0) {
						F = 1 / C;
						E = Math.sqrt(F) * Trigonometry.acos(cosφ * cosλ_2);
					} else {
						E = 0;
						F = 0;
					}

					// Residuals: the forward projection of the current guess minus the target
					// point.
					fx = 0.5 * (2 * E * cosφ * sinλ_2 + λ / (Math.PI / 2)) - x;
					fy = 0.5 * (φ + E * sinφ) - y;

					δxδλ = 0.5 * F * (cos2φ * sin2λ_2 + E * cosφ * cosλ_2 * sin2φ) + 1 / Math.PI;
					δxδφ = F * (sinλ * sin_2φ / 4 - E * sinφ * sinλ_2);
					δyδλ = 0.125 * F * (sin_2φ * sinλ_2 - E * sinφ * cos2φ * sinλ);
					δyδφ = 0.5 * F * (sin2φ * cosλ_2 + E * sin2λ_2 * cosφ) + 0.5;

					// k is the negated Jacobian determinant, and its sign is folded into the two
					// numerators, so δλ and δφ solve J·δ = f by Cramer's rule.
					k = δxδφ * δyδλ - δyδφ * δxδλ;
					δλ = (fy * δxδφ - fx * δyδφ) / k;
					δφ = (fx * δyδλ - fy * δxδλ) / k;
					λ = λ - δλ;
					φ = φ - δφ;
				} while ((Math.abs(δλ) > 1e-6 || Math.abs(δφ) > 1e-6) && --i > 0);
				return new double[] { λ, φ };
			}

			public double[] project(double λ, double φ) {
				double a, b, c, λ2;
				λ2 = λ / 2;
				a = Math.cos(φ);
				c = a * Math.cos(λ2);
				c = Trigonometry.acos(c);
				c = Trigonometry.sinci(c);
				// a and b are multiplied by sin(λ/2) and sin φ, so at λ = φ = 0 both vanish and
				// the result is (0, 0).
				a = 2 * a * Math.sin(λ2) * c;
				b = Math.sin(φ) * c;
				// Averages the equirectangular term (λ scaled by 2/π, φ) with a and b.
				return new double[] { (λ / (Math.PI / 2) + a) / 2, (φ + b) / 2 };
			}

			public boolean supportInversion() {
				return true;
			}
		};
		return new PlaneProjectionFactoryImpl(winkelTripelRaw);
	}
}
