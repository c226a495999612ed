/*
 * Builds a longitude/latitude grid of meridian and parallel lines and returns it as GeoJSON: one
 * MultiLineString from generate, one LineString per line from lines, or the boundary Polygon from
 * outline. The grid has two layers. Major lines use the capitalized bounds and steps, and minor
 * lines use the lower-case ones. generateLines steps through each range and turns every value into
 * a line with one of four line-builder functions. Those functions are rebuilt from the current
 * bounds by precision(), which both extent setters call. The step setters only store values,
 * because generateLines reads the steps directly.
 */
package com.ibm.rave.core.geo;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.geo.GeoShapeGeneratorUtil;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

@FunctionClass(value = "generate")
public final class GraticuleShapeGenerator {

	/**
	 * Bounds are kept ordered by the extent setters, so x0 <= x1, y0 <= y1, X0 <= X1 and Y0 <= Y1.
	 */
	private double x1;
	private double x0;
	private double X1;
	private double X0;
	private double y1;
	private double y0;
	private double Y1;
	private double Y0;
	private double dx;
	private double dy;
	private double DX;
	private double DY;
	private double precisionValue;
	/**
	 * x and X are built from the minor and major y bounds and turn an x-value into a line; y and Y
	 * are built from the x bounds and turn a y-value into a line.
	 */
	private GeoShapeGeneratorUtil.GraticuleValueFunction x;
	private GeoShapeGeneratorUtil.GraticuleValueFunction y;
	private GeoShapeGeneratorUtil.GraticuleValueFunction X;
	private GeoShapeGeneratorUtil.GraticuleValueFunction Y;
	
	private GraticuleShapeGenerator() {}
	
	/**
	 * Sets the defaults: minor step 10 by 10, major step 90 by 360, precision 2.5. majorExtent
	 * runs while the minor bounds are still 0, so the x and y builders it creates are replaced
	 * when minorExtent calls precision again.
	 */
	static GraticuleShapeGenerator newGraticuleShapeGenerator() {
		GraticuleShapeGenerator graticule = new GraticuleShapeGenerator();
		graticule.dx = 10;
		graticule.dy = 10;
		graticule.DX = 90;
		graticule.DY = 360;
		graticule.precisionValue = 2.5;
		// The major latitude bounds sit 1e-6 inside ±90, while the minor ones sit 1e-6 outside
		// ±80, so 80 and -80 lie strictly inside the minor range.
		graticule.majorExtent(new ArrayEx<ArrayEx<?>>(
				new ArrayEx<Double>(-180.0, -90 + 1e-6),
				new ArrayEx<Double>(180.0, 90 - 1e-6)));
		return graticule.minorExtent(new ArrayEx<ArrayEx<?>>(
				new ArrayEx<Double>(-180.0, -80 - 1e-6),
				new ArrayEx<Double>(180.0, 80 + 1e-6)));
	}
	
	public JSONObject generate() {
		JSONArray coordinates = Lang.toJSONArray(generateLines());
		JSONObject json = new JSONObject();
		json.put("type", "MultiLineString");
		json.put("coordinates", coordinates);
		return json;
	}
	
