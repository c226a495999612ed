/*
 * One group of scene nodes, held as an ArrayEx, with a parentNode field and an update field that
 * can refer to another SelectorGroup.
 */
package com.ibm.rave.core.selector;

import com.ibm.rave.codegenerator.annotations.JsonArray;
import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.scene.SceneNode;

@JsonArray
public final class SelectorGroup extends ArrayEx<SceneNode> {
	public SelectorGroup() {
	}

	public SelectorGroup(int length) {
		super(length);
	}

	@SwiftWeak
	public SceneNode parentNode;

	@SwiftWeak(false)
	public SelectorGroup update;
}
