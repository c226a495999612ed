package com.ibm.rave.core.internal.geo;

import com.ibm.rave.core.geo.InvertiblePointProjector;
import com.ibm.rave.core.geo.PointProjector;
import com.ibm.rave.core.geo.PointProjectorFactory;
import com.ibm.rave.core.internal.math.Trigonometry;

/**
 * Builds azimuthal raw projectors from two functions: the radial scale for cosλ·cosφ, and the
 * angle from the centre for a plane radius ρ (used to invert).
 */
final class AzimuthalPointProjectorFactory implements PointProjectorFactory {

	static final AzimuthalPointProjectorFactory INSTANCE = new AzimuthalPointProjectorFactory();

	private AzimuthalPointProjectorFactory() {
	}

	public interface ValueFunction {
		double getValue(double v);
	}

	public PointProjector create(Object... p) {
		final ValueFunction scale = (ValueFunction) p[0], angle = (ValueFunction) p[1];
		return new InvertiblePointProjector() {
			public double[] project(double λ, double φ) {
				double cosφ = Math.cos(φ), k = scale.getValue(Math.cos(λ) * cosφ);
				return new double[] { k * cosφ * Math.sin(λ), k * Math.sin(φ) };
			}

			public double[] invert(double x, double y) {
				double ρ = Math.sqrt(x * x + y * y), c = angle.getValue(ρ), sinc = Math.sin(c);
				return new double[] { Math.atan2(x * sinc, ρ * Math.cos(c)), Trigonometry.asin(ρ != 0 ? y * sinc / ρ : 0) };
			}

			public boolean supportInversion() {
				return true;
			}
		};
	}
}
