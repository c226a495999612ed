/*
 * Groups two mutable style holders, one for shapes and one for lines, whose public string fields
 * all start as null.
 */
package com.ibm.rave.bundles.components;

public class StyleStructs {

	public static class ShapeStyle {
		public String _fill = null;
		public String _stroke = null;
		public String _strokeWidth = null;
	}

	public static class LineStyle {
		public String _stroke = null;
		public String _strokeWidth = null;
		public String _dashArray = null;
	}
}
