/*
 * Clips a line segment to an axis-aligned rectangle by narrowing the range [t0, t1] of the segment
 * a + t·(b − a), one edge at a time. The rectangle is fixed by create, and clip does the
 * narrowing. A segment wholly outside gives null. Otherwise the same Line is returned, with each
 * cut endpoint replaced by a point from the clipper's PointCreator.
 */
package com.ibm.rave.core.geom;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public final class ClipLine {
	/**
	 * Used when no creator is given; it builds a plain PointStruct.
	 */
	private static PointCreator DEFAULT_POINT_CREATOR = new PointCreator() {
		@Override
		public PointStruct apply(double x, double y) {
			return new PointStruct(x, y);
		}
	};
	
	public static LineClipper create(double x0, double y0, double x1, double y1) {
		return new InnerClipper(x0, y0, x1, y1);
	}
	
	public static LineClipper create(double x0, double y0, double x1, double y1, PointCreator creator) {
		InnerClipper iclipper = new InnerClipper(x0, y0, x1, y1);
		iclipper.pointCreator = creator;
		return iclipper;
	}
	
    @FunctionClass("clip")
    @SwiftClosure("clip")
	public static interface LineClipper {
		public Line clip(Line line);
	}
	
    @FunctionClass("apply")
    @SwiftClosure("apply")
	public static interface PointCreator {
		public PointStruct apply(double x, double y);
	}
	
	private static class InnerClipper implements LineClipper {
		/**
		 * The edge tests treat (x0, y0) as the low corner and (x1, y1) as the high corner.
		 */
		private final double x0, y0, x1, y1;
		private PointCreator pointCreator = DEFAULT_POINT_CREATOR;
		
		InnerClipper(double x0, double y0, double x1, double y1) {
			this.x0 = x0;
			this.y0 = y0;
			this.x1 = x1;
			this.y1 = y1;
		}
		
		@Override
		public Line clip(Line line) {
			PointStruct a = line.getA();
			PointStruct b = line.getB();
			double ax = a.x;
			double ay = a.y;
			double bx = b.x;
			double by = b.y;
			double t0 = 0, t1 = 1;
			double dx = bx - ax;
			double dy = by - ay;
			double r;
			
			// left
			r = x0 - ax;
			// A zero dx counts as false, so a vertical segment left of the box is rejected here.
			// Otherwise r becomes the t where the segment meets this edge; when dx is zero,
			// neither branch below runs.
			if (!ObjectConverter.toBoolean(dx) && r > 0) return null;
			r /= dx;
			if (dx < 0) {
				if (r < t0) return null;
				if (r < t1) t1 = r;
			} else if (dx > 0) {
				if (r > t1) return null;
				if (r > t0) t0 = r;
			}
			
			// right
			r = x1 - ax;
			if (!ObjectConverter.toBoolean(dx) && r < 0) return null;
			r /= dx;
			if (dx < 0) {
				if (r > t1) return null;
				if (r > t0) t0 = r;
			} else if (dx > 0) {
				if (r < t0) return null;
				if (r < t1) t1 = r;
			}
			
			// top
			r = y0 - ay;
			if (!ObjectConverter.toBoolean(dy) && r > 0) return null;
			r /= dy;
			if (dy < 0) {
				if (r < t0) return null;
				if (r < t1) t1 = r;
			} else if (dy > 0) {
				if (r > t1) return null;
				if (r > t0) t0 = r;
			}
			
			// bottom
			r = y1 - ay;
			if (!ObjectConverter.toBoolean(dy) && r < 0) return null;
			r /= dy;
			if (dy < 0) {
				if (r > t1) return null;
				if (r > t0) t0 = r;
			} else if (dy > 0) {
				if (r < t0) return null;
				if (r < t1) t1 = r;
			}
			
			// Example: box 0..10 on both axes, segment (-5, 5) to (5, 5). Here dx = 10 and the
			// left edge gives t0 = 0.5, so A becomes (0, 5) and B stays.
			if (t0 > 0) {
				// handle a
				line.setA(this.pointCreator.apply(ax + (t0 * dx), ay + (t0 * dy)));
			}
			if (t1 < 1) {
				// handle b
				line.setB(this.pointCreator.apply(ax + (t1 * dx), ay + (t1 * dy)));
			}
			return line;
		}
	}
}
