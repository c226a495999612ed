/*
 * Single shared entry point for building geometry helpers. Each method passes its arguments to
 * QuadTree, Polygon, Voronoi or Hull and returns the new object or its result. The class holds no
 * state, so INSTANCE serves every caller.
 */
package com.ibm.rave.core.geom;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.geom.voronoi.VoronoiPolygon;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

import java.util.List;

public final class Geom {

	public static final Geom INSTANCE = new Geom();

	private Geom() {
		
	}

	public <T> QuadTree<T> quadtree() {
		return QuadTree.createQuadTree();
	}
	
	public <T extends PointStruct> QuadTree.RootQTNode<T> quadtree(List<T> data) {
		return QuadTree.createQuadTree(data);
	}

	public <T extends PointStruct> QuadTree.RootQTNode<T> quadtree(List<T> data, double x1, double y1, double x2, double y2) {
		return QuadTree.createQuadTree(data, x1, y1, x2, y2);
	}
	
	public <T extends PointStruct> QuadTree.RootQTNode<T> quadtree(List<T> data, double x1, double y1) {
		return QuadTree.createQuadTree(data, x1, y1);
	}

	public Polygon polygon(List<List<? extends Number>> coordinates) {
		return new Polygon(coordinates);
	}

	public Voronoi voronoi() {
		return new Voronoi();
	}
	
	@Deprecated
	public <T> ArrayEx<VoronoiPolygon<T>> voronoi(ArrayEx<T> data) {
		return new Voronoi().voronoi(data);
	}
	
	public Hull hull() {
		return new Hull();
	}
	
	public ArrayEx<Point> hull(List<Point> data) {
		return new Hull().hull(data);
	}
	
	/**
	 * Converts the vertex list to an array and returns the triangles Voronoi computes from it,
	 * each an array of T.
	 */
	@Deprecated
	public <T> ArrayEx<ArrayEx<T>> delaunay(List<T> vertices) {
		return new Voronoi().triangles(ObjectConverter.<T>listToArray(vertices));
	}


}
