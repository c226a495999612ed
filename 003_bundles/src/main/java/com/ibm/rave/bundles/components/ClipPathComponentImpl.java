/*
 * Keeps one SVG clipPath element with a fixed id, holding a rect that clips whatever applyTo is
 * given. clipRect sets the area, and execute creates the element once and transitions its rect to
 * that area. Until clipRect is called, the area is 0,0,100,100.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;

public class ClipPathComponentImpl extends BundleComponentImpl<ClipPathComponentImpl> {

	
	final String _id;
	RectStruct _clipRect = new RectStruct(0,0,100,100);
	
	public ClipPathComponentImpl(String id){
		_id = id;
	}
	
	@Override
	public String type() {
		return "ClipPathComponent";
	}
	
	/**
	 * The rect grows by 1 pixel on each side, so (10,20,100,50) becomes (9,19,102,52).
	 */
	public final ClipPathComponentImpl clipRect(RectStruct rect){			
		// expand rect by 1 pixel on each side
		_clipRect = new RectStruct(rect.x-1, rect.y-1, rect.width + 2, rect.height + 2);
		return this;
	}
	
	public final ClipPathComponentImpl applyTo(Selector s){		
		s.attr("clip-path", "url(" + this.url() + ")" );
		return this;
	}
	
	public final String id(){
		return _id;
	}
	
	public final String url(){
		return "#" + _id;
	}

	@Override
	protected void execute(Selector g) {
		
		// Binding a single datum means the clipPath is appended only when none with this id exists
		// yet. Later runs only update its rect.
		Selector clipPath = g.selectAll("#" + this._id).data(new Object[]{0}); 		
		clipPath.enter().append("clipPath").attr("id", this._id).append("rect");			
		Rave.transition((Selection<?>)clipPath.select("rect"))
			.attr("x", this._clipRect.x)
			.attr("y", this._clipRect.y)
			.attr("width", this._clipRect.width)
			.attr("height", this._clipRect.height);
	}
	

}
