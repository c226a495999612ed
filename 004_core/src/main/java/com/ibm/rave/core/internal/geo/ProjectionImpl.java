/*
 * Keeps a map projection's translate, scale, centre, rotation, clip and precision settings and
 * turns them into point and stream transforms. reset recomputes the rotator, the rotated projector
 * and the offsets δx, δy after rotation, centre, translate or scale changes, and invalidates the
 * cached stream listener. stream chains degree conversion, pre-clipping with the rotator,
 * resampling to screen units, optional extent clipping and the caller's listener.
 * setPointProjector followed by reset must run before project or stream, because projectRotate and
 * rotator start null.
 */
package com.ibm.rave.core.internal.geo;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geo.InvertiblePointProjector;
import com.ibm.rave.core.geo.PointProjector;
import com.ibm.rave.core.geo.PointProjectorFactory;
import com.ibm.rave.core.geo.Projection;
import com.ibm.rave.core.geo.StreamListener;
import com.ibm.rave.core.geo.TransformStreamListener;
import com.ibm.rave.core.geo.TransformStreamListenerFactory;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

/**
 * Projection is a wrapper around project that extends an arbitrary point projection's raw ->
 * projection and point methods to taken and return points as [longitude, latitude] in degrees.
 */
public class ProjectionImpl implements Projection {

	// Degrees to radians factor.
	private static final double radians = 0.017453292519943295;

	// Radians to degrees factor.
	private static final double degrees = 57.29577951308232;

	private double x = 480, y = 250;

	// radians
	private double λ = 0, φ = 0, δλ = 0, δφ = 0, δγ = 0;

	/**
	 * k multiplies the raw projector output; δx and δy are set only by reset in this class.
	 */
	protected double k = 150, δx, δy;
	private Double clipAngleValue = null;
	private ArrayEx<ArrayEx<Double>> clipExtentValue = null;

	private PointProjector pointProjector;
	private InvertiblePointProjector rotator;
	private ResampleStreamListenerFactory projectResample;
	private ClipStreamListenerFactory preclip;
	private ClipExtentStreamListenerFactory postclip = null;
	private TransformStreamListener streamListener;
	protected PointProjector projectRotate;

	protected ProjectionImpl() {
		final ProjectionImpl self = this;
		projectResample = new ResampleStreamListenerFactory(new ResamplePointProjector() {
			public double[] project(double x, double y, double z) {
				double[] xy = self.pointProjector.project(x, y);
				// Same screen mapping as project, applied to the points the resampler passes in; y
				// is subtracted, so a larger raw y moves up the screen.
				return new double[] { xy[0] * self.k + self.δx, self.δy - xy[1] * self.k };
			}
		});
		preclip = ClipUtil.newAntimeridianClipLineStreamListenerFactory();
	}

	public ArrayEx<Double> project(ArrayEx<Double> o) {
		// If projectRotate returns (π/2, 0) for (90°, 0°), then k = 150 and offsets (480, 250)
		// give about (715.6, 250).
		double[] xy = projectRotate.project(
				o.get(0).doubleValue() * ProjectionImpl.radians,
				o.get(1).doubleValue() * ProjectionImpl.radians);
		return new ArrayEx<Double>(new Double[] { xy[0] * k + δx, δy - xy[1] * k });
	}

	public boolean supportInversion() {
		return false;
	}

	public final boolean supportStreaming() {
		return true;
	}

	public ArrayEx<Double> rotate() {
		return new ArrayEx<Double>(new Double[] { δλ * ProjectionImpl.degrees,
				δφ * ProjectionImpl.degrees, δγ * ProjectionImpl.degrees });
	}

	public Projection rotate(ArrayEx<Double> r) {
		// Java's % keeps the sign, so −370 becomes −10 before conversion to radians.
		δλ = r.get(0).doubleValue() % 360 * ProjectionImpl.radians;
		δφ = r.get(1).doubleValue() % 360 * ProjectionImpl.radians;
		δγ = r.length() > 2 ? r.get(2).doubleValue() % 360 * ProjectionImpl.radians : 0;
		return reset();
	}

	public ArrayEx<Double> center() {
		return new ArrayEx<Double>(new Double[] { λ * ProjectionImpl.degrees, φ
				* ProjectionImpl.degrees });
	}

