/*
 * Streams GeoJSON objects through a projection into one of several listeners: PathSink for path
 * text or drawing calls, or AreaStream, centroid or bounds accumulators. getValue reuses a cached
 * projected stream that feeds contextStream. It rebuilds that stream when there is none or when a
 * DelegatingStreamListener reports itself invalid. Setting the projection or the context drops the
 * cache. The point radius is either fixed or computed per object, and it is pushed into
 * contextStream before streaming. draw streams the last object into a fresh sink bound to a
 * Path2DHandler.
 */
package com.ibm.rave.core.internal.geo;

import static com.ibm.rave.core.internal.math.Trigonometry.degrees;
import static com.ibm.rave.core.internal.math.Trigonometry.τ;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geo.BasicProjection;
import com.ibm.rave.core.geo.DrawingContext;
import com.ibm.rave.core.geo.GeoPathGenerator;
import com.ibm.rave.core.geo.StreamListener;
import com.ibm.rave.core.geo.StreamingBasicProjection;
import com.ibm.rave.core.geom.Path2DHandler;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

/**
 * Renders GeoJSON through a projection to SVG path text, or to a drawing context when one is set;
 * also gives the projected area, centroid and bounds. The default projection is albersUsa, the
 * default point radius 4.5.
 */
public class GeoPathGeneratorImpl implements GeoPathGenerator {

	/**
	 * Holds what the caller set (a Double or a PointRadiusValueFunction), while radius holds the
	 * number last applied to the sink, which draw also uses.
	 */
	private Object pointRadius = 4.5;
	private double radius = 4.5;
	private BasicProjection projection;
	private DrawingContext context;
	private PathSink contextStream;
	private StreamListener cacheStream;
	/**
	 * The latest non-null datum, kept so that draw can render it again.
	 */
	private JSONObject last;

	private GeoPathGeneratorImpl() {
	}

	public static GeoPathGenerator newGeoPathGenerator() {
		// Only context creates contextStream, so context(null) is what gives getValue and
		// setRadius a sink.
		return new GeoPathGeneratorImpl().projection(AlbersUsaProjection.newAlbersUsaProjection()).context(null);
	}

	/**
	 * Renders the datum d; returns the path text (null when nothing was drawn), or null when
	 * drawing to a context.
	 */
	public Object getValue(Object c, Object d, int i, int j) {
		JSONObject o = (JSONObject) d;
		if (o != null) {
			last = o;
			// The function is asked with the datum and its index before streaming, so this datum's
			// points use the new radius.
			if (pointRadius instanceof PointRadiusValueFunction) {
				setRadius(((PointRadiusValueFunction) pointRadius).getValue(o, i));
			}
			// Reuses the chain built for the current projection and sink unless it has been
			// dropped or marked invalid.
			if (cacheStream == null
					|| cacheStream instanceof DelegatingStreamListener && !((DelegatingStreamListener) cacheStream).isValid()) {
				cacheStream = projectStream(contextStream);
			}
			Stream.INSTANCE.stream(o, cacheStream);
		}
		// result empties the buffer, so each call returns only the text written since the previous
		// call.
		return contextStream.result();
	}

	/** Draws the object last rendered by getValue onto the path handler. */
	public void draw(Path2DHandler path) {
		if (last != null) {
			// The fresh sink draws through a converter as its context; cacheStream and the text
			// buffer stay untouched.
			Stream.INSTANCE.stream(last, projectStream(new PathSink(new PathGeneratorConverter(path)).pointRadius(radius)));
		}
	}

	private StreamListener projectStream(StreamListener out) {
		if (projection == null) {
			return out;
		}
		// Projections that can stream supply their own chain. Otherwise each resampled point is
		// multiplied by the degrees factor, passed to the degree-based project, and the result is
		// wrapped by ProjectionImpl.projectionRadians.
		if (projection instanceof StreamingBasicProjection && projection.supportStreaming()) {
			return ((StreamingBasicProjection) projection).stream(out);
		}
		final BasicProjection p = projection;
		return ProjectionImpl.projectionRadians(new ResampleStreamListenerFactory((x, y, z) -> {
			ArrayEx<Double> xy = p.project(new ArrayEx<Double>(new Double[] { x * degrees, y * degrees }));
			return new double[] { xy.get(0), xy.get(1) };
		}).resample(out));
	}

	public double area(JSONObject feature) {
		AreaStream a = new AreaStream();
		Stream.INSTANCE.stream(feature, projectStream(a));
		return a.sum;
	}

	/** Polygons weigh by area, else lines by length, else points count equally. */
	public double[] centroid(JSONObject feature) {
		PathCentroidStreamListener c = new PathCentroidStreamListener();
		Stream.INSTANCE.stream(feature, projectStream(c));
		// Returns NaN, NaN when no tier has weight, for example for an empty feature.
		return c.getCentroidZ2() != 0 ? new double[] { c.getCentroidX2() / c.getCentroidZ2(), c.getCentroidY2() / c.getCentroidZ2() }
				: c.getCentroidZ1() != 0 ? new double[] { c.getCentroidX1() / c.getCentroidZ1(), c.getCentroidY1() / c.getCentroidZ1() }
				: c.getCentroidZ0() != 0 ? new double[] { c.getCentroidX0() / c.getCentroidZ0(), c.getCentroidY0() / c.getCentroidZ0() }
				: new double[] { Double.NaN, Double.NaN };
	}

