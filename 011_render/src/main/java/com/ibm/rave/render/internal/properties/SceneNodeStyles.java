package com.ibm.rave.render.internal.properties;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The style names of the scene nodes, indexed by style id. The ids are the numbers the scene items,
 * the converter and the renderer use.
 */
public final class SceneNodeStyles {

	/** Style name by style id. */
	public static final List<String> propertyNames = Collections.unmodifiableList(Arrays.asList(
			"x", "y", "width", "height", "x1", "y1", "r", "x2", "y2", "cx", // 0-9
			"cy", "transform", "rx", "ry", "line-height", "dx", "dy", "offset", "fx", "fy", // 10-19
			"font", "font-family", "font-size", "font-style", "font-weight", "font-variant", "display", "text-anchor", "fill", "stroke", // 20-29
			"fill-opacity", "stroke-width", "stroke-opacity", "opacity", "stroke-dasharray", "stroke-dashoffset", "stroke-linecap", "stroke-linejoin", "stroke-miterlimit", "fill-rule", // 30-39
			"stop-color", "stop-opacity", "pointer-events", "color", "clip-path", "visibility", "text-shadow", "shape-rendering")); // 40-47

	private SceneNodeStyles() {
	}

	/**
	 * True for the geometry, font and text-anchor styles, whose change invalidates the node's layout.
	 */
	public static boolean isLayoutStyle(int id) {
		return id >= 0 && id <= 27 && id != 11 && id != 26;
	}
}
