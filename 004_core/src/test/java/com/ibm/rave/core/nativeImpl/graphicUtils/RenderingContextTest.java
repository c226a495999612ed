/*
 * Checks that save and restore on a 2d RenderingContext keep a stack of states: restore brings
 * fillStyle back to the latest save, and a font changed after save is put back as well, which the
 * unchanged text width shows.
 */
package com.ibm.rave.core.nativeImpl.graphicUtils;

import static org.junit.Assert.assertEquals;

import com.ibm.rave.core.Rave;

import org.junit.Test;

public class RenderingContextTest {

	@Test
	public void restoreBringsBackTheMostRecentSavedStateAndItsFont() {
		RenderingContext context = Rave.canvas.create(50, 50).getContext("2d");
		context.fillStyle = "blue";
		context.save();
		context.fillStyle = "green";
		context.save();
		context.fillStyle = "yellow";
		context.restore();
		assertEquals("green", context.fillStyle);

		context.font = "10px sans-serif";
		double width = context.measureText("hello").width;
		context.save();
		context.font = "40px sans-serif";
		context.measureText("hello");
		context.restore();
		assertEquals(width, context.measureText("hello").width, 0);
	}
}
