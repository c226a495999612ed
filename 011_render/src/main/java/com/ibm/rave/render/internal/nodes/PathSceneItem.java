/*
 * Represents a path shape whose geometry comes from a PathGenerator, built when a "d" or "points"
 * attribute is set through the extension installed by initExtensions. calculateBBox and intersects
 * both replay that generator into a fresh GeometricHelper.PathHandler to get shapes. paint hands
 * the node to the renderer only once a generator exists. Subclasses override getPathString, which
 * the "points" branch calls, so they control the text the generator is built from.
 */
package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.geo.DrawingContext;
import com.ibm.rave.core.geo.PathGenerator;
import com.ibm.rave.core.geom.PointStruct;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.geo.PathActionDrawingContext;
import com.ibm.rave.core.internal.geo.PathActionPathGenerator;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.AbstractRenderer;
import com.ibm.rave.render.internal.nodes.path.StringPathGenerator;
import com.ibm.rave.render.internal.style.RenderStyleManager;

import java.util.ArrayList;

public class PathSceneItem extends AbstractSceneNode {
	
	/**
	 * Null until a "d" or "points" attribute with a non-null value is set; calculateBBox,
	 * intersects and paint each check for null first.
	 */
	protected PathGenerator d;
	private String pathString;
	
	/**
	 * @return the path commands and points as a String
	 */
	protected String getPathString() {
		return pathString;
	}

	public PathSceneItem(String nsuri, SceneNode context) {
		super(nsuri, context);
	}

	@Override
    protected RaveRect calculateBBox() {
		if (d == null) {
			return new RaveRect(0.0,0.0,0.0,0.0);
		}
		
		GeometricHelper.PathHandler pathHandler = new GeometricHelper.PathHandler();
		// Replaying the generator into a new handler collects the drawn shapes; nothing is cached,
		// so every call redraws the whole path.
		d.draw(pathHandler);
		ArrayList<GeometricHelper.PathShape> shapes = pathHandler.getShapes();

		if (shapes.size() == 0) {
			return new RaveRect(0.0,0.0,0.0,0.0);
		} else {
			PointStruct[] bounds = shapes.get(0).getBounds();
			double xMin = bounds[0].x;
			double yMin = bounds[0].y;
			double xMax = bounds[1].x;
			double yMax = bounds[1].y;
			// Unions the per-shape bounds, with index 0 as the minimum corner and index 1 as the
			// maximum; shapes spanning (0,0)-(2,3) and (5,1)-(6,8) give a rect at (0,0) of width 6
			// and height 8.
			for (int i = 1; i < shapes.size(); i++) {
				bounds = shapes.get(i).getBounds();
				if (bounds[0].x < xMin) xMin = bounds[0].x;
				if (bounds[1].x > xMax) xMax = bounds[1].x;
				if (bounds[0].y < yMin) yMin = bounds[0].y;
				if (bounds[1].y > yMax) yMax = bounds[1].y;
			}
			return new RaveRect(xMin, yMin, xMax - xMin, yMax - yMin);
		}
	}
	
    @Override
	public int getDrawType() {
		return 1006;
	}

    @Override
	public String getName() {
		return "path";
	}

    @Override
	public void doLayout() {
		
	}

    @Override
	protected boolean intersects(RectStruct rect) {
		boolean intersection = false;
		if (d != null){
			GeometricHelper.PathHandler pathHandler = new GeometricHelper.PathHandler();
			d.draw(pathHandler);
			ArrayList<GeometricHelper.PathShape> shapes = pathHandler.getShapes();
			if (shapes.size() == 0){
				return false;
			}
			
			boolean hasFill = RenderStyleManager.getFill(this) != null; // note that fill can be inherited so use getFill() instead of ComputedStyle
			
			for (GeometricHelper.PathShape shape : shapes){
				// With any fill, each shape is marked closed so that its interior counts in the
				// hit test, not only its outline.
				if (hasFill){
					shape.setClosed();
				}
				if (shape.intersect(rect)){
					if (intersectsClip(rect)){
						// Each hit that is also inside the clip flips the result, so one hitting
						// shape yields true and two yield false.
						intersection = !intersection;
					}
				}
			}
		}
		return intersection;
	}

    @Override
	public void paint(AbstractRenderer renderer) {
		if (getPath() != null) {
			renderer.setStrokeAndFill(this);		
			renderer.drawPath(this);
		}
	}
	
	public PathGenerator<?> getPath() {
		return d;
	}
	
	@Override
    public void initExtensions() {
	    super.initExtensions();
	    
	    final SceneNode.SetAttributeExtension origSetAttr = this.setAttributeExt;
	    final PathSceneItem self = this;
	    this.setAttributeExt = new SceneNode.SetAttributeExtension(){
	    	@Override
	        public void setAttribute(SceneNode context, String key, Object value) {
	    		// The original extension runs first, so the attribute store already holds the new
	    		// value when it is read back by index.
	    		origSetAttr.setAttribute(context, key, value);
	    		if (value != null && "d".equals(key)){
	    			Object internalVal = self.attributes.getByIndex(16);
	                self.pathString = null;
	    			// A string value is parsed as path text; any other value gets an action-based
	    			// generator, which takes the stored object as its drawing context only when
	    			// that object is a PathActionDrawingContext.
	    			if (Lang.isString(internalVal)){
	    				
	    				self.pathString = ObjectConverter.toString(internalVal);
	    				
	    				self.d = new StringPathGenerator(self.getPathString());
	    				
	    			} else {
	    				self.d = new PathActionPathGenerator();
	    				if (internalVal instanceof PathActionDrawingContext){
	    					self.d.context((DrawingContext)internalVal);
	    				}
	    			}
	    			
	    		
	    		} else if (value != null && "points".equals(key)){
	    			Object internalVal = self.attributes.getByIndex(17);
	    			self.pathString = ObjectConverter.toString(internalVal);
                    // getPathString is virtual, so polygon and polyline subclasses supply their
                    // own wrapped string here instead of the raw field.
                    self.d = new StringPathGenerator(self.getPathString());
	    		} 
	    	}
	    };
    }
}
