/*
 * Pairs a namespace with a local name; Namespace.qualify treats a null space as unqualified.
 */
package com.ibm.rave.core.util;

import com.ibm.rave.codegenerator.annotations.JsonObject;

@JsonObject
public class QName {
	public String space;
	public String local;
}
