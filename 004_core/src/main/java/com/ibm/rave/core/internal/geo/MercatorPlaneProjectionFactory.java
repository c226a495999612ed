/*
 * Maps longitude unchanged and latitude to ln tan(π/4 + φ/2), with the inverse 2·atan(eʸ) − π/2.
 * MercatorProjection keeps a clipAuto flag. While the flag is set, each scale or translate call
 * recomputes the clip extent as a square of half-side π·scale around the translate point, and
 * setting an explicit extent clears the flag. The transverse form rewrites center and rotate so
 * that callers see the rotated frame without its extra roll.
 */
package com.ibm.rave.core.internal.geo;

import static com.ibm.rave.core.internal.math.Trigonometry.halfπ;
import static com.ibm.rave.core.internal.math.Trigonometry.π;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geo.InvertiblePointProjector;
import com.ibm.rave.core.geo.InvertibleProjection;
import com.ibm.rave.core.geo.PlaneProjectionFactory;
import com.ibm.rave.core.geo.PointProjector;
import com.ibm.rave.core.geo.Projection;

/**
 * The Mercator projection. Its projections clip to the square of the projected world until a
 * clip extent is set, since the poles lie at infinity.
 */
public final class MercatorPlaneProjectionFactory implements PlaneProjectionFactory {

	public static final MercatorPlaneProjectionFactory INSTANCE = new MercatorPlaneProjectionFactory();

	static final InvertiblePointProjector RAW = new InvertiblePointProjector() {
		public double[] project(double λ, double φ) {
			// y goes to infinity as φ approaches ±π/2, which is why the projection clips
			// automatically.
			return new double[] { λ, Math.log(Math.tan(π / 4 + φ / 2)) };
		}

		public double[] invert(double x, double y) {
			return new double[] { x, 2 * Math.atan(Math.exp(y)) - halfπ };
		}

		public boolean supportInversion() {
			return true;
		}
	};

	private MercatorPlaneProjectionFactory() {
	}

	public InvertibleProjection create() {
		return new MercatorProjection(RAW, false);
	}

	public PointProjector getRaw() {
		return RAW;
	}

	/**
	 * Mercator-like projection with the automatic clip extent. The transverse form swaps the axes:
	 * its center is given as [longitude, latitude] of the rotated frame and its rotation carries an
	 * extra 90° roll that the rotate getter and setter hide.
	 */
	static final class MercatorProjection extends InvertibleProjectionImpl {
		private final boolean transverse;
		private boolean clipAuto;

		MercatorProjection(PointProjector raw, boolean transverse) {
			this.transverse = transverse;
			setPointProjector(raw);
			// Calls super.rotate so that the override below does not add a second 90°; the
			// transverse form therefore skips reset.
			if (transverse) {
				super.rotate(new ArrayEx<Double>(new Double[] { 0d, 0d, 90d }));
			} else {
				reset();
			}
			// Starts in automatic clip mode.
			clipExtent(null);
		}

		@Override
		public Projection scale(Object k) {
			super.scale(k);
			return clipAuto ? clipExtent(null) : this;
		}

		@Override
		public Projection translate(ArrayEx<? extends Object> t) {
			super.translate(t);
			return clipAuto ? clipExtent(null) : this;
		}

		@Override
		public ArrayEx<ArrayEx<Double>> clipExtent() {
			// While the extent is automatic, the getter reports null.
			return clipAuto ? null : super.clipExtent();
		}

		@Override
		public Projection clipExtent(ArrayEx<ArrayEx<Double>> e) {
			// Records the mode inside the test. Example: scale 150 and translate [480, 250] give r
			// ≈ 471.24 and the extent [[8.76, −221.24], [951.24, 721.24]].
			if (clipAuto = e == null) {
				double r = π * scale();
				ArrayEx<Double> t = translate();
				e = new ArrayEx<ArrayEx<Double>>(new ArrayEx<Double>(new Double[] { t.get(0) - r, t.get(1) - r }),
						new ArrayEx<Double>(new Double[] { t.get(0) + r, t.get(1) + r }));
			}
			return super.clipExtent(e);
		}

		@Override
		public ArrayEx<Double> center() {
			ArrayEx<Double> c = super.center();
			// A stored [a, b] reads as [b, −a]; the setter stores [c0, c1] as [−c1, c0], so a
			// round trip returns [c0, c1].
			return transverse ? new ArrayEx<Double>(new Double[] { c.get(1), -c.get(0) }) : c;
		}

		@Override
		public Projection center(ArrayEx<Double> c) {
			return super.center(transverse ? new ArrayEx<Double>(new Double[] { -c.get(1), c.get(0) }) : c);
		}

		@Override
		public ArrayEx<Double> rotate() {
			ArrayEx<Double> r = super.rotate();
			if (transverse) {
				// Removes the hidden 90° roll that the setter adds; the setter treats a missing
				// roll as 0.
				r.set(2, r.get(2) - 90);
			}
			return r;
		}

		@Override
		public Projection rotate(ArrayEx<Double> r) {
			return super.rotate(transverse ? new ArrayEx<Double>(new Double[] { r.get(0), r.get(1),
					(r.length() > 2 ? r.get(2) : 0) + 90 }) : r);
		}
	}
}
