package com.ibm.rave.render.internal.style;

import com.ibm.rave.core.color.RGB;
import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.internal.css.CSSUtil;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.render.internal.nodes.AbstractSceneNode;

/**
 * A drop shadow such as "1px 1px 0px #ffffff": offsets and blur in pixels, and a colour.
 */
public class ShadowStyle {

	public final double offsetX;
	public final double offsetY;
	public final double blur;
	public final RGB color;

	public ShadowStyle(double offsetX, double offsetY, double blur, RGB color) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.blur = blur;
		this.color = color;
	}

	/**
	 * @return the shadow, or null for null, "none" and text that does not parse
	 */
	public static ShadowStyle parse(Object value) {
		if (value == null || value instanceof ShadowStyle) {
			return (ShadowStyle) value;
		}
		String text = value.toString().trim();
		Object[] parts = "none".equals(text) ? null : CSSUtil.parseShadowStyle(text);
		if (parts == null) {
			return null;
		}
		return new ShadowStyle(px(parts[0]), px(parts[1]), px(parts[2]), (RGB) parts[3]);
	}

	private static double px(Object length) {
		return AbstractSceneNode.toPx(length instanceof CSSSize ? (CSSSize) length : CSSUtil.parseSize(length));
	}

	@Override
	public String toString() {
		return ObjectConverter.toString(offsetX) + "px " + ObjectConverter.toString(offsetY) + "px "
				+ ObjectConverter.toString(blur) + "px " + color;
	}
}
