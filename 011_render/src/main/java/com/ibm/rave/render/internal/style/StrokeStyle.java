package com.ibm.rave.render.internal.style;

/**
 * The stroke of a node: its paint and the line attributes, with sizes in pixels.
 */
public class StrokeStyle extends AbstractStyle {

	public final AbstractStyle paint;
	public final double width;
	/** The parsed stroke-dasharray, or null for none. */
	public final Object dashArray;
	public final double dashOffset;
	public final String lineCap;
	public final String lineJoin;
	public final double miterLimit;

	public StrokeStyle(AbstractStyle paint, double width, Object dashArray, double dashOffset, String lineCap,
			String lineJoin, double miterLimit) {
		super(paint.opacity);
		this.paint = paint;
		this.width = width;
		this.dashArray = dashArray;
		this.dashOffset = dashOffset;
		this.lineCap = lineCap;
		this.lineJoin = lineJoin;
		this.miterLimit = miterLimit;
	}
}
