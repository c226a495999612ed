/*
 * A list of treemap nodes that carries a public area total, starting at 0.
 */
package com.ibm.rave.core.internal.layout.treemap;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.layout.treemap.TreemapNode;

@SuppressWarnings("serial")
public class Row extends ArrayEx<TreemapNode> {

	public double area = 0;
	
	public Row(){
		super();
	}

}
