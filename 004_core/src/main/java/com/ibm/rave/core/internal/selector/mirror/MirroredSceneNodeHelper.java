/*
 * Applies and removes horizontal mirroring on a subtree. The public mirrorNode(context, mirror) is
 * the entry point. For a node that owns itself, or has draw type 1004, and is not yet mirrored, it
 * creates the wrapping group if none exists and then mirrors recursively. Each node in the subtree
 * is flagged, extended once and updated. update writes the flip transform on a node that holds a
 * wrapping group and passes draw types 1003 and 1007 to WrappedMirroredSceneNodeHelper.
 * unMirrorNode moves the group's children back, removes the group and clears the flags.
 */
package com.ibm.rave.core.internal.selector.mirror;

import com.ibm.rave.core.Configuration;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.nativeImpl.scene.SceneNodeUtil;
import com.ibm.rave.core.scene.SceneNode;

import java.util.ArrayList;
import java.util.List;

public class MirroredSceneNodeHelper {			
	
	static void update(SceneNode node) {
		
		if (node == null) {
			return;
		}
		
		Object group = MirrorUtil.getWrappingGroup(node);		
						
		if (group != null) {
			// Example: an owner width of 300 gives "translate(300,0) scale(-1,1)", which maps x to
			// 300 - x, so x=0 lands at 300.
			double translateWidth = SceneNodeUtil.getOwnerBoundingClientRect(node).width;
			
			//flip the wrapping group horizontally across the owner's width
			((SceneNode) group).setAttribute("transform", "translate(" + translateWidth + ",0) scale(-1,1)");									
			// A node holding a wrapping group never reaches the draw-type handling.
			return;
		}							
		
		switch(node.getDrawType()) {	
			case 1003:
			case 1007:
				WrappedMirroredSceneNodeHelper.update(node);
				return;												
		}
	}			
	
	static void mirrorNode(SceneNode context) {				
		
		SceneNode node = MirrorUtil.getExtendableNode(context);
		
		// The flag is set before extend and tested here, so repeated or recursive calls extend
		// each node only once.
		if (!MirrorUtil.isMirrored(node)) {									
			node.setProperty(MirrorConstants.MIRRORED_PROPERTY, true);
			Configuration.INSTANCE.extend(node, null);
			context.setProperty(MirrorConstants.MIRRORED_PROPERTY, true);					
		}			
		
		//collect the real children in raw mode so the group nodes are not flattened
		MirrorUtil.setRawNode(node, true);    				
		List<SceneNode> children = new ArrayEx<SceneNode>();
		for (SceneNode child: node.getChildNodes()) {
			children.add(child);
		}
		MirrorUtil.setRawNode(node, false);    				
		
		//recurse
		for (SceneNode child: children) {						
			// Recursion starts only after raw mode is switched back off, so each child collects
			// its own children in the same way.
			mirrorNode(child);
		}	
		
		// The node is updated after its whole subtree, so its transform is written last.
		update(node);				
	}
		
	static void unMirrorNode(SceneNode context) {
		
		SceneNode node = MirrorUtil.getExtendableNode(context);			
		// The node is unwrapped first, so the child list read below holds its real children again
		// instead of the group.
		if (MirrorUtil.hasWrappingGroup(node)) {
			_unmirrorOwnerNode(node);						
		}						
		
		node.setProperty(MirrorConstants.MIRRORED_PROPERTY, null);
		context.setProperty(MirrorConstants.MIRRORED_PROPERTY, null);
		
		MirrorUtil.setRawNode(node, true);    				
		List<SceneNode> children = new ArrayList<SceneNode>();
		for(SceneNode child: node.getChildNodes()) {
			children.add(child); 
		}
		MirrorUtil.setRawNode(node, false);    			
		
		//recurse
		for (SceneNode child: children) {						
			unMirrorNode(child);
		}	
		
		update(node);
	}	
							
	static void _unmirrorOwnerNode(SceneNode node) {
		Object group = MirrorUtil.getWrappingGroup(node);
		
		if (group != null) {
			
			// Raw mode makes node.appendChild put children on the node itself instead of sending
			// them back into the group. The children are copied first because each append changes
			// the group's child list.
			MirrorUtil.setRawNode(node, true);			
			SceneNode groupNode = (SceneNode) group;
			groupNode.setProperty(MirrorConstants.MIRRORED_GROUP_PROPERTY, null);
			
			List<SceneNode> existingChildren = new ArrayList<SceneNode>();
			for (SceneNode child : groupNode.getChildNodes()) {
				existingChildren.add(child);				
			}
			
			for (SceneNode child : existingChildren ) {
				node.appendChild(child);
			}
			
			// The group is removed only after it has been emptied.
			Rave.select(groupNode).remove();
			MirrorUtil.setRawNode(node, false);									
		} 			
		node.setProperty(MirrorConstants.MIRRORED_PROPERTY, null);		
		// Clearing the reference makes hasWrappingGroup false, so a later mirror call creates a
		// new group.
		node.setProperty(MirrorConstants.GROUP_NODE_PROPERTY, null);		
	}
		
	public static void mirrorNode(SceneNode context, boolean mirror) {
		
		if (mirror) {
			// With mirror true, nodes outside this test or already mirrored are left alone; with
			// false, unMirrorNode always runs.
			if (MirrorUtil.isGroupOrOwnerNode(context) && !MirrorUtil.isMirrored(context)) {
							
				if (!MirrorUtil.hasWrappingGroup(context)) {
					MirrorUtil.createWrappingGroup(context);
				}
				
				mirrorNode(context);
			}
		} else {
			unMirrorNode(context);
		}
	}
}
