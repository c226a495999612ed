/*
 * Input for one image-map request: the root scene node, the item type strings to select, and three
 * pixel settings for the geometry step.
 */
package com.ibm.rave.library.ext.imagemap;

import com.ibm.rave.codegenerator.annotations.JsonObject;
import com.ibm.rave.core.scene.SceneNode;

import java.util.List;

@JsonObject
public class ImageMapArguments {
	public SceneNode node;
	public List<String> types;
	public double flattenPixels;
	public double outlinePixels;
	public double expandPixels;
}
