/*
 * Reads and writes the mirroring state, which is kept as node properties: the mirrored flag, the
 * group flags, the raw-access flag on a node's owner, and the reference to the wrapping group that
 * holds an owner's children. Flags are read through ObjectConverter.toBoolean and cleared by
 * setting null, so an absent property reads as false.
 */
package com.ibm.rave.core.internal.selector.mirror;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;

import java.util.List;

public class MirrorUtil {
	
	public static boolean isMirrored(SceneNode node) {						
		return ObjectConverter.toBoolean(node.getProperty(MirrorConstants.MIRRORED_PROPERTY));			
	}	
	
	public static boolean isGroupNode(SceneNode node) {		
		// Either group flag is enough. A null node is never a group, which stops the parent walk
		// in MirroredSceneNodeExtension once it passes the root.
		return node != null && (ObjectConverter.toBoolean(node.getProperty(MirrorConstants.MIRRORED_GROUP_PROPERTY)) || isOwnerGroupNode(node));
	}
	
	static boolean isOwnerGroupNode(SceneNode node) {
		return node != null ? ObjectConverter.toBoolean(node.getProperty(MirrorConstants.MIRRORED_OWNER_GROUP_NODE_PROPERTY)) : false;						
	}
	
	static boolean isWrappableNode(SceneNode node) {		
		int drawType = node.getDrawType();		
		return drawType == 1003 || drawType == 1007;		
	}
	
	static boolean isGroupOrOwnerNode(SceneNode node) {
		// Only nodes that are their own owner, or that have draw type 1004, get a wrapping group
		// when mirroring is turned on.
		return node == node.getOwner() || node.getDrawType() == 1004; 			
	}
	
	/**
	 * The flag is stored on the owner, so all nodes sharing an owner share one raw mode. The
	 * previous value is returned so that callers such as getCTM can restore it. Passing false
	 * stores null, which removes the flag. With no owner nothing is stored and the result is true.
	 */
	public static boolean setRawNode(SceneNode node, boolean value) {
		
		final SceneNode owner = node.getOwner();				
		if (owner == null) {
			return true;			
		}
		
		final Object originalRawNode = owner.getProperty(MirrorConstants.RAW_NODE_ACCESS_PROPERTY);
		owner.setProperty(MirrorConstants.RAW_NODE_ACCESS_PROPERTY, value ? value : null);
		
		return ObjectConverter.toBoolean(originalRawNode);		
	}
	
	/**
	 * A node without an owner always counts as raw, so the extended hooks fall back to their
	 * original behaviour for it.
	 */
	public static boolean isRawMode(SceneNode node) {
		
		final SceneNode owner = node.getOwner();		
		if (owner == null) {
			return true;			
		}
		
		return ObjectConverter.toBoolean(owner.getProperty(MirrorConstants.RAW_NODE_ACCESS_PROPERTY));
	}
	
	/**
	 * Children are copied before the group is appended, so the new group is not in the copy and is
	 * never moved into itself.
	 */
	static SceneNode createWrappingGroup(SceneNode context) {				
	
		List<SceneNode> existingChildren = new ArrayEx<SceneNode>();
		
		for (SceneNode child: context.getChildNodes()) {
			existingChildren.add(child);
		}
		
		Selector group = new Selector().init(context).append("g");				
		group.property(MirrorConstants.MIRRORED_GROUP_PROPERTY, true);
		group.property(MirrorConstants.MIRRORED_OWNER_GROUP_NODE_PROPERTY, true);
		group.property(MirrorConstants.MIRRORED_PROPERTY, true);				
		SceneNode groupNode = group.node();				
		
		for (SceneNode child: existingChildren) {
			groupNode.appendChild(child);
		}		
		
		// The reference is stored on the extendable node, which is where getWrappingGroup looks
		// for it.
		getExtendableNode(context).setProperty(MirrorConstants.GROUP_NODE_PROPERTY, groupNode);
		
		return groupNode;						
	}
	
	static boolean hasWrappingGroup(SceneNode context) {		
		return ObjectConverter.toBoolean(getWrappingGroup(context));		
	}
	
	static SceneNode getWrappingGroup(SceneNode context) {				
		return (SceneNode) getExtendableNode(context).getProperty(MirrorConstants.GROUP_NODE_PROPERTY);				
	}
		
	/**
	 * If the node carries a node under the "__rave_canvas_root__" property, that node stands in
	 * for it; otherwise the node itself is used.
	 */
	public static SceneNode getExtendableNode(SceneNode node) {		
		SceneNode canvas_root = (SceneNode) node.getProperty("__rave_canvas_root__");
		if (canvas_root != null) {
			return canvas_root;
		}			
		return node;
	}
}
