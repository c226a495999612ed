/*
 * Holds one touch point's identifier, coordinates and contact geometry, with radius and force
 * defaulting to 1.
 */
package com.ibm.rave.core.event;

public class Touch {

	public String identifier;
	public double clientX;
	public double clientY;
	public double pageX;
	public double pageY;
	public double screenX;
	public double screenY;
	public double radiusX = 1.0;
	public double radiusY = 1.0;
	public double rotationAngle = 0.0;
	public double force = 1.0;
}
