/*
 * Turns an element name into a scene node whose class matches that name, so a scene built from
 * SVG-style tags such as rect, g or path gets node types the renderer can lay out and paint. Each
 * call builds a new node and hands it the namespace URI and parent context as given; the factory
 * keeps no state.
 */
package com.ibm.rave.render;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.scene.SceneNodeFactory;
import com.ibm.rave.render.internal.nodes.CircleSceneItem;
import com.ibm.rave.render.internal.nodes.ClipPathSceneItem;
import com.ibm.rave.render.internal.nodes.DefsSceneItem;
import com.ibm.rave.render.internal.nodes.EllipseSceneItem;
import com.ibm.rave.render.internal.nodes.GenericSceneNode;
import com.ibm.rave.render.internal.nodes.GroupSceneItem;
import com.ibm.rave.render.internal.nodes.ImageSceneItem;
import com.ibm.rave.render.internal.nodes.LineSceneItem;
import com.ibm.rave.render.internal.nodes.LinearGradientSceneItem;
import com.ibm.rave.render.internal.nodes.PathSceneItem;
import com.ibm.rave.render.internal.nodes.PolygonSceneItem;
import com.ibm.rave.render.internal.nodes.PolylineSceneItem;
import com.ibm.rave.render.internal.nodes.RadialGradientSceneItem;
import com.ibm.rave.render.internal.nodes.RectSceneItem;
import com.ibm.rave.render.internal.nodes.StopSceneItem;
import com.ibm.rave.render.internal.nodes.TSpanSceneItem;
import com.ibm.rave.render.internal.nodes.TextPathSceneItem;
import com.ibm.rave.render.internal.nodes.TextSceneItem;

public class SceneItemFactory implements SceneNodeFactory {

	public SceneItemFactory() {
		super();
	}
	
	/**
	 * Picks the node class only by name; nsuri plays no part in the choice, so a "rect" in any
	 * namespace still yields a RectSceneItem. Matching is exact and case-sensitive, so "Rect" or
	 * "RECT" match no branch.
	 */
	public SceneNode create(final String nsuri, final String name, final SceneNode parentContext) {
	    // Calling equals on the literal keeps a null name from throwing; null matches no branch
	    // and reaches the generic node below.
	    if("rect".equals(name)) {
	        return new RectSceneItem(nsuri, parentContext);
	    } else if("circle".equals(name)) {
            return new CircleSceneItem(nsuri, parentContext);
        } else if("line".equals(name)) {
            return new LineSceneItem(nsuri, parentContext);
        } else if("text".equals(name)) {
            return new TextSceneItem(nsuri, parentContext);
        } else if("textPath".equals(name)) {
            return new TextPathSceneItem(nsuri, parentContext);
        } else if("g".equals(name)) {
            return new GroupSceneItem(nsuri, parentContext);
        } else if("path".equals(name)) {
            return new PathSceneItem(nsuri, parentContext);
        } else if("polygon".equals(name)) {
            return new PolygonSceneItem(nsuri, parentContext);
        } else if("polyline".equals(name)) {
            return new PolylineSceneItem(nsuri, parentContext);
        } else if("defs".equals(name)) {
            return new DefsSceneItem(nsuri, parentContext);
        } else if("linearGradient".equals(name)) {
            return new LinearGradientSceneItem(nsuri, parentContext);
        } else if("radialGradient".equals(name)) {
            return new RadialGradientSceneItem(nsuri, parentContext);
        } else if("stop".equals(name)) {
            return new StopSceneItem(nsuri, parentContext);
        } else if("image".equals(name)) {
        	return new ImageSceneItem(nsuri, parentContext);
        } else if("ellipse".equals(name)) {
        	return new EllipseSceneItem(nsuri, parentContext);
        } else if("clipPath".equals(name)) {
        	// This is the type that AbstractRenderer casts to when a node's computed style names a
        	// clip path.
        	return new ClipPathSceneItem(nsuri, parentContext);
        } else if("tspan".equals(name)) {
        	return new TSpanSceneItem(nsuri, parentContext);
        }
	    // Any other name, including unknown tags and null, becomes a GenericSceneNode that keeps
	    // the name it was given, so create never returns null.
	    return new GenericSceneNode(nsuri, parentContext, name);
	}

}
