/*
 * Converts rectangles both ways between AWT's Rectangle2D and RaveRect by copying x, y, width and
 * height unchanged. The reverse direction returns a Rectangle2D.Double typed as Shape.
 */
package com.ibm.rave.awt.internal;

import com.ibm.rave.core.geom.RaveRect;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class AWTShapeHelper {

	public static RaveRect convertRect(Rectangle2D bounds2d) {
		return new RaveRect(bounds2d.getX(), bounds2d.getY(), bounds2d.getWidth(), bounds2d.getHeight());
	}

	public static Shape convertRect(RaveRect bounds2d) {
		return new Rectangle2D.Double(bounds2d.getX(), bounds2d.getY(), bounds2d.getWidth(), bounds2d.getHeight());
	}

}
