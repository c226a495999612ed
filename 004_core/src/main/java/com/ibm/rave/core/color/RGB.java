package com.ibm.rave.core.color;

import com.ibm.rave.core.internal.color.ContrastShift;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

/**
 * An sRGB color with 0-255 channels and an opacity. Instances are made through {@link Colors}.
 */
public class RGB extends Color {
	private final int r, g, b;
	private final double a;

	/**
	 * Channels are truncated and clamped to 0..255.
	 */
	RGB(double r, double g, double b, double a) {
		this.r = clamp(r);
		this.g = clamp(g);
		this.b = clamp(b);
		this.a = a;
	}

	private static int clamp(double v) {
		return Double.isNaN(v) ? 0 : (int) Math.max(0, Math.min(255, v));
	}

	public int getR() {
		return r;
	}

	public int getG() {
		return g;
	}

	public int getB() {
		return b;
	}

	/**
	 * @return the opacity, 1 when opaque
	 */
	public double getA() {
		return a;
	}

	@Override
	public RGB rgb() {
		return this;
	}

	/**
	 * Channels are divided by 0.7^amount; channels below 30 start from 30 so black can brighten.
	 */
	@Override
	public RGB brighter(double amount) {
		double k = Math.pow(0.7, amount);
		int i = 30;
		if (r == 0 && g == 0 && b == 0) {
			return new RGB(i, i, i, a);
		}
		return new RGB((r > 0 && r < i ? i : r) / k, (g > 0 && g < i ? i : g) / k, (b > 0 && b < i ? i : b) / k, a);
	}

	/**
	 * Channels are multiplied by 0.7^amount.
	 */
	@Override
	public RGB darker(double amount) {
		double k = Math.pow(0.7, amount);
		return new RGB(k * r, k * g, k * b, a);
	}

	/**
	 * @return the same color in HSL; hue is NaN for greys, saturation NaN for black and white
	 */
	public HSL hsl() {
		double rr = r / 255.0, gg = g / 255.0, bb = b / 255.0;
		double min = Math.min(rr, Math.min(gg, bb)), max = Math.max(rr, Math.max(gg, bb));
		double d = max - min, h, s, l = (max + min) / 2;
		if (d != 0) {
			s = l < .5 ? d / (max + min) : d / (2 - max - min);
			h = rr == max ? (gg - bb) / d + (gg < bb ? 6 : 0) : gg == max ? (bb - rr) / d + 2 : (rr - gg) / d + 4;
			h *= 60;
		} else {
			h = Double.NaN;
			s = l > 0 && l < 1 ? 0 : h;
		}
		return new HSL(h, s, l, a);
	}

	/**
	 * Shifts the color lighter or darker, by its luminance, until it has a 4.5:1 contrast ratio
	 * with itself.
	 */
	@Override
	public RGB contrastShift() {
		return ContrastShift.updateColor(this, this);
	}

	/**
	 * @param ratio the contrast ratio, a number or numeric string
	 */
	@Override
	public RGB contrastShift(Object ratio) {
		return contrastShift(ObjectConverter.toDouble(ratio));
	}

	/**
	 * Shifts the color lighter or darker, by its luminance, until it has the given contrast ratio
	 * (1 to 21) with itself; 21 gives black or white.
	 */
	@Override
	public RGB contrastShift(double ratio) {
		return ContrastShift.updateColor(this, this, ratio);
	}

	/**
	 * Darker by the amount when the luminance is above the threshold, else brighter.
	 */
	@Override
	public RGB contrastShift(Object luminanceThreshold, double amount) {
		return getLuminance() > ObjectConverter.toDouble(luminanceThreshold) ? darker(amount) : brighter(amount);
	}

	/**
	 * @return the WCAG relative luminance, 0 for black to 1 for white
	 */
	@Override
	public double getLuminance() {
		return ContrastShift.getLuminance(this);
	}

	/**
	 * @return "#rrggbb" when opaque, else "rgba(r,g,b,a)"
	 */
	@Override
	public String toString() {
		if (a < 1) {
			return "rgba(" + r + "," + g + "," + b + "," + ObjectConverter.toString(a) + ")";
		}
		return String.format("#%02x%02x%02x", r, g, b);
	}
}
