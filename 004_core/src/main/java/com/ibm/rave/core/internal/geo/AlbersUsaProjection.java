/*
 * Composes three Albers equal-area conic projections into one: the lower 48 states, Alaska drawn
 * at 0.35 of the scale, and Hawaii. Setting scale or translate places the two insets and the clip
 * extents of all three parts relative to the lower 48 translate. It also rebuilds the three point
 * streams that project() uses. project() tries the parts in turn through those streams, which
 * write into the shared point field. invert() picks the part from the inset boxes in scaled plane
 * units, streaming sends each event to all three parts, and rotation, centre and clipping cannot
 * be changed.
 */
package com.ibm.rave.core.internal.geo;

import static com.ibm.rave.core.internal.math.Trigonometry.ε;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geo.ConicProjection;
import com.ibm.rave.core.geo.InvertibleProjection;
import com.ibm.rave.core.geo.Projection;
import com.ibm.rave.core.geo.StreamListener;
import com.ibm.rave.core.geo.TransformStreamListener;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

/**
 * The Albers equal-area conic preset for the United States, and the albersUsa composite that
 * places Alaska and Hawaii as insets beside the lower 48 states.
 */
public final class AlbersUsaProjection implements InvertibleProjection {

	/**
	 * The plain preset, usable on its own; the composite's lower 48 part is built by this same
	 * call, so both share its rotation, centre, parallels and starting scale.
	 */
	public static ConicProjection newAlbersProjection() {
		ConicProjection p = albers(96, -.6, 38.7, 29.5, 45.5);
		p.scale(1070);
		return p;
	}

	// An equal-area conic rotated to longitude -rotate, centred on [cx, cy] with parallels p0, p1.
	private static ConicProjection albers(double rotate, double cx, double cy, double p0, double p1) {
		ConicProjection p = ConicProjectionFactoryImpl.newConicEqualAreaProjectionFactory().create();
		p.rotate(new ArrayEx<Double>(new Double[] { rotate, 0d }));
		p.center(new ArrayEx<Double>(new Double[] { cx, cy }));
		return p.parallels(new ArrayEx<Double>(new Double[] { p0, p1 }));
	}

	/**
	 * The constructor leaves the three point streams null; calling scale here runs translate,
	 * which builds them, so project() works only on instances made by this factory.
	 */
	public static InvertibleProjection newAlbersUsaProjection() {
		AlbersUsaProjection p = new AlbersUsaProjection();
		p.scale(1070);
		return p;
	}

	/**
	 * Alaska and Hawaii get their own rotation, centre and parallels here; their scale, translate
	 * and clip extent are set later by scale and translate.
	 */
	private final ConicProjection lower48 = newAlbersProjection(), alaska = albers(154, -2, 58.5, 55, 65),
			hawaii = albers(157, -3, 19.9, 8, 18);
	/**
	 * Written by pointStream; project() clears it before the first try, so a null after a part
	 * means that part's clip extent dropped the point.
	 */
	private double[] point;
	private final StreamListener pointStream = new DelegatingStreamListener() {
		@Override
		public void point(double x, double y, double z) {
			point = new double[] { x, y };
		}
	};
	/**
	 * Each is one part's stream, clipped to that part's extent and ending in pointStream; every
	 * translate call rebuilds all three.
	 */
	private StreamListener lower48Point, alaskaPoint, hawaiiPoint;

	private AlbersUsaProjection() {
	}

	/** The first part whose clip extent keeps the point projects it; else the result is null. */
	public ArrayEx<Double> project(ArrayEx<Double> c) {
		double x = c.get(0), y = c.get(1);
		point = null;
		// The z value is NaN because only x and y are read back from pointStream.
		lower48Point.point(x, y, Double.NaN);
		if (point == null) {
			alaskaPoint.point(x, y, Double.NaN);
		}
		if (point == null) {
			hawaiiPoint.point(x, y, Double.NaN);
		}
		return point == null ? null : new ArrayEx<Double>(new Double[] { point[0], point[1] });
	}

	public ArrayEx<Double> invert(ArrayEx<Double> c) {
		// The plane point is taken relative to the translate and divided by the lower 48 scale, so
		// the boxes below match those laid out in translate. Example: with scale 1070, translate
		// [480, 250] and point [200, 400], x = -0.262 and y = 0.140 fall in Alaska's box (x in
		// [-0.425, -0.214), y in [0.120, 0.234)).
		double k = lower48.scale(), x = (c.get(0) - translate().get(0)) / k, y = (c.get(1) - translate().get(1)) / k;
		return ((InvertibleProjection) (y >= .120 && y < .234 && x >= -.425 && x < -.214 ? alaska
				: y >= .166 && y < .234 && x >= -.214 && x < -.115 ? hawaii : lower48)).invert(c);
	}

