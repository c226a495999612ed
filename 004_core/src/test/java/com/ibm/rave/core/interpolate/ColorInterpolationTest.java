package com.ibm.rave.core.interpolate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ibm.rave.core.Rave;

public class ColorInterpolationTest {

	@Test
	public void interpolatesInEachModel() {
		assertEquals("#800080", Rave.interpolateRgb.create("red", "blue").interpolate(0.5));
		assertEquals("rgba(255,0,0,0.5)", Rave.interpolateRgb.create("rgba(255,0,0,0)", "red").interpolate(0.5));
		// HSL takes the short way round the hue circle: 0 to 240 passes 300.
		assertEquals("#ff00ff", Rave.interpolateHsl.create("red", "blue").interpolate(0.5));
		assertEquals("#ca0088", Rave.interpolateLab.create("red", "blue").interpolate(0.5));
		assertEquals("#fa0080", Rave.interpolateHcl.create("red", "blue").interpolate(0.5));
		// A grey has no hue, so the other end's hue is held.
		assertEquals("#bf4040", Rave.interpolateHsl.create("gray", "red").interpolate(0.5));
		// The generic interpolator picks RGB for colour strings.
		assertEquals("#800080", Rave.interpolate.create("#f00", "rgb(0,0,255)").interpolate(0.5));
	}
}
