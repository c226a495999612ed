package com.ibm.rave.core.color;

/**
 * A CIE L*a*b* color (D65 white point). Instances are made through {@link Colors}.
 */
public class LAB extends ConvertedColor {
	private final double l, a, b;

	LAB(double l, double a, double b) {
		this.l = l;
		this.a = a;
		this.b = b;
	}

	public double getL() {
		return l;
	}

	/**
	 * @return the a (green-red) channel; LAB has no opacity
	 */
	public double getA() {
		return a;
	}

	public double getB() {
		return b;
	}

	@Override
	public RGB rgb() {
		return Colors.lab_rgb(l, a, b);
	}

	/**
	 * @return the same color in HCL; hue and chroma are NaN when l is not positive
	 */
	public HCL hcl() {
		return l > 0 ? new HCL(Math.toDegrees(Math.atan2(b, a)), Math.sqrt(a * a + b * b), l)
				: new HCL(Double.NaN, Double.NaN, l);
	}

	/**
	 * Lightness rises by 18 per unit of amount, up to 100.
	 */
	@Override
	public LAB brighter(double amount) {
		return new LAB(Math.min(100, l + Colors.LAB_K * amount), a, b);
	}

	/**
	 * Lightness falls by 18 per unit of amount, down to 0.
	 */
	@Override
	public LAB darker(double amount) {
		return new LAB(Math.max(0, l - Colors.LAB_K * amount), a, b);
	}
}
