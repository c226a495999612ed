/*
 * Styles a selected shape as an opaque background by filling it with the stored color (white when
 * none is set) and placing it at a stored rectangle, which size() resets to the origin with a
 * context's dimensions or rect() replaces with a copy.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.bundles.component.BackgroundComponent;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.framework.internal.ContextSize;

public class BackgroundComponentImpl extends BundleComponentImpl<BackgroundComponentImpl> implements BackgroundComponent {
	
	private String _backgroundColor;
	/**
	 * Starts empty at the origin, so running execute before size or rect draws zero width and
	 * height.
	 */
	private RectStruct _rect = new RectStruct(0,0,0,0);
	
	public BackgroundComponentImpl() {}
	
	@Override
	protected void execute(Selector selector) {
		preExecute();
		
		// fill 
		selector.style("fill", _backgroundColor != null ? _backgroundColor : "#FFFFFF").style("fill-opacity", 1.0);
		
		// rect
		selector.attr("x", _rect.x).attr("y", _rect.y).attr("width", _rect.width).attr("height", _rect.height);
	}

	@Override
	public String type() {
		return "BackgroundComponent";
	}

	@Override
	public String backgroundColor() {
		return _backgroundColor;
	}

	@Override
	public BackgroundComponent backgroundColor(String backgroundColor) {
		// Null is accepted; execute then falls back to white.
		_backgroundColor = backgroundColor;
		return this;
	}

	public BackgroundComponentImpl size(ContextSize size) {
		// The origin is always reset, so a 300 by 200 context yields 0,0,300,200.
		_rect.x = 0;
		_rect.y = 0;
		_rect.width = size.w;
		_rect.height = size.h;
		return this;
	}
	
	public BackgroundComponentImpl rect(RectStruct rect) {
		// Copying keeps later edits to the caller's rect from moving the background.
		RectStruct copy = new RectStruct(rect.x, rect.y, rect.width, rect.height);
		_rect = copy;
		return this;
	}

}
