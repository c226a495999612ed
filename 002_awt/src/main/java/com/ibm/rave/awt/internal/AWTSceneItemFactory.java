/*
 * Maps element names to AWT-backed scene node classes. create tests the name against nine fixed
 * strings and builds the matching node with the same namespace and parent, and otherwise defers to
 * the base factory.
 */
package com.ibm.rave.awt.internal;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.SceneItemFactory;
import com.ibm.rave.render.internal.nodes.awt.AWTCircleSceneNode;
import com.ibm.rave.render.internal.nodes.awt.AWTEllipseSceneNode;
import com.ibm.rave.render.internal.nodes.awt.AWTLineSceneNode;
import com.ibm.rave.render.internal.nodes.awt.AWTPathSceneNode;
import com.ibm.rave.render.internal.nodes.awt.AWTPolygonSceneNode;
import com.ibm.rave.render.internal.nodes.awt.AWTPolylineSceneNode;
import com.ibm.rave.render.internal.nodes.awt.AWTRectSceneNode;
import com.ibm.rave.render.internal.nodes.awt.AWTTextPathSceneNode;
import com.ibm.rave.render.internal.nodes.awt.AWTTextSceneNode;

public class AWTSceneItemFactory extends SceneItemFactory {

	@Override
	public SceneNode create(String nsuri, String name, SceneNode parentContext) {
			// Matching is exact and case-sensitive, and a null name fails every test, so "Rect" or
			// null go to the base factory.
			if ("rect".equals(name)) {
				return new AWTRectSceneNode(nsuri, parentContext);
			}
			if ("circle".equals(name)) {
				return new AWTCircleSceneNode(nsuri, parentContext);
			}
			if ("line".equals(name)) {
				return new AWTLineSceneNode(nsuri, parentContext);
			}
			if ("text".equals(name)) {
				return new AWTTextSceneNode(nsuri, parentContext);
			}
			if ("textPath".equals(name)) {
				return new AWTTextPathSceneNode(nsuri, parentContext);
			}
			if ("path".equals(name)) {
				return new AWTPathSceneNode(nsuri, parentContext);
			}
			if ("polygon".equals(name)) {
				return new AWTPolygonSceneNode(nsuri, parentContext);
			}
			if ("polyline".equals(name)) {
				return new AWTPolylineSceneNode(nsuri, parentContext);
			}
			if ("ellipse".equals(name)) {
				return new AWTEllipseSceneNode(nsuri, parentContext);
			}
			// Any other name is left to SceneItemFactory, so AWT-specific nodes are built only for
			// the nine names above.
			return super.create(nsuri, name, parentContext);
	}


}
