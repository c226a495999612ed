package com.ibm.rave.core.color;

/**
 * A colour of a model other than RGB: contrast shifts and luminance go through its RGB value.
 */
abstract class ConvertedColor extends Color {

	@Override
	public Color contrastShift() {
		return rgb().contrastShift();
	}

	@Override
	public Color contrastShift(Object ratio) {
		return rgb().contrastShift(ratio);
	}

	@Override
	public Color contrastShift(double ratio) {
		return rgb().contrastShift(ratio);
	}

	@Override
	public Color contrastShift(Object luminanceThreshold, double amount) {
		return rgb().contrastShift(luminanceThreshold, amount);
	}

	@Override
	public double getLuminance() {
		return rgb().getLuminance();
	}
}
