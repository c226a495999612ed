/*
 * Draws a closed polygon by turning the points attribute into path text, reusing the parent's path
 * generation, bounds and hit testing.
 */
package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.AbstractRenderer;

public class PolygonSceneItem extends PathSceneItem {
	
	public PolygonSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
	}

	@Override
	public int getDrawType() {
		return 1010;
	}

    @Override
	public String getName() {
		return "polygon";
	}
	
    @Override
	public void paint(AbstractRenderer renderer) {
		String points = (String)attributes.getByIndex(17);
		// Null or empty points skip painting entirely.
		if (points != null && points.length() > 0){
			renderer.setStrokeAndFill(this);
			renderer.drawPath(this);
		}
	}
	
    @Override
	public String getPathString(){
		String points = (String)attributes.getByIndex(17);
		
		// Wraps the points as a closed path, so "0,0 10,0 10,10" becomes "M0,0 10,0 10,10Z".
		return "M"+points+"Z";
	}	
}