	/** Streams to all three parts; each keeps only what falls in its own clip extent. */
	public TransformStreamListener stream(final StreamListener stream) {
		// Each part's stream clips to its own extent and writes to the same downstream listener,
		// so every event below is passed to all three in the same order.
		final StreamListener[] s = { lower48.stream(stream), alaska.stream(stream), hawaii.stream(stream) };
		return new TransformStreamListener() {
			public StreamListener getStreamListener() {
				return stream;
			}

			public void point(double x, double y, double z) {
				for (StreamListener l : s) {
					l.point(x, y, z);
				}
			}

			public void lineStart() {
				for (StreamListener l : s) {
					l.lineStart();
				}
			}

			public void lineEnd() {
				for (StreamListener l : s) {
					l.lineEnd();
				}
			}

			public void polygonStart() {
				for (StreamListener l : s) {
					l.polygonStart();
				}
			}

			public void polygonEnd() {
				for (StreamListener l : s) {
					l.polygonEnd();
				}
			}

			public void sphere() {
				for (StreamListener l : s) {
					l.sphere();
				}
			}
		};
	}

	public boolean supportInversion() {
		return true;
	}

	public boolean supportStreaming() {
		return true;
	}

	public Double precision() {
		return lower48.precision();
	}

	/**
	 * All three parts get the same precision, while the getter reads only the lower 48 part.
	 */
	public Projection precision(Double p) {
		lower48.precision(p);
		alaska.precision(p);
		hawaii.precision(p);
		return this;
	}

	public Double scale() {
		return lower48.scale();
	}

	/** Alaska is drawn at 0.35 of the scale. */
	public Projection scale(Object k) {
		// Scale 1070 gives Alaska 374.5. The inset offsets and extents depend on the scale, so the
		// current translate is applied again to recompute them.
		double s = ObjectConverter.toDouble(k);
		lower48.scale(s);
		alaska.scale(s * .35);
		hawaii.scale(s);
		return translate(lower48.translate());
	}

	public ArrayEx<Double> translate() {
		return lower48.translate();
	}

	/** Places the insets and the clip extents of all three parts relative to the translate point. */
	public Projection translate(ArrayEx<? extends Object> t) {
		// With k = 1070 and t = [480, 250], the lower 48 extent runs x from -6.85 to 966.85 and y
		// from -4.66 to 504.66. Alaska is translated to [151.51, 465.07], with extent x 25.25 to
		// 251.02 and y 378.4 to 500.38.
		double k = lower48.scale(), x = ObjectConverter.toDouble(t.get(0)), y = ObjectConverter.toDouble(t.get(1));
		lower48Point = place(lower48, x, y, x - .455 * k, y - .238 * k, x + .455 * k, y + .238 * k, 0);
		// The two insets pass ε, which shrinks their clip extents by ε on every side; the lower 48
		// passes 0.
		alaskaPoint = place(alaska, x - .307 * k, y + .201 * k, x - .425 * k, y + .120 * k, x - .214 * k, y + .234 * k, ε);
		hawaiiPoint = place(hawaii, x - .205 * k, y + .212 * k, x - .214 * k, y + .166 * k, x - .115 * k, y + .234 * k, ε);
		return this;
	}

	private StreamListener place(Projection p, double tx, double ty, double x0, double y0, double x1, double y1, double e) {
		// Translate and clip extent are both set before the stream is taken; the stream ends in
		// pointStream, so project() reads its output from the point field.
		p.translate(new ArrayEx<Double>(new Double[] { tx, ty }));
		p.clipExtent(new ArrayEx<ArrayEx<Double>>(new ArrayEx<Double>(new Double[] { x0 + e, y0 + e }),
				new ArrayEx<Double>(new Double[] { x1 - e, y1 - e })));
		return p.stream(pointStream);
	}

	// The composite has a fixed rotation, centre and clipping: these read the lower 48 part and
	// cannot be set.
	public ArrayEx<Double> rotate() {
		return lower48.rotate();
	}

	public Projection rotate(ArrayEx<Double> angles) {
		throw new UnsupportedOperationException("albersUsa rotate");
	}

	public ArrayEx<Double> center() {
		return lower48.center();
	}

	public Projection center(ArrayEx<Double> point) {
		throw new UnsupportedOperationException("albersUsa center");
	}

	public Double clipAngle() {
		return lower48.clipAngle();
	}

	public Projection clipAngle(Object angle) {
		throw new UnsupportedOperationException("albersUsa clipAngle");
	}

	public ArrayEx<ArrayEx<Double>> clipExtent() {
		// The composite reports no clip extent of its own, because each part keeps a separate one.
		return null;
	}

	public Projection clipExtent(ArrayEx<ArrayEx<Double>> extent) {
		throw new UnsupportedOperationException("albersUsa clipExtent");
	}
}
