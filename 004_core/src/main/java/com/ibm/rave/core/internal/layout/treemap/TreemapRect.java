/*
 * Holds a rectangle's corner x, y and size dx, dy, all starting at 0.
 */
package com.ibm.rave.core.internal.layout.treemap;

public class TreemapRect {
	
	public double dx = 0;
	public double dy = 0;
	public double x = 0;
	public double y = 0;
	
	public TreemapRect(){
		super();
	}
}
