package com.ibm.rave.core.svg;

/**
 * Datum read by the default accessors of Arc: radii and angles in radians, angle 0 at 12 o'clock.
 */
public class ArcData {
	public double innerRadius;
	public double outerRadius;
	public double startAngle;
	public double endAngle;
	public double padAngle;
}
