/*
 * Single entry point to the geographic toolkit, registered under the service id "Geo". Each method
 * forwards to an internal class. These cover streaming GeoJSON to listeners, spherical area,
 * bounds, centroid, distance and length, interpolation and rotation, shape generators, clipping
 * and projections. Projection factories are public final fields, created when the instance is
 * built. Because the constructor is private, INSTANCE is the only instance.
 */
package com.ibm.rave.core.geo;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.RegistryService;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.geo.AlbersUsaProjection;
import com.ibm.rave.core.internal.geo.ConicProjectionFactoryImpl;
import com.ibm.rave.core.internal.geo.DelegatingStreamListener;
import com.ibm.rave.core.internal.geo.GeoPathGeneratorImpl;
import com.ibm.rave.core.internal.geo.MercatorPlaneProjectionFactory;
import com.ibm.rave.core.internal.geo.PlaneProjectionFactoryImpl;
import com.ibm.rave.core.internal.geo.ProjectionImpl;
import com.ibm.rave.core.internal.geo.ProjectionMutatorImpl;
import com.ibm.rave.core.internal.geo.SphericalArea;
import com.ibm.rave.core.internal.geo.SphericalBounds;
import com.ibm.rave.core.internal.geo.SphericalCentroid;
import com.ibm.rave.core.internal.geo.SphericalInterpolation;
import com.ibm.rave.core.internal.geo.SphericalLength;
import com.ibm.rave.core.internal.geo.SphericalRotation;
import com.ibm.rave.core.internal.geo.SphericalUtil;
import com.ibm.rave.core.internal.geo.Stream;
import com.ibm.rave.core.internal.geo.TransverseMercatorProjectionFactory;
import com.ibm.rave.core.interpolate.Interpolator;

public final class Geo extends RegistryService
{

	/**
	 * Created during class initialization; this also runs the field initializers below, so each
	 * factory field is built exactly once.
	 */
	public static final Geo INSTANCE = new Geo();

	@Override
	public String getServiceId()
	{
		return "Geo";
	}

	private Geo()
	{
	}

	/**
	 * Stream the given GeoJSON object to the listener
	 * 
	 * @param object
	 * @param listener
	 */
	public void stream(JSONObject object, StreamListener listener)
	{
		// Hands the object and listener to the shared Stream instance.
		Stream.INSTANCE.stream(object, listener);
	}

	/**
	 * Calculates the spherical area of the input geojson geometry
	 * 
	 * @param geometry
	 */
	public double area(JSONObject geometry)
	{
		// A new calculator is built on every call here and in bounds, centroid and length, so none
		// is kept on the singleton between calls.
		SphericalArea sphericalArea = new SphericalArea();
		return sphericalArea.calculateArea(geometry);

	}

	public double[][] bounds(JSONObject feature)
	{
		SphericalBounds sphericalBounds = new SphericalBounds();
		return sphericalBounds.calculateBounds(feature);

	}

	public double[] centroid(JSONObject feature)
	{
		SphericalCentroid sphericalCentroid = new SphericalCentroid();
		return sphericalCentroid.calculateCentroid(feature);
	}

	public double distance(double[] alpha, double[] beta)
	{
		// Both points are passed straight to SphericalUtil; neither array is checked here.
		return SphericalUtil.calculateDistance(alpha, beta);
	}

	public double length(JSONObject feature)
	{
		SphericalLength sphericalLength = new SphericalLength();
		return sphericalLength.calculateLength(feature);
	}

	public Interpolator<double[]> interpolate(double[] a, double[] b)
	{
		return SphericalInterpolation.newInterpolator(a, b);
	}

	public SphericalRotator rotation(double[] rotate)
	{
		return SphericalRotation.newRotator(rotate);
	}

	public CircleShapeGenerator circle()
	{
		// Each call returns a new generator with precision 6, angle 90 and origin [0, 0].
		return CircleShapeGenerator.newCircleShapeGenerator();
	}

	@Deprecated
	public GreatArcShapeGenerator greatArc()
	{
		return GreatArcShapeGenerator.newGreatArcShapeGenerator();
	}

	public GraticuleShapeGenerator graticule()
	{
		return GraticuleShapeGenerator.newGraticuleShapeGenerator();
	}

	public TransformStreamListenerFactory transform(
		OMap<String, DelegatingStreamListener.BaseStreamStateHandler> delegates)
	{
		return TransformStreamListenerFactory.create(delegates);
	}

	public ClipExtentStreamListenerTransform clipExtent()
	{
		// Each call returns a new clip whose extent starts at [[0, 0], [960, 500]].
		return ClipExtentStreamListenerTransform.newClipExtent();
	}

	public Projection projection(PointProjector projector)
	{
		return ProjectionImpl.newProjection(projector);
	}

	public ProjectionMutator projectionMutator(
		PointProjectorFactory projectorFactory)
	{
		return ProjectionMutatorImpl.newProjectionMutator(projectorFactory);
	}

	/**
	 * mercator and transverseMercator refer to shared factory singletons, while the other plane
	 * and conic factories come from factory methods when this instance is built.
	 */
	public final PlaneProjectionFactory mercator = MercatorPlaneProjectionFactory.INSTANCE;

	public final PlaneProjectionFactory transverseMercator = TransverseMercatorProjectionFactory.INSTANCE;

	public final PlaneProjectionFactory azimuthalEqualArea = PlaneProjectionFactoryImpl.newAzimuthalEqualAreaProjectionFactory();

	public final PlaneProjectionFactory azimuthalEquidistant = PlaneProjectionFactoryImpl.newAzimuthalEquidistantProjectionFactory();

	public final ConicProjectionFactory conicEquidistant = ConicProjectionFactoryImpl
		.newConicEquidistantProjectionFactory();

	public final ConicProjectionFactory conicConformal = ConicProjectionFactoryImpl
		.newConicConformalProjectionFactory();

	public final ConicProjectionFactory conicEqualArea = ConicProjectionFactoryImpl
		.newConicEqualAreaProjectionFactory();

	public ConicProjection albers()
	{
		// albers and albersUsa build a new projection on each call, unlike the factory fields,
		// which are shared.
		return AlbersUsaProjection.newAlbersProjection();
	}

	public InvertibleProjection albersUsa()
	{
		return AlbersUsaProjection.newAlbersUsaProjection();
	}

	public final PlaneProjectionFactory equirectangular = PlaneProjectionFactoryImpl.newEquirectangularProjectionFactory();

	public final PlaneProjectionFactory stereographic = PlaneProjectionFactoryImpl.newStereographicProjectionFactory();

	public final PlaneProjectionFactory orthographic = PlaneProjectionFactoryImpl.newOrthographicProjectionFactory();

	public final PlaneProjectionFactory gnomonic = PlaneProjectionFactoryImpl.newGnomonicProjectionFactory();

	public final PlaneProjectionFactory winkel3 = PlaneProjectionFactoryImpl
			.newWinkelTripelProjectionFactory();

	/**
	 * 
	 * Create a new geographic path generator.
	 * 
	 * @return the created geo path generator
	 */
	public GeoPathGenerator path()
	{
		// Each call builds a new path generator.
		return GeoPathGeneratorImpl.newGeoPathGenerator();
	}
}
