/*
 * Group node that carries an arbitrary element name but takes no part in geometry. Its bounding
 * box is a fixed empty rectangle, and it never intersects anything.
 */
package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.scene.SceneNode;

public class GenericSceneNode extends GroupSceneItem {

	private final String _name;
	/**
	 * One zero-sized rectangle returned by both getBBox and calculateBBox.
	 */
	private final RaveRect _bBox = new RaveRect(0,0,0,0);

	public GenericSceneNode(String nsuri, SceneNode context, String name) {
		super(nsuri, context);
		_name = name;
	}
	
	@Override
	public String getName() {
		return _name;
	}
	
	@Override
	protected boolean intersects(RectStruct rect) {
		// Never reported as intersecting any rectangle.
		return false;
	}
	
	@Override
	public RaveRect getBBox() {
		return _bBox;
	}

	@Override
	protected RaveRect calculateBBox() {
		return _bBox;
	}
}