	public double[][] bounds(JSONObject feature) {
		PathBoundsStreamListener b = new PathBoundsStreamListener();
		Stream.INSTANCE.stream(feature, projectStream(b));
		// Gives [[x0, y0], [x1, y1]] as gathered by the bounds listener.
		return new double[][] { { b.getPathBoundsX0(), b.getPathBoundsY0() }, { b.getPathBoundsX1(), b.getPathBoundsY1() } };
	}

	public BasicProjection projection() {
		return projection;
	}

	/** A null projection leaves coordinates as they are. */
	public GeoPathGenerator projection(BasicProjection p) {
		projection = p;
		// The cached chain was built around the old projection, so it must be rebuilt.
		cacheStream = null;
		return this;
	}

	public DrawingContext context() {
		return context;
	}

	public GeoPathGenerator context(DrawingContext c) {
		context = c;
		// Replaces the sink, dropping any text not yet returned, and carries the current radius
		// over.
		contextStream = new PathSink(c);
		contextStream.pointRadius(radius);
		cacheStream = null;
		return this;
	}

	public Object pointRadius() {
		return pointRadius;
	}

	/** A number, or a PointRadiusValueFunction asked for each rendered object. */
	public GeoPathGenerator pointRadius(Object r) {
		if (r instanceof PointRadiusValueFunction) {
			pointRadius = r;
		} else {
			// Numbers are converted once and applied to the sink immediately; pointRadius then
			// reads back the converted Double.
			setRadius(ObjectConverter.toDouble(r));
			pointRadius = radius;
		}
		return this;
	}

	private void setRadius(double r) {
		// Keeps radius and the sink's radius in step in a single step.
		contextStream.pointRadius(radius = r);
	}

	/**
	 * Writes lines and rings as move/line commands (rings closed) and points as circles, to path
	 * text or, when given one, to a drawing context.
	 */
	static final class PathSink implements PathContextStreamListener {
		private final DrawingContext context;
		private StringBuilder buffer = new StringBuilder();
		private double r;
		/**
		 * inLine is set by lineStart and cleared by a lineEnd outside a polygon or by polygonEnd;
		 * started marks that the current line has emitted its first point.
		 */
		private boolean inLine, started, inPolygon;

		PathSink(DrawingContext context) {
			this.context = context;
		}

		public PathContextStreamListener pointRadius(double d) {
			r = d;
			return this;
		}

		public Object result() {
			// In context mode the drawing has already happened, so this is always null.
			if (context != null || buffer.length() == 0) {
				return null;
			}
			String s = buffer.toString();
			buffer = new StringBuilder();
			return s;
		}

		private void add(Object... parts) {
			for (Object p : parts) {
				buffer.append(p instanceof String ? p : ObjectConverter.toString(p));
			}
		}

		public void point(double x, double y, double z) {
			if (inLine) {
				if (context != null) {
					if (started) {
						context.lineTo(x, y);
					} else {
						context.moveTo(x, y);
					}
				} else {
					// The first point of a line moves and later points draw, for example M, then
					// L, then L.
					add(started ? "L" : "M", x, ",", y);
				}
				started = true;
			} else if (context != null) {
				// Moves to the circle's rightmost point and then draws a full arc from 0 to τ.
				context.moveTo(x + r, y);
				context.arc(x, y, r, 0, τ);
			} else {
				// Moves r below the point, then draws two half-circle arcs of −2r and +2r
				// vertically, which close a full circle of radius r.
				add("M", x, ",", y, "m0,", r, "a", r, ",", r, " 0 1,1 0,", -2 * r, "a", r, ",", r, " 0 1,1 0,", 2 * r, "z");
			}
		}

		public void lineStart() {
			inLine = true;
			started = false;
		}

		public void lineEnd() {
			// Inside a polygon each ring is closed but inLine stays set, and the next lineStart
			// only resets started.
			if (!inPolygon) {
				inLine = false;
			} else if (context != null) {
				context.closePath();
			} else {
				add("Z");
			}
		}

		public void polygonStart() {
			inPolygon = true;
		}

		public void polygonEnd() {
			inPolygon = inLine = false;
		}

		/**
		 * Sphere outlines add nothing to the path.
		 */
		public void sphere() {
		}
	}

	/** Planar area of the polygons: half the absolute shoelace sum of each polygon's rings. */
	static final class AreaStream implements StreamListener {
		double sum;
		/**
		 * polygon holds the signed sum for the current polygon, x00 and y00 hold the ring's first
		 * point, and x0 and y0 hold the previous point.
		 */
		private double polygon, x00, y00, x0, y0;
		private boolean inPolygon, inRing, first;

		public void point(double x, double y, double z) {
			if (inRing && first) {
				first = false;
				x00 = x0 = x;
				y00 = y0 = y;
			} else if (inRing) {
				// Shoelace term. For the unit square (0,0),(1,0),(1,1),(0,1) the terms are 0, −1,
				// −1 and, on closing, 0, so the sum is −2 and the area is |−2/2| = 1.
				polygon += y0 * x - x0 * y;
				x0 = x;
				y0 = y;
			}
		}

		public void lineStart() {
			// Rings count only inside a polygon; plain lines never add area.
			inRing = first = inPolygon;
		}

		public void lineEnd() {
			if (inRing && !first) {
				// Adds the closing edge back to the ring's first point.
				point(x00, y00, Double.NaN);
			}
			inRing = false;
		}

		public void polygonStart() {
			inPolygon = true;
			polygon = 0;
		}

		public void polygonEnd() {
			inPolygon = false;
			// All rings of one polygon add up signed before the absolute value, so a ring wound
			// opposite to the outer ring reduces the total.
			sum += Math.abs(polygon / 2);
		}

		public void sphere() {
		}
	}
}
