package com.ibm.rave.core.geo;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;

public interface GeoPathGenerator extends PathGenerator<GeoPathGenerator>
{
	/**
	 * Get the point radius
	 */
	public Object pointRadius();

	/**
	 * Takes Object; PointRadiusValueFunction is the callback form, receiving a JSON object and an
	 * index.
	 */
	public GeoPathGenerator pointRadius(Object pointRadius);

	public BasicProjection projection();

	public GeoPathGenerator projection(BasicProjection projection);

	/**
	 * Compute the area of a geoJSON object
	 */
	public double area(JSONObject feature);

	/**
	 * Compute the centroid of a geoJSON object
	 */
	public double[] centroid(JSONObject feature);

	/**
	 * Compute the bounds of a geoJSON object
	 */
	public double[][] bounds(JSONObject feature);

	@FunctionClass("getValue")
	@SwiftClosure("getValue")
	public static interface PointRadiusValueFunction
	{
		public double getValue(JSONObject object, int index);
	}
}
