/*
 * Replaces a node's extension hooks with wrappers that hide the wrapping group used for mirroring.
 * Each wrapper calls the original hook captured at extend time. The wrappers send new children
 * into the group, flatten groups out of child lists and skip groups when walking up to a parent.
 * When the owner is in raw mode, most of this redirection is turned off so that mirroring code
 * sees the real tree. Hooks that change the node (append, insert, set attribute, set text, set the
 * transform style) then call MirroredSceneNodeHelper to mirror the new content or reapply the
 * flip.
 */
package com.ibm.rave.core.internal.selector.mirror;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.transform.Matrix;

import java.util.List;

public class MirroredSceneNodeExtension {
	
	public static void extend(final SceneNode node) {
		
		// The originals are captured before any field is replaced. Reading the fields after the
		// assignments below would make each wrapper call itself.
		final SceneNode.GetChildNodesExtension origGetChildNodes = node.getChildNodesExt;
		final SceneNode.HasChildNodesExtension origHasChildNodes = node.hasChildNodesExt;				
		
		final SceneNode.RemoveChildExtension origRemoveChild = node.removeChildExt;				
		final SceneNode.GetParentNodeExtension origGetParent = node.getParentNodeExt;		
		final SceneNode.AppendChildExtension origAppendChild = node.appendChildExt;				
		final SceneNode.InsertBeforeExtension origInsertBefore = node.insertBeforeExt;
		
		final SceneNode.GetNextSiblingExtension origGetNextSibling = node.getNextSiblingExt;
		final SceneNode.GetPreviousSiblingExtension origGetPreviousSibling = node.getPreviousSiblingExt;
		
		final SceneNode.GetFirstChildExtension origGetFirstChild = node.getFirstChildExt;
		
		final SceneNode.SetTextExtension origSetTextExt = node.setTextExt;
		
		final SceneNode.SetStyleExtension origSetStyleExt = node.setStyleExt;
		final SceneNode.SetAttributeExtension origSetAttributeExt = node.setAttributeExt;
		
		final SceneNode.GetScreenCTMExtension origGetScreenCTM = node.getScreenCTMExt;
		final SceneNode.GetCTMExtension origGetCTM = node.getCTMExt;
		
		node.appendChildExt = new SceneNode.AppendChildExtension() {			
			public void appendChild(
					SceneNode context,
					SceneNode appendChild) {								
				
				// The child is extended before it is inserted, so its own hooks are already in
				// place when it is mirrored or updated below.
				Rave.configuration.extendRecursive(appendChild);
				
				//In raw mode the child is appended directly to the context.
				//Otherwise it is appended to the owner group node (the first child
				//of the context) if there is one.
				
				if (MirrorUtil.isRawMode(context)) {				
					origAppendChild.appendChild(context ,appendChild);
				} else {
										
					SceneNode appendNode = context;
										
					// This calls the original getFirstChild, because the wrapped one steps past a
					// group node and would never return it.
					SceneNode firstChild = origGetFirstChild.getFirstChild(context);
					
					if (firstChild != null && MirrorUtil.isOwnerGroupNode(firstChild)) {
						appendNode = firstChild;	//append the real child to the group node.
					}																				
					
					origAppendChild.appendChild(appendNode, appendChild);
					
					// In a mirrored context the new child is flagged, extended and mirrored along
					// with its whole subtree; otherwise update only reapplies any flip.
					if (MirrorUtil.isMirrored(context)) {		    			
		    			MirroredSceneNodeHelper.mirrorNode(appendChild);
		    		} else {		    			
		    			MirroredSceneNodeHelper.update(appendChild);
		    		}					
				}																				
			}
		};							
		
		node.insertBeforeExt = new SceneNode.InsertBeforeExtension() {						
			public void insertBefore(
					SceneNode context,
					SceneNode insert, SceneNode before) {
				
				Rave.configuration.extendRecursive(insert);
				
				SceneNode parent = context;
				SceneNode beforeNode = before;
				
				if (MirrorUtil.isRawMode(context)) {					
					origInsertBefore.insertBefore(parent, insert, beforeNode);
				} else {					
					
					// Redirects to the owner group in the same way as appendChild. The before node
					// is passed unchanged to whichever parent is chosen.
					SceneNode firstChild = origGetFirstChild.getFirstChild(context);
					
					if (firstChild != null && MirrorUtil.isOwnerGroupNode(firstChild)) {
						parent = firstChild;
					} 				
															
					origInsertBefore.insertBefore(parent, insert, beforeNode);					
					
					if (MirrorUtil.isMirrored(context)) {
		    			MirroredSceneNodeHelper.mirrorNode(insert);
		    		} else {		    			
		    			MirroredSceneNodeHelper.update(insert);
		    		}
				}								
			}
		};				
		
		// Plain pass-throughs to the original sibling hooks; siblings are not redirected.
		node.getNextSiblingExt = new SceneNode.GetNextSiblingExtension() {			
			public SceneNode getNextSibling(SceneNode context) {
				return origGetNextSibling.getNextSibling(context);
			}				
		};
		
		node.getPreviousSiblingExt = new SceneNode.GetPreviousSiblingExtension() {			
			public SceneNode getPreviousSibling(SceneNode context) {
				return origGetPreviousSibling.getPreviousSibling(context);
			}				
		};		
		
		node.getFirstChildExt = new SceneNode.GetFirstChildExtension() {						
			public SceneNode getFirstChild(SceneNode context) {
				
				SceneNode child = origGetFirstChild.getFirstChild(context);
				
				// If the real first child is any kind of group node, its own first child is
				// returned instead. An empty group gives null.
				if (child != null && MirrorUtil.isGroupNode(child)) {
					child = child.getFirstChild();					
				}
				
				return child;
			}
		};
						
		node.hasChildNodesExt = new SceneNode.HasChildNodesExtension() {			
			public boolean hasChildNodes(SceneNode context) {
								
				// Looks at the stored wrapping-group reference, not at the first child, and
				// ignores raw mode.
				Object wrappedNode = MirrorUtil.getWrappingGroup(context);
				
				if (wrappedNode != null) {
					return ((SceneNode) wrappedNode).hasChildNodes();
				}						
				
				return origHasChildNodes.hasChildNodes(context);
			}
		};
		
		node.getChildNodesExt = new SceneNode.GetChildNodesExtension() {			
			public List<SceneNode> getChildNodes(SceneNode context) {
				
				if (MirrorUtil.isRawMode(context)) {
					return origGetChildNodes.getChildNodes(context);					
				}
				
				List<SceneNode> nodes = origGetChildNodes.getChildNodes(context);
	    		ArrayEx<SceneNode> nonGroupNodes = new ArrayEx<SceneNode>();
	    		
	    		for (SceneNode child: nodes) {
	        		
	        		// Example: real children [g, x], where g is a group holding [a, b], give [a,
	        		// b, x]. The result of concat is assigned back to nonGroupNodes.
	        		if (MirrorUtil.isGroupNode(child)) {
	        			
	        			//Group nodes are flattened: their children are returned in their place.
	        			nonGroupNodes = nonGroupNodes.concat(child.getChildNodes());
	        		} else {
	        			nonGroupNodes.add(child);
	        		}
	        	}
	    		
	    		return nonGroupNodes;		    		    		
			}
		};
		
		node.removeChildExt = new SceneNode.RemoveChildExtension() {			
			public boolean removeChild(SceneNode context, SceneNode childNode) {
				if (MirrorUtil.isRawMode(context)) {
					return origRemoveChild.removeChild(context, childNode);					
				}
				
				SceneNode realChild = childNode;
				SceneNode parent = context;								
				
				Object group = MirrorUtil.getWrappingGroup(context);
				// Removing the group itself goes to the context directly; any other child is
				// removed from the group. The parent is chosen from the stored reference, not from
				// the first child.
				if (group != null && group != realChild) {
					parent = (SceneNode) group;
				}				
				
				return origRemoveChild.removeChild(parent, realChild);
			}
		};		
		
		node.getParentNodeExt = new SceneNode.GetParentNodeExtension() {			
			public SceneNode getParentNode(SceneNode context) {
				SceneNode origParent = origGetParent.getParentNode(context);
				
				// A parent in raw mode is returned as it is. Otherwise the walk climbs through
				// group nodes, so a child of the wrapping group reports the owner as its parent.
				if (origParent != null && MirrorUtil.isRawMode(origParent)) {
					return origParent;
				}
				
				while (MirrorUtil.isGroupNode(origParent)) {
					origParent = origGetParent.getParentNode(origParent);
				}
				
				return origParent;
			}
		};
		
		node.setAttributeExt = new SceneNode.SetAttributeExtension() {			
			public void setAttribute(SceneNode context, String key, Object value) {				
				origSetAttributeExt.setAttribute(context, key, value);				
				// In raw mode the attribute is set without reapplying the flip.
				if (!MirrorUtil.isRawMode(context)) {					
					MirroredSceneNodeHelper.update(context);
				}
			}
		};		
		
		node.setTextExt = new SceneNode.SetTextExtension() {						
			public void setText(SceneNode context, String text) {
				origSetTextExt.setText(context, text);
				// Unlike the attribute and style hooks, text changes call update even in raw mode.
				MirroredSceneNodeHelper.update(context);
			}
		} ;
		
		node.setStyleExt = new SceneNode.SetStyleExtension() {			
			public void setStyle(SceneNode context, String styleName, Object value, String priority) {				
				origSetStyleExt.setStyle(context, styleName, value, priority);				
				// Only the transform style triggers an update. Its value is kept under
				// ORIGINAL_STYLE_ATTRIBUTE before the flip is reapplied.
				if (!MirrorUtil.isRawMode(context) && styleName.equals("transform")) {					
					context.setProperty(MirrorConstants.ORIGINAL_STYLE_ATTRIBUTE, value);
					MirroredSceneNodeHelper.update(context);					
				}				
			}
		};		
		
		node.getScreenCTMExt = new SceneNode.GetScreenCTMExtension() {			
			public Matrix getScreenCTM(SceneNode context) {				
				// Raw mode is forced on so the original computation sees the real tree, including
				// the flipping group. The previous flag is then restored, so a call made while
				// already in raw mode leaves raw mode on.
				boolean origRawNode = MirrorUtil.setRawNode(context, true);											
				Matrix ctm = origGetScreenCTM.getScreenCTM(context);				
				MirrorUtil.setRawNode(context, origRawNode);				
				return ctm;				
			}
		}; 
		
		
		node.getCTMExt = new SceneNode.GetCTMExtension() {			
			public Matrix getCTM(SceneNode context) {				
				boolean origRawNode = MirrorUtil.setRawNode(context, true);											
				Matrix ctm = origGetCTM.getCTM(context);				
				MirrorUtil.setRawNode(context, origRawNode);				
				return ctm;				
			}
		};
	}	
}
