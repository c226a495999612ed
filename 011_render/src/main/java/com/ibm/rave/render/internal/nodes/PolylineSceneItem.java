/*
 * Draws an open polyline by turning the points attribute into path text, reusing the parent's path
 * generation, bounds and hit testing.
 */
package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.AbstractRenderer;

public class PolylineSceneItem extends PathSceneItem {
	
	public PolylineSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
	}

	@Override
	public int getDrawType() {
		return 1009;
	}
	
    @Override
	public String getName() {
		return "polyline";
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
		
		// Only a move command is prefixed and no close is added, so "0,0 10,0" becomes "M0,0
		// 10,0".
		return "M"+points;
	}

}