	public Projection center(ArrayEx<Double> c) {
		λ = c.get(0).doubleValue() % 360 * ProjectionImpl.radians;
		// reset shifts δx and δy so that the new centre lands on the translate point.
		φ = c.get(1).doubleValue() % 360 * ProjectionImpl.radians;
		return reset();
	}

	public ArrayEx<Double> translate() {
		return new ArrayEx<Double>(new Double[] { x, y });
	}

	public Projection translate(ArrayEx<? extends Object> t) {
		x = ObjectConverter.toDouble(t.get(0));
		y = ObjectConverter.toDouble(t.get(1));
		return reset();
	}

	public Double scale() {
		return k;
	}

	public Projection scale(Object k) {
		this.k = ObjectConverter.toDouble(k);
		return reset();
	}

	public Double clipAngle() {
		return clipAngleValue;
	}

	public Projection clipAngle(Object angle) {
		// A null angle restores the default antimeridian pre-clip; otherwise the angle in degrees
		// becomes a circle-clip radius in radians.
		if (angle == null) {
			clipAngleValue = null;
			preclip = ClipUtil.newAntimeridianClipLineStreamListenerFactory();
		} else {
			clipAngleValue = ObjectConverter.toDouble(angle);
			preclip = ClipUtil.newClipCircleStreamListenerFactory(clipAngleValue
					* ProjectionImpl.radians);
		}
		return invalidate();
	}

	public ArrayEx<ArrayEx<Double>> clipExtent() {
		return clipExtentValue;
	}

	public Projection clipExtent(ArrayEx<ArrayEx<Double>> e) {
		clipExtentValue = e;
		if (e != null) {
			// Reads the two nested pairs in order as the four extent bounds; a null extent removes
			// extent clipping.
			postclip = ClipUtil.newClipExtentStreamListenerFactory(e.get(0).get(0).doubleValue(), e
					.get(0).get(1).doubleValue(), e.get(1).get(0).doubleValue(), e.get(1).get(1)
					.doubleValue());
		} else {
			postclip = null;
		}
		return invalidate();
	}

	public Double precision() {
		return projectResample.precision();
	}

	public Projection precision(Double p) {
		projectResample.precision(p.doubleValue());
		return this;
	}

	public TransformStreamListener stream(StreamListener stream) {
		// The previous listener is marked invalid before a new chain is built for this target.
		if (streamListener != null) {
			streamListener.setValid(false);
		}
		// Post-clipping wraps the target first, then resampling, then pre-clipping with the
		// rotator, with degree conversion outermost.
		streamListener = projectionRadians(preclip.stream(rotator, projectResample
				.resample(postclip != null ? postclip.stream(stream) : stream)));
		streamListener.setValid(true);
		return streamListener;
	}

	protected final PointProjector getPointProjector() {
		return pointProjector;
	}

	protected final void setPointProjector(PointProjector project) {
		this.pointProjector = project;
	}

	protected Projection reset() {
		rotator = SphericalRotation.rotation(δλ, δφ, δγ);
		projectRotate = SphericalRotation.compose(rotator, pointProjector);
		double[] center = pointProjector.project(λ, φ);
		// Chosen so the centre maps exactly onto (x, y): center[0]·k + δx = x and δy − center[1]·k
		// = y.
		δx = x - center[0] * k;
		δy = y + center[1] * k;
		return invalidate();
	}

	protected Projection invalidate() {
		// A listener handed out earlier is marked invalid once a parameter changes.
		if (streamListener != null) {
			streamListener.setValid(false);
			streamListener = null;
		}
		return this;
	}

	static TransformStreamListener projectionRadians(StreamListener stream) {
		return TransformStreamListenerFactory.transformPoint(stream,
				new DelegatingStreamListener.StreamPointStateHandler() {
					public void handle(double x, double y, double z) {
						// Input arrives in degrees; only x and y pass on, and z is replaced by
						// NaN.
						stream.point(x * ProjectionImpl.radians, y * ProjectionImpl.radians,
								Double.NaN);
					}
				});
	}

	public static Projection newProjection(final PointProjector projetor) {
		// The factory ignores its arguments and always returns the given projector, and mutate
		// builds the projection from it.
		return ProjectionMutatorImpl.newProjectionMutator(new PointProjectorFactory() {
			public PointProjector create(Object... args) {
				return projetor;
			}

		}).mutate();
	}
}
