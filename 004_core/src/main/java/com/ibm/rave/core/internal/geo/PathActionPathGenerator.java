/*
 * Holds a drawing context and, when asked to draw, replays that context's recorded actions onto
 * the given handler through a PathGeneratorConverter. getValue always returns null.
 */
package com.ibm.rave.core.internal.geo;

import com.ibm.rave.core.geo.DrawingContext;
import com.ibm.rave.core.geo.PathGenerator;
import com.ibm.rave.core.geom.Path2DHandler;

/**
 * Draws the actions recorded by a PathActionDrawingContext; it has no path text.
 */
public class PathActionPathGenerator implements PathGenerator<PathActionPathGenerator> {

	private DrawingContext context;

	public PathActionPathGenerator() {
	}

	public DrawingContext context() {
		return context;
	}

	public PathActionPathGenerator context(DrawingContext c) {
		context = c;
		return this;
	}

	public void draw(Path2DHandler p) {
		// Only a PathActionDrawingContext has actions to replay; any other context, or null, draws
		// nothing.
		if (context instanceof PathActionDrawingContext) {
			((PathActionDrawingContext) context).replay(new PathGeneratorConverter(p));
		}
	}

	public Object getValue(Object c, Object d, int i, int j) {
		return null;
	}
}
