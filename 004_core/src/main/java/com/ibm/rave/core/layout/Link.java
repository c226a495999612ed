/*
 * Edge record pairing the source and target nodes that bundle paths connect.
 */
package com.ibm.rave.core.layout;

import com.ibm.rave.codegenerator.annotations.JsonObject;

@JsonObject
public class Link {
	Node source;
	Node target;
}
