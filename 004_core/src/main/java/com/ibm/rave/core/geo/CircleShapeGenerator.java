/*
 * Builds a GeoJSON Polygon that traces a circle on the sphere around an origin. The angle and
 * precision values are kept in degrees and handed to the circle interpolator in radians; changing
 * either one rebuilds the interpolator from both current values. generate resolves the origin and
 * makes a rotation by the negated origin. It then lets the interpolator emit points and maps each
 * back through the rotation's inverse into a degree pair in the polygon's single ring.
 */
package com.ibm.rave.core.geo;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.internal.geo.DelegatingStreamListener;
import com.ibm.rave.core.internal.geo.GeoInterpolator;
import com.ibm.rave.core.internal.geo.GeoShapeGeneratorUtil;
import com.ibm.rave.core.internal.geo.SphericalRotation;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

@FunctionClass("generate")
public final class CircleShapeGenerator
{
	private static final double[] DEFAULT_ORIGIN = new double[] { 0, 0 };
	private double precisionValue;
	private double angleValue;
	private Object originObject;
	private GeoInterpolator interpolator;

	private CircleShapeGenerator()
	{}

	static CircleShapeGenerator newCircleShapeGenerator()
	{
		CircleShapeGenerator circle = new CircleShapeGenerator();
		// Precision is set before angle() because angle() builds the interpolator from the current
		// precisionValue. The defaults 6 and 90 degrees become π/30 and π/2 radians.
		circle.precisionValue = 6;
		circle.originObject = DEFAULT_ORIGIN;
		circle.angle(Integer.valueOf(90));
		return circle;
	}

	public Object origin()
	{
		return originObject;
	}

	public CircleShapeGenerator origin(double[] origin)
	{
		// The array is kept, not copied, so later edits to it affect later generate calls.
		originObject = origin;
		return this;
	}

	public CircleShapeGenerator origin(ValueFunction origin)
	{
		originObject = origin;
		return this;
	}

	public double angle()
	{
		return angleValue;
	}

	@SwiftMethodOverload(skipOverloads = { "Bool" })
	public CircleShapeGenerator angle(Object angle)
	{
		this.angleValue = ObjectConverter.toDouble(angle);

		// Both setters rebuild the interpolator, so one setter's change is combined with the
		// other's last value.
		this.interpolator = GeoShapeGeneratorUtil.newCircleInterpolator(
			angleValue * (Math.PI / 180), precisionValue * (Math.PI / 180));
		return this;
	}

	public double precision()
	{
		return precisionValue;
	}

	public CircleShapeGenerator precision(double precision)
	{
		this.precisionValue = ObjectConverter.toDouble(precision);

		this.interpolator = GeoShapeGeneratorUtil.newCircleInterpolator(
			angleValue * (Math.PI / 180), precisionValue * (Math.PI / 180));
		return this;
	}

	public JSONObject generate(Object... rest)
	{
		// A ValueFunction origin is evaluated with generate's own arguments on every call;
		// otherwise the stored array is cast and used as is.
		double[] origin = originObject instanceof ValueFunction
			? ((ValueFunction) originObject).getValue(rest)
			: (double[]) originObject;
		final InvertiblePointProjector rotate = SphericalRotation
			.rotation(-origin[0] * (Math.PI / 180), -origin[1] * (Math.PI / 180), 0);

		final JSONArray ring = new JSONArray();
		JSONArray coordinates = new JSONArray();
		coordinates.add(ring);

		DelegatingStreamListener listener = new DelegatingStreamListener();
		listener.setPointDelegate(new DelegatingStreamListener.StreamPointStateHandler()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void handle(double x, double y, double z)
			{
				// Points arrive in radians in the rotated frame. Inverting the rotation and
				// scaling by 180/π turns them back into degrees around the origin.
				double[] point = rotate.invert(x, y);
				point[0] *= 180 / Math.PI;
				point[1] *= 180 / Math.PI;

				ring.add(Lang.toJSONArray(Lang.toArray(Lang
					.asDouble(point))));
			}
		});

		if (interpolator != null)
		{
			// This call is what fills ring, through the point delegate above; the JSON object is
			// assembled only after it returns.
			interpolator.interpolate(null, null, 1, listener);
		}

		JSONObject circle = new JSONObject();
		circle.put("type", "Polygon");
		circle.put("coordinates", coordinates);
		return circle;
	}

	@FunctionClass("getValue")
	@SwiftClosure("getValue")
	public static interface ValueFunction
	{
		public double[] getValue(Object... point);
	}

}
