/*
 * Something that can replay its outline as calls on a Path2DHandler.
 */
package com.ibm.rave.core.internal.geo;

import com.ibm.rave.core.geom.Path2DHandler;

public interface PathDrawable {

	void draw(final Path2DHandler pathHandler);
}
