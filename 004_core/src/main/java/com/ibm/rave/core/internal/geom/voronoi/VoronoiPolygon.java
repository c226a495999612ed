package com.ibm.rave.core.internal.geom.voronoi;

import com.ibm.rave.core.collections.ArrayEx;

import java.util.List;

/**
 * The vertices of one Voronoi cell as [x, y] lists, not closed, plus the site's datum.
 *
 * @param <T> the type of the site data
 */
public class VoronoiPolygon<T> extends ArrayEx<List<? extends Number>> {
	/** The datum of the cell's site. */
	public T point;
}
