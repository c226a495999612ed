package com.ibm.rave.core.layout.force;

/**
 * A spring between two nodes of the force layout.
 */
public class ForceLink {
	public ForceNode source;
	public ForceNode target;
	public Object data;
}