	/**
	 * Result order is major x-lines, major y-lines, minor x-lines, minor y-lines, and generate and
	 * lines both keep this order.
	 */
	private ArrayEx<ArrayEx<ArrayEx<Number>>> generateLines() {
		final GraticuleShapeGenerator self = this;
		
		// Starts at the first multiple of DX at or above X0: X0 = -100 with DX = 90 gives
		// ceil(-1.11) = -1, so -90.
		ArrayEx<ArrayEx<ArrayEx<Number>>> array_X = Rave.range(
				Math.ceil(X0 / DX) * DX, X1, DX).
				map(new ArrayEx.ArrayValueFunction<Number, ArrayEx<ArrayEx<Number>>>() {
					@Override
					public ArrayEx<ArrayEx<Number>> getValue(Number currentValue, int index, ArrayEx<Number> array) {
						return self.X.getValue(ObjectConverter.toDouble(currentValue));
					}
				});
		// With the defaults, ceil((-90 + 1e-6) / 360) is 0, so the major y range starts at 0.
		ArrayEx<ArrayEx<ArrayEx<Number>>> array_Y = Rave.range(
				Math.ceil(Y0 / DY) * DY, Y1, DY).
				map(new ArrayEx.ArrayValueFunction<Number, ArrayEx<ArrayEx<Number>>>() {
					@Override
					public ArrayEx<ArrayEx<Number>> getValue(Number currentValue, int index, ArrayEx<Number> array) {
						return self.Y.getValue(ObjectConverter.toDouble(currentValue));
					}
				});
		ArrayEx<ArrayEx<ArrayEx<Number>>> array_x = Rave.range(
				Math.ceil(x0 / dx) * dx, x1, dx).
				filter(new ArrayEx.ArrayValueFunction<Number, Boolean>() {
					@Override
					public Boolean getValue(Number currentValue, int index, ArrayEx<Number> array) {
						return Math.abs(ObjectConverter.toDouble(currentValue) % self.DX) > 1e-6;
					}
				}).
				map(new ArrayEx.ArrayValueFunction<Number, ArrayEx<ArrayEx<Number>>>() {
					@Override
					public ArrayEx<ArrayEx<Number>> getValue(Number currentValue, int index, ArrayEx<Number> array) {
						return self.x.getValue(ObjectConverter.toDouble(currentValue));
					}
				});
		ArrayEx<ArrayEx<ArrayEx<Number>>> array_y = Rave.range(
				Math.ceil(y0 / dy) * dy, y1, dy).
				filter(new ArrayEx.ArrayValueFunction<Number, Boolean>() {
					@Override
					public Boolean getValue(Number currentValue, int index, ArrayEx<Number> array) {
						return Math.abs(ObjectConverter.toDouble(currentValue) % self.DY) > 1e-6;
					}
				}).
				map(new ArrayEx.ArrayValueFunction<Number, ArrayEx<ArrayEx<Number>>>() {
					@Override
					public ArrayEx<ArrayEx<Number>> getValue(
							Number currentValue, int index,
							ArrayEx<Number> array) {
						return self.y.getValue(ObjectConverter.toDouble(currentValue));
					}
				});
		return array_X.concat(array_Y, array_x, array_y);
	}
	
	/**
	 * Same lines as generate, but each wrapped in its own LineString object.
	 */
	public ArrayEx<JSONObject> lines() {
		return generateLines().map(new ArrayEx.ArrayValueFunction<ArrayEx<ArrayEx<Number>>, JSONObject>() {
			@Override
			public JSONObject getValue(ArrayEx<ArrayEx<Number>> currentValue, int index, ArrayEx<ArrayEx<ArrayEx<Number>>> array) {
				JSONArray coordinates = Lang.toJSONArray(currentValue);
				JSONObject json = new JSONObject();
				json.put("type", "LineString");
				json.put("coordinates", coordinates);
				return json;
			}
		});
	}
	
	/**
	 * Joins the lines at X0, Y1, X1 reversed and Y0 reversed into one ring. slice(1) drops the
	 * first point of each later segment, so a point shared with the previous segment's end is not
	 * repeated.
	 */
	public JSONObject outline() {
		ArrayEx<ArrayEx<Number>> coords = X.getValue(X0).concat(
				Y.getValue(Y1).slice(1),
				X.getValue(X1).reverse().slice(1),
				Y.getValue(Y0).reverse().slice(1));
		JSONArray coordinates = new JSONArray();
		coordinates.add(Lang.toJSONArray(coords));
		JSONObject json = new JSONObject();
		json.put("type", "Polygon");
		json.put("coordinates", coordinates);
		return json;
	}
	
