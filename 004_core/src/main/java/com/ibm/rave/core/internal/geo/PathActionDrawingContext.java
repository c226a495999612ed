package com.ibm.rave.core.internal.geo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.ibm.rave.core.geo.DrawingContext;

/**
 * Records drawing calls instead of drawing, so that they can be replayed later (for instance as a
 * path node's geometry). beginPath discards what was recorded, as it starts a new path.
 */
public class PathActionDrawingContext implements DrawingContext {

	private final List<Consumer<DrawingContext>> actions = new ArrayList<Consumer<DrawingContext>>();

	public void beginPath() {
		actions.clear();
	}

	public void moveTo(double x, double y) {
		actions.add(c -> c.moveTo(x, y));
	}

	public void lineTo(double x, double y) {
		actions.add(c -> c.lineTo(x, y));
	}

	public void arc(double x, double y, double r, double a0, double a1) {
		actions.add(c -> c.arc(x, y, r, a0, a1));
	}

	public void closePath() {
		actions.add(DrawingContext::closePath);
	}

	void replay(DrawingContext target) {
		for (Consumer<DrawingContext> a : actions) {
			a.accept(target);
		}
	}
}
