package com.ibm.rave.core.geo;

/**
 * These constants equal the handler method names and serve as keys in delegate maps.
 * TransformStreamListenerFactory.transformPoint uses pointHandler this way.
 */
public interface StreamListener {

	public static final String pointHandler = "point";
	public static final String sphereHandler = "sphere";
	public static final String lineStartHandler = "lineStart";
	public static final String lineEndHandler = "lineEnd";
	public static final String polygonStartHandler = "polygonStart";
	public static final String polygonEndHandler = "polygonEnd";
	
	/**
	 * point handler
	 * @param x coordinate
	 * @param y coordinate
	 * @param z coordinate
	 */
	public void point(double x, double y, double z);
	
	/**
	 * line start handler
	 */
	public void lineStart();
	
	/**
	 * line end handler
	 */
	public void lineEnd();
	
	/**
	 * polygon start handler
	 */
	public void polygonStart();

	/**
	 * polygon end handler
	 */
	public void polygonEnd();
	
	/**
	 * sphere handler
	 */
	public void sphere();
	
}
