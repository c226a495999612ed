/*
 * JSON-mapped inset sizes, one per side; any side may be null.
 */
package com.ibm.rave.core.geom;

import com.ibm.rave.codegenerator.annotations.JsonObject;

@JsonObject
public class Insets {
	public Integer top;
	public Integer left;
	public Integer bottom;
	public Integer right;
}
