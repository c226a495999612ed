/*
 * Turns each link into the chain of tree nodes from its source up to the lowest ancestor it shares
 * with the target, then down to the target. bundle maps every link through layout_bundlePath,
 * which relies on ancestor lists built by climbing parent pointers.
 */
package com.ibm.rave.core.layout;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.selector.ValueFunction;

public class BundleLayout implements ValueFunction<Object, Object[]>{
	
	@Override
	@SwiftMethodOverload(skip=true)
	public Object[] getValue(Object context, Object data, int index, int groupIndex) {
		return bundle((ArrayEx<Link>) data).toArray();
	}
	
	//layout_bundle
	public ArrayEx<ArrayEx<Node>> bundle (ArrayEx<Link> links) {
	    final ArrayEx<ArrayEx<Node>> paths = new ArrayEx<ArrayEx<Node>>();
	    int i=-1;
	    for (int n = links.length();++i<n;) {
	      paths.push(new ArrayEx[] { layout_bundlePath(links.get(i)) });
	    }
	    return paths;
	}

	//layout_bundleAncestors
	private ArrayEx<Node> layout_bundleAncestors (Node node) {
	    // The list runs from the node up to its root, with the root last.
	    Node _node = node;
	    final ArrayEx<Node> ancestors = new ArrayEx<Node>();
	    Node parent = _node.parent;
	    while (parent != null) {
	    	ancestors.push(new Node[]{_node});
	    	_node = parent;
	    	parent = parent.parent;
	    }
	    ancestors.push(new Node[]{_node});
	    return ancestors;
	}

	//layout_bundleLeastCommonAncestor
	private Node layout_bundleLeastCommonAncestor (Node a,Node b) {
		Node ancestor = null;
		if (a == b) {
			return a;
		} else {
		    final ArrayEx<Node> aNodes = layout_bundleAncestors(a);
		    final ArrayEx<Node> bNodes = layout_bundleAncestors(b);
		    Node aNode = aNodes.pop(); 
		    Node bNode = bNodes.pop();
		   
		    // Ancestors are popped from the root end while both chains match, so the last match is
		    // the lowest common ancestor.
		    while (aNode == bNode) {
		    	ancestor = aNode;
		    	aNode = aNodes.pop();
		    	bNode = bNodes.pop();
		    }
		}
	   
	    return ancestor;
	}

	//layout_bundlePath
	private ArrayEx<Node> layout_bundlePath (Link link) {
	    Node start = link.source;
	    Node end = link.target;
	    final Node lca = layout_bundleLeastCommonAncestor(start, end);
	    final ArrayEx<Node> points = new ArrayEx<Node>(start);
	    Node parent;
	    while (start != lca) {
	    	parent = start.parent;
	    	start = parent;
	    	points.push(new Node[]{start});
	    }
	    final int k = points.length();
	    while (end != lca) {
	      // Target-side nodes are each inserted at the same index k, so later (higher) ones land
	      // before earlier ones. For source A and target B under P, the path is [A,P] and then
	      // [A,P,B].
	      points.splice(k, 0, new Node[]{end});
	      parent = end.parent;
	      end = parent;
	    }

	    return points;
	  }



}
