/*
 * JSON-mapped node holding a layout position plus its attached datum.
 */
package com.ibm.rave.ext.layout;

import com.ibm.rave.codegenerator.annotations.JsonObject;

@JsonObject
public class DataNode {
	public double x;
	public double y;
	public Object data;
}
