package com.ibm.rave.core.layout;

public class XYMin_Max {

    	// Double.MIN_VALUE is the smallest positive double, not the lowest one,
    	// so the maxima start at -Double.MAX_VALUE
    	public double xMin = Double.MAX_VALUE;
    	public double xMax = -Double.MAX_VALUE;
    	public double yMin = Double.MAX_VALUE;
    	public double yMax = -Double.MAX_VALUE;
    	
    	/**
    	 * Grows the bounds to cover the circle of radius r around x, y; bounds only ever widen.
    	 */
    	public void bound(PackNode node) {
    		xMin = Math.min(node.x - node.r, xMin);
    		xMax = Math.max(node.x + node.r, xMax);
    		yMin = Math.min(node.y - node.r, yMin);
    		yMax = Math.max(node.y + node.r, yMax);
    	};
    }
