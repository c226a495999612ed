package com.ibm.rave.core.internal.geo;

import static com.ibm.rave.core.internal.math.Trigonometry.degrees;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geo.InvertiblePointProjector;
import com.ibm.rave.core.geo.InvertibleProjection;

/**
 * A projection whose raw projector can be inverted: invert maps a screen point back to
 * [longitude, latitude] in degrees.
 */
class InvertibleProjectionImpl extends ProjectionImpl implements InvertibleProjection {

	InvertibleProjectionImpl() {
	}

	@Override
	public boolean supportInversion() {
		return true;
	}

	public ArrayEx<Double> invert(ArrayEx<Double> xy) {
		double[] p = ((InvertiblePointProjector) projectRotate).invert((xy.get(0) - δx) / k, (δy - xy.get(1)) / k);
		return p == null ? null : new ArrayEx<Double>(new Double[] { p[0] * degrees, p[1] * degrees });
	}
}
