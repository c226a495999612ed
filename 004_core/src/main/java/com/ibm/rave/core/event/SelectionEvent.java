/*
 * Event that carries the affected selection of scene nodes and whether the state is now and was
 * previously selected.
 */
package com.ibm.rave.core.event;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.scene.SceneNode;

public class SelectionEvent extends Event {

	public ArrayEx<SceneNode> selection;
	public boolean selected;
	public boolean previouslySelected;

	public SelectionEvent(String type) {
		super(type);
	}

	public SelectionEvent(String type, boolean canBubble, boolean canCancel) {
		super(type, canBubble, canCancel);
	}
}
