package com.ibm.rave.accessibility.internal.nativeImpl;

import com.ibm.rave.accessibility.AccessibilityConstants;
import com.ibm.rave.accessibility.AccessibleInfo;
import com.ibm.rave.accessibility.ShadowTreeBuilder;
import com.ibm.rave.accessibility.internal.AccessibilityUtil;
import com.ibm.rave.core.behavior.FocusEventHandler;
import com.ibm.rave.core.scene.SceneNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shadow tree of the Java platform. It holds the nodes of a bound root that carry accessible
 * info, each under its nearest such ancestor (the root on top), and is rebuilt on every change of
 * the scene. The label of a focused node is reported as the accessible description of the root's
 * owner, which for a RavePanel is the description of the panel's AccessibleContext.
 */
final class AWTShadowTreeBuilder implements ShadowTreeBuilder {

	/** The shadow children of each shadow node, in scene order. */
	final Map<SceneNode, List<SceneNode>> tree = new HashMap<SceneNode, List<SceneNode>>();

	private SceneNode root;

	private FocusEventHandler eventHandler;

	@Override
	public void setUp(SceneNode context, FocusEventHandler eventHandler) {
		this.root = context;
		this.eventHandler = eventHandler;
		build();
	}

	@Override
	public void tearDown(SceneNode context) {
		tree.clear();
		root = null;
	}

	@Override
	public void onAppend(SceneNode context, SceneNode node) {
		build();
	}

	@Override
	public void onInsert(SceneNode context, SceneNode node, SceneNode before) {
		build();
	}

	/**
	 * When the focused node was in the removed subtree, focus goes back to the root.
	 */
	@Override
	public void onRemove(SceneNode context, SceneNode node, int index) {
		build();
		for (SceneNode n = eventHandler.focused(); n != null; n = n.getParentNode()) {
			if (n == node) {
				eventHandler.fireFocus(root);
				break;
			}
		}
	}

	/**
	 * The focused node's new label is reported at once.
	 */
	@Override
	public void onChange(SceneNode context) {
		build();
		if (eventHandler.isFocused(context)) {
			focus(context);
		}
	}

	@Override
	public void focus(SceneNode node) {
		AccessibleInfo info = node == null ? null : (AccessibleInfo) node.getProperty(AccessibilityConstants.ACCESSIBLE_INFO_KEY);
		SceneNode owner = root.getOwner();
		AccessibleContext.setDescription(owner != null ? owner : root, info == null ? null : info.label);
	}

	private void build() {
		tree.clear();
		collect(root, root);
	}

	private void collect(SceneNode parent, SceneNode node) {
		for (SceneNode child : node.getChildNodes()) {
			if (AccessibilityUtil.hasAccessibleInfo(child)) {
				tree.computeIfAbsent(parent, k -> new ArrayList<SceneNode>()).add(child);
				collect(child, child);
			} else {
				collect(parent, child);
			}
		}
	}
}
