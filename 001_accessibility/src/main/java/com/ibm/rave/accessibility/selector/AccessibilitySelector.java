package com.ibm.rave.accessibility.selector;

import com.ibm.rave.accessibility.AccessibilityConstants;
import com.ibm.rave.accessibility.AccessibleInfo;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorDelegate;
import com.ibm.rave.core.selector.ValueFunction;

/**
 * Selector extension registered as "raveAccessibility": it writes the accessible info of the
 * selected nodes, which notifies the shadow tree the nodes belong to.
 */
public class AccessibilitySelector extends SelectorDelegate {

	@Override
	protected Selector create(Selector s) {
		// Derived selections stay AccessibilitySelectors.
		return new AccessibilitySelector().setDelegate(s);
	}

	/**
	 * Written through setProperty even when null, so the shadow tree hears of every change.
	 */
	public AccessibilitySelector accessibleInfo(final AccessibleInfo info) {
		each((node, data, i, j) -> node.setProperty(AccessibilityConstants.ACCESSIBLE_INFO_KEY, info));
		return this;
	}

	public AccessibilitySelector accessibleInfo(final ValueFunction<? super SceneNode, ? extends AccessibleInfo> valueFunction) {
		each((node, data, i, j) -> node.setProperty(AccessibilityConstants.ACCESSIBLE_INFO_KEY, valueFunction.getValue(node, data, i, j)));
		return this;
	}
}
