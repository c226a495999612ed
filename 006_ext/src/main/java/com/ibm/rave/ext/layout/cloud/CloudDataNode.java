/*
 * JSON-mapped word node for the cloud layout, carrying text, font, size and placement settings
 * plus package-level bounds, sprite and offset fields.
 */
package com.ibm.rave.ext.layout.cloud;

import com.ibm.rave.codegenerator.annotations.JsonObject;
import com.ibm.rave.core.collections.ArrayEx;

@JsonObject
public class CloudDataNode { 

	public int padding;
	public int size;
	public Integer rotate;
	public Object weight;
	public Object style;
	public Object font;
	public String text;
	public int x;
	public int y;
	
	public Double value;
	
	protected double width;
	protected double height;
	
	double x0;
	double y0;
	double x1;
	double y1;
	
	ArrayEx<Integer> sprite;
	boolean hasText;
	
	Integer xoff;
	Integer yoff;
}
