package com.ibm.rave.core.color;

/**
 * A cylindrical L*a*b* color: hue (degrees), chroma and luminance. Instances are made through
 * {@link Colors}.
 */
public class HCL extends ConvertedColor {
	private final double h, c, l;

	HCL(double h, double c, double l) {
		this.h = h;
		this.c = c;
		this.l = l;
	}

	public double getH() {
		return h;
	}

	public double getC() {
		return c;
	}

	public double getL() {
		return l;
	}

	public LAB lab() {
		return Colors.hcl_lab(h, c, l);
	}

	@Override
	public RGB rgb() {
		return lab().rgb();
	}

	/**
	 * Luminance rises by 18 per unit of amount, up to 100.
	 */
	@Override
	public HCL brighter(double amount) {
		return new HCL(h, c, Math.min(100, l + Colors.LAB_K * amount));
	}

	/**
	 * Luminance falls by 18 per unit of amount, down to 0.
	 */
	@Override
	public HCL darker(double amount) {
		return new HCL(h, c, Math.max(0, l - Colors.LAB_K * amount));
	}
}
