package com.ibm.rave.core.color;

/**
 * A color as hue (degrees, NaN for greys), saturation and lightness (0-1), and opacity. Instances
 * are made through {@link Colors}.
 */
public class HSL extends ConvertedColor {
	private final double h, s, l, a;

	HSL(double h, double s, double l, double a) {
		this.h = h;
		this.s = s;
		this.l = l;
		this.a = a;
	}

	public double getH() {
		return h;
	}

	public double getS() {
		return s;
	}

	public double getL() {
		return l;
	}

	/**
	 * @return the opacity, 1 when opaque
	 */
	public double getA() {
		return a;
	}

	@Override
	public RGB rgb() {
		return Colors.hsl_rgb(h, s, l, a);
	}

	/**
	 * Lightness is divided by 0.7^amount.
	 */
	@Override
	public HSL brighter(double amount) {
		return new HSL(h, s, l / Math.pow(0.7, amount), a);
	}

	/**
	 * Lightness is multiplied by 0.7^amount.
	 */
	@Override
	public HSL darker(double amount) {
		return new HSL(h, s, l * Math.pow(0.7, amount), a);
	}
}