	/**
	 * Reports only the minor extent, even after majorExtent has set a different major one.
	 */
	public ArrayEx<ArrayEx<Double>> extent() {
		return minorExtent();
	}
	
	public GraticuleShapeGenerator extent(ArrayEx<ArrayEx<?>> extent) {
		return majorExtent(extent).minorExtent(extent);
	}
	
	public ArrayEx<ArrayEx<Double>> majorExtent() {
		return new ArrayEx<ArrayEx<Double>>(new ArrayEx<Double>(X0, Y0), new ArrayEx<Double>(X1, Y1));
	}
	
	/**
	 * Takes two [x, y] corners in either order and swaps them so the lower bound comes first, then
	 * rebuilds all four line builders.
	 */
	public GraticuleShapeGenerator majorExtent(ArrayEx<ArrayEx<?>> extent) {
		X0 = ObjectConverter.toDouble(extent.get(0).get(0));
		X1 = ObjectConverter.toDouble(extent.get(1).get(0));
		Y0 = ObjectConverter.toDouble(extent.get(0).get(1));
		Y1 = ObjectConverter.toDouble(extent.get(1).get(1));
		if (X0 > X1) { double temp = X0; X0 = X1; X1 = temp; }
		if (Y0 > Y1) { double temp = Y0; Y0 = Y1; Y1 = temp; }
		return precision(precisionValue);
	}
	
	public ArrayEx<ArrayEx<Double>> minorExtent() {
		return new ArrayEx<ArrayEx<Double>>(new ArrayEx<Double>(x0, y0), new ArrayEx<Double>(x1, y1));
	}
	
	public GraticuleShapeGenerator minorExtent(ArrayEx<ArrayEx<?>> extent) {
		x0 = ObjectConverter.toDouble(extent.get(0).get(0));
		x1 = ObjectConverter.toDouble(extent.get(1).get(0));
		y0 = ObjectConverter.toDouble(extent.get(0).get(1));
		y1 = ObjectConverter.toDouble(extent.get(1).get(1));
		if (x0 > x1) { double temp = x0; x0 = x1; x1 = temp; }
		if (y0 > y1) { double temp = y0; y0 = y1; y1 = temp; }
		return precision(precisionValue);
	}
	
	public ArrayEx<Double> step() {
		return minorStep();
	}
	
	/**
	 * Neither step setter rebuilds the line builders; only generateLines uses the steps.
	 */
	public GraticuleShapeGenerator step(ArrayEx<?> step) {
		return majorStep(step).minorStep(step);
	}
	
	public ArrayEx<Double> majorStep() {
		return new ArrayEx<Double>(DX, DY);
	}
	
	public GraticuleShapeGenerator majorStep(ArrayEx<?> step) {
		DX = ObjectConverter.toDouble(step.get(0));
		DY = ObjectConverter.toDouble(step.get(1));
		return this;
	}
	
	public ArrayEx<Double> minorStep() {
		return new ArrayEx<Double>(dx, dy);
	}

	public GraticuleShapeGenerator minorStep(ArrayEx<?> step) {
		dx = ObjectConverter.toDouble(step.get(0));
		dy = ObjectConverter.toDouble(step.get(1));
		return this;
	}
	
	public double precision() {
		return precisionValue;
	}
	
	/**
	 * Only the y and Y builders take the precision value; x and X always get 90.
	 */
	public GraticuleShapeGenerator precision(double precision) {
		precisionValue = ObjectConverter.toDouble(precision);
		x = GeoShapeGeneratorUtil.graticuleX(y0, y1, 90);
		y = GeoShapeGeneratorUtil.graticuleY(x0, x1, precisionValue);
		X = GeoShapeGeneratorUtil.graticuleX(Y0, Y1, 90);
		Y = GeoShapeGeneratorUtil.graticuleY(X0, X1, precisionValue);
		return this;
	}
	
}
