/*
 * Checks colour parsing, conversion between the RGB, HSL, LAB and HCL models, and brightness and
 * contrast steps. Each model is read back through its getters or printed by toString. Every test
 * builds its colours fresh through the Colors and Rave factories, so the tests share no state.
 */
package com.ibm.rave.core.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.rave.core.Rave;

public class ColorsTest {

	@Test
	public void parsesConvertsAndPrints() {
		assertEquals("#4682b4", Rave.rgb("SteelBlue").toString());
		assertEquals("#ff0000", Colors.newRGB("#f00").toString());
		assertEquals("#4682b4", Colors.newRGB(" #4682B4 ").toString());
		// Percent channels scale 255, so 20% gives 51, printed as 33.
		assertEquals("#ff0033", Colors.newRGB("rgb(100%, 0%, 20%)").toString());
		assertEquals("#008000", Colors.newRGB("hsl(120, 100%, 25%)").toString());
		// With an alpha below 1 the text keeps the rgba form and the alpha instead of going to
		// hex.
		assertEquals("rgba(255,0,0,0.5)", Colors.newRGB("rgba(255,0,0,0.5)").toString());

		HSL hsl = Colors.newHSL("hsl(120, 50%, 20%)");
		assertEquals(120, hsl.getH(), 0);
		assertEquals(0.5, hsl.getS(), 0);
		assertEquals(0.2, hsl.getL(), 0);
		HSL red = Colors.newHSL("#ff0000");
		assertEquals(0, red.getH(), 0);
		assertEquals(1, red.getS(), 0);
		assertEquals(0.5, red.getL(), 0);

		LAB lab = Colors.newLAB("red");
		assertEquals(53.24, lab.getL(), 0.01);
		assertEquals(80.09, lab.getA(), 0.01);
		assertEquals(67.20, lab.getB(), 0.01);
		HCL hcl = Colors.newHCL("red");
		// HCL is the polar form of LAB: hue is atan2(b, a) in degrees and chroma is sqrt(80.09² +
		// 67.20²) ≈ 104.55, while L carries over unchanged.
		assertEquals(39.999, hcl.getH(), 0.01);
		assertEquals(104.55, hcl.getC(), 0.01);
		assertEquals(lab.getL(), hcl.getL(), 1e-9);

		// Round trips through every model land on the same colour.
		assertEquals("#4682b4", Colors.newRGB(Colors.newHSL("steelblue")).toString());
		assertEquals("#4682b4", Colors.newRGB(Colors.newLAB("steelblue")).toString());
		assertEquals("#4682b4", Colors.newRGB(Colors.newHCL(Colors.newLAB("steelblue"))).toString());
		// LAB text prints as RGB hex, so it compares the same way as the lines above.
		assertEquals("#4682b4", Colors.newLAB(Colors.newHCL("steelblue")).toString());

		RGB c = Colors.newRGB(100, 50, 0);
		// Brighter divides each channel by 0.7 and drops the fraction: 100 / 0.7 = 142.86 gives
		// 142 (8e) and 50 / 0.7 = 71.4 gives 71 (47). Darker multiplies by 0.7, giving 70 (46) and
		// 35 (23).
		assertEquals("#8e4700", c.brighter().toString());
		assertEquals("#462300", c.darker().toString());
		// LAB and HCL steps move L by 18 per step, so one step darker is -18 and two steps
		// brighter are +36. HSL divides L by 0.7 per step, as RGB does.
		assertEquals(lab.getL() - 18, Colors.newLAB("red").darker(1).getL(), 1e-9);
		assertEquals(hcl.getL() + 36, Colors.newHCL("red").brighter(2).getL(), 1e-9);
		assertEquals(0.2 / 0.7, Colors.newHSL(0, 1, 0.2).brighter(1).getL(), 1e-9);
	}

	@Test
	public void invalidStringsGiveBlack() {
		// Each string fails to parse, and a failed parse yields black rather than an exception.
		// The string is the assertion message, so a failure names its input.
		for (String s : new String[] { "nonsense", "#12", "#ggg", "rgb(a,b,c)", "hsl()", "", "rebecca" }) {
			assertEquals(s, "#000000", Colors.newRGB(s).toString());
		}
		assertEquals("#000000", Colors.newRGB((Object) null).toString());
		// Name lookup ignores case, and hex text is not a name.
		assertTrue(Colors.isRGBColorName("Red"));
		assertFalse(Colors.isRGBColorName("#f00"));
	}

	@Test
	public void edgeRules() {
		// Greys have no hue; black and white have no saturation either.
		assertTrue(Double.isNaN(Colors.newHSL("gray").getH()));
		assertEquals(0, Colors.newHSL("gray").getS(), 0);
		assertTrue(Double.isNaN(Colors.newHSL("black").getS()));
		assertTrue(Double.isNaN(Colors.newHCL("black").getH()));
		// Black brightens from 30; channels clamp at 255.
		assertEquals("#1e1e1e", Colors.newRGB("black").brighter().toString());
		assertEquals("#ffffff", Colors.newRGB("white").brighter(3).toString());
		// A 21:1 contrast shift is only reachable by black or white.
		assertEquals("#000000", Colors.newRGB("yellow").contrastShift(21).toString());
		assertEquals("#ffffff", Colors.newRGB("navy").contrastShift(21).toString());
		assertEquals(1, Colors.newRGB("white").getLuminance(), 1e-9);
	}
}
