/*
 * Treemap layout node that also carries an integer index in _index.
 */
package com.ibm.rave.bundles.treemapBundle;

import com.ibm.rave.core.layout.treemap.TreemapNode;

public class IndexedTreemapNode extends TreemapNode {
	public int _index;
}
