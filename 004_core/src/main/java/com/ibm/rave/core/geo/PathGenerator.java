/*
 * Value function that draws geometry either into a settable drawing context or through a
 * Path2DHandler.
 */
package com.ibm.rave.core.geo;

import com.ibm.rave.core.geom.Path2DHandler;
import com.ibm.rave.core.selector.ValueFunction;

public interface PathGenerator<T extends PathGenerator<?>> extends ValueFunction<Object, Object> {
	
	public DrawingContext context();
	public T context(DrawingContext context);
	
	public void draw(Path2DHandler path);
	
}
