/*
 * Checks the CSS parsing helpers in CSSUtil and one of their callers: sizes with units, the font
 * shorthand and its family list, url id links, dash arrays and shadow strings. Each test passes
 * literal strings to the static parsers and compares the parts or printed strings they return,
 * including the null returned for input that does not parse.
 */
package com.ibm.rave.core.internal.css;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.rave.core.color.RGB;
import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.css.CSSUnit;
import com.ibm.rave.core.nativeImpl.graphicUtils.RenderingFontUtils;
import com.ibm.rave.core.util.RaveUtil;

import java.awt.Font;

import org.junit.Test;

public class CSSUtilTest {

	@Test
	public void parsesLengthsWithUnits() {
		// Surrounding spaces and an upper-case unit are accepted, and toString writes the unit
		// back in lower case.
		CSSSize size = RaveUtil.getInstance().parseCSSSize(" 1.5EM ");
		assertEquals(1.5, size.value, 0);
		assertSame(CSSUnit.UNIT_EM, size.unit);
		assertEquals("1.5em", size.toString());
		// A bare number, given as a string or a double, takes the px unit; "-.5%" gains its
		// leading zero when printed.
		assertEquals("12px", CSSUtil.parseSize("12").toString());
		assertEquals("12px", CSSUtil.parseSize(12.0).toString());
		assertEquals("-0.5%", CSSUtil.parseSize("-.5%").toString());
		assertSame(CSSUnit.UNIT_CM, CSSUtil.parseSize("2cm").unit);
		// Trailing tokens and unknown units both give null rather than a partial size.
		assertNull(CSSUtil.parseSize("12 px x"));
		assertNull(CSSUtil.parseSize("2furlongs"));
		assertNull(CSSUtil.parseSize(null));
	}

	@Test
	public void parsesFontShorthandIntoAwtFont() {
		// The line height after the slash does not reach the AWT font, and the 12pt size shows as
		// 16, the pixel size at 4/3 pixels per point.
		Font font = RenderingFontUtils.findFontFromCSS("italic bold 12pt/14pt serif");
		assertEquals(Font.ITALIC | Font.BOLD, font.getStyle());
		assertEquals(16, font.getSize());
		assertEquals("Serif", font.getFamily());
		// The shorthand is split into six slots: small-caps lands in slot 1, the size in slot 3
		// and the family list in slot 5, and slots not given read "normal".
		assertArrayEquals(new String[] { "normal", "small-caps", "normal", "10px", "normal", "'Times New Roman', serif" },
				CSSUtil.parseFont("small-caps 10px 'Times New Roman', serif"));
		// A shorthand with no size leaves the size slot null.
		assertNull(CSSUtil.parseFont("bold serif")[3]);
		// Quotes are stripped, runs of spaces collapse to one, and the names are joined by a bare
		// comma.
		assertEquals("Times New Roman,serif", CSSUtil.parseFontFamily(" 'Times  New Roman' , serif"));
		// A numeric weight is written as a whole-number string.
		assertEquals("700", CSSUtil.parseWeight(700.0));
	}

	@Test
	public void parsesLinksDashesAndShadowColours() {
		assertEquals("grad-1", CSSUtil.parseIdUrlLink("url( '#grad-1' )"));
		assertNull(CSSUtil.parseIdUrlLink("red"));
		assertArrayEquals(new float[] { 5, 3, 2 }, (float[]) CSSUtil.parseDashArray("5px, 3 2"), 0);
		assertNull(CSSUtil.parseDashArray("none"));
		assertNull(CSSUtil.parseDashArray("0 0"));
		assertNull(CSSUtil.parseDashArray("5 -1"));

		Object[] shadow = CSSUtil.parseShadowStyle("rgb(255, 0, 0) 1px 2px");
		assertEquals("1px", shadow[0]);
		assertEquals("2px", shadow[1]);
		assertEquals("0px", shadow[2]);
		RGB red = (RGB) shadow[3];
		assertEquals("#ff0000", red.toString());
		assertNull(CSSUtil.parseShadowStyle("1px #000"));
		assertNull(CSSUtil.parseShadowStyle("none"));
	}
}
