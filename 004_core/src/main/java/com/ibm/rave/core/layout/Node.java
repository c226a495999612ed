/*
 * Tree node holding only its parent; a null parent marks a root.
 */
package com.ibm.rave.core.layout;

import com.ibm.rave.codegenerator.annotations.JsonObject;
import com.ibm.rave.codegenerator.annotations.SwiftWeak;

@JsonObject
public class Node {
	@SwiftWeak
	public Node parent;
}
