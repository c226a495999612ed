/*
 * Checks that the font checker replaces a text's font family, when that font cannot show the text,
 * with another family from the CSS list. It looks for one installed font that can show the text
 * and one that cannot, and skips the test when either is missing.
 */
package com.ibm.rave.ext.text.nativeImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.ext.Scenes;
import com.ibm.rave.ext.text.TextExtensions;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

import org.junit.Test;

public class FontCheckerTest {

	private static final String TEXT = "\u03a9\u0416\u5b57";

	@Test
	public void swapsAFontThatCannotShowTheTextForOneListedInTheCss() {
		String lacking = null, showing = null;
		for (Font font : GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) {
			// canDisplayUpTo returns -1 when the font can show every character.
			boolean shows = font.canDisplayUpTo(TEXT) < 0;
			if (shows && showing == null) {
				showing = font.getFamily();
			} else if (!shows && lacking == null) {
				lacking = font.getFamily();
			}
		}
		assumeTrue(lacking != null && showing != null);
		String from = lacking, to = showing;
		Scenes.run(".vizlibrary { font-family: '" + from + "', '" + to + "'; }", root -> {
			TextExtensions.init();
			Selector text = root.append("text").style("font-family", from).text(TEXT);
			text.call((FontChecker) Rave.capabilities.extension("fontchecker"));
			assertEquals(to, text.node().getStyle("font-family"));
		});
	}
}
