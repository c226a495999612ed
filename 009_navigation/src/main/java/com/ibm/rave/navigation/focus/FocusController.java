package com.ibm.rave.navigation.focus;

import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.navigation.NavigationConstants;

import java.util.List;

/**
 * All lookups work on sibling lists through the navigation index. Positive indexes are visited in
 * ascending order, then index-0 nodes follow in sibling order, and negative indexes are skipped.
 */
public final class FocusController {
    
    /**
     * Returns the parent in the focus hierarchy that belongs to the focus navigation tree.
     *
     * @param node the starting node scene that determines the path absolute
     * @return the parent scene that belongs to the focus chain, if it exists, null otherwise
     */
    public static SceneNode previousLevelFocusableNode(SceneNode node) {
        SceneNode curr = node, parent = null;
        // Climbs past ancestors whose index is negative. An ancestor without the property counts
        // as 0 and stops the climb. Returns null once past the top, and node must not be null.
        while (null != (parent = curr.getParentNode()) && getNavigationIndex(parent) < 0) {
            curr = parent;
        }
        return parent;
    }
    
    /**
     * Returns the first focusable scene in the hierarchy below the provided scene.
     *
     * This method looks among the children for a scene that has a navigation focus index and, if none is found,
     * descends into each child's hierarchy in turn.
     *
     * @param node the starting node scene that determines the path absolute.
     * @return the first scene that has a navigation index, if it exists, null otherwise
     */
    public static SceneNode nextLevelFocusableNode(SceneNode node) {
        // Direct children are tried first, then each child's subtree depth-first. A childless node
        // yields null, because every helper accepts null.
        SceneNode focusNode = nextFocusableNodeFromStart(firstChild(node));
        if (null == focusNode) {
            for (SceneNode child: node.getChildNodes()) {
                if (null != (focusNode = nextLevelFocusableNode(child))) {
                    break;
                }
            }
        }
        return focusNode;
    }
    
    /**
     * Return the previous focusable scene in the focus index order starting from the end.
     *
     * This method iterates over the scene's siblings starting from the last one and returns the previous 
     * sibling in navigation index order, otherwise null.
     * 
     * @param node the scene used to lookup the previous navigatable scene
     * @return the previous scene with a navigation index, if it exists, null otherwise
     */
    public static SceneNode previousFocusableNodeFromEnd(SceneNode node) {
        return _previousFocusableNode(node, null);
    }

    /**
     * Retrieve the previous navigatable scene as determined by the navigation focus index.
     *
     * This method iterates over the scene's siblings and returns the previous sibling in navigation 
     * index order, otherwise null.
     * 
     * @param node the scene used to lookup the previous navigatable scene
     * @return the previous scene with a navigation index, if it exists, null otherwise
     */
    public static SceneNode previousFocusableNode(SceneNode node) {
        return _previousFocusableNode(node, node);
    }
    
    /**
     * A null currNode means wrap from the last sibling. Otherwise the search starts just before
     * currNode.
     */
    private static SceneNode _previousFocusableNode(SceneNode node, SceneNode currNode) {
        boolean skipIndexCompare = true;
        SceneNode beforeEndNode = lastChild(null != node ? node.getParentNode() : null);
        int index = 0;
        SceneNode result = null;
        if (null != currNode) {
            skipIndexCompare = false;
            index = getNavigationIndex(currNode);
            currNode = currNode.getPreviousSibling();
        }
        else {
            currNode = beforeEndNode;
        }
        
        // A negative index has no order, so the nearest preceding sibling with a non-negative
        // index is taken.
        if (index < 0) {
            while (null != currNode) {
                if (getNavigationIndex(currNode) >= 0) {
                    return currNode;
                }
                currNode = currNode.getPreviousSibling();
            }
        }
        else {
            // Earlier siblings sharing the same index come first, so equal indexes are walked in
            // reverse sibling order.
            result = findNodeWithIndex(currNode, index, false);
            if (null != result) {
                return result;
            }
        }
        // Wrapping or index 0 searches below Integer.MAX_VALUE, which picks the highest positive
        // index. A negative index stays as is, finds nothing and returns null.
        index = (skipIndexCompare || 0 == index) ? Integer.MAX_VALUE : index;
        return findPreviousNodeWithLowerIndex(beforeEndNode, index);
    }


    /**
     * Retrieves the next navigation scene from the beginning of the scene tree.
     * 
     * This method iterates over the scene's siblings from the first one and returns the first sibling 
     * in navigation index order, otherwise null.
     * 
     * @param node the scene used to lookup the next navigatable scene
     * @return the next scene with a navigation index, if it exists, null otherwise
     */
    public static SceneNode nextFocusableNodeFromStart(SceneNode node) {
        return _nextFocusableNode(node, null);
    }

    /**
     * Retrieves the next navigation scene.
     * 
     * This method iterates over the scene's following siblings and returns the next sibling that has a 
     * navigation index. Otherwise it looks among all the siblings for the next one in navigation index 
     * order, otherwise null.
     * 
     * @param node the scene used to lookup the next navigatable scene
     * @return the next scene with a navigation index, if it exists, null otherwise.
     */
     public static SceneNode nextFocusableNode(SceneNode node) {
        return _nextFocusableNode(node, node);
    }

     /**
      * A null currNode means start from the first sibling with index 0 as the reference.
      */
     private static SceneNode _nextFocusableNode(SceneNode node, SceneNode currNode) {
         int index = 0;
         SceneNode result = null;
         
         if (currNode != null) {
             index = getNavigationIndex(currNode);
             if (index < 0) {
                 currNode = currNode.getNextSibling();
                 while (null != currNode) {
                     if (getNavigationIndex(currNode) >= 0) {
                         return currNode;
                     } else {
                         currNode = currNode.getNextSibling();
                     }
                 }
             } else {
                 // Later siblings with the same index come before any higher index.
                 result = findNodeWithIndex(currNode.getNextSibling(), index, true);
                 if (null != result) {
                     return result;
                 }
             }
             
             // After the last index-0 sibling there is nothing further. Positive indexes precede
             // index 0, so the greater-index search is not used.
             if (0 == index) {
                 // no node with index found
                 return null;
             }
         }
         
         // the parent level next navigatable sibling
         SceneNode parent = null != node ? node.getParentNode() : null; 
         SceneNode sibling = firstChild(parent);
         // Smallest index above the current one among all siblings. For example, current 2 and
         // siblings 1, 5, 3 picks 3.
         result = findNextNodeWithGreaterIndex(sibling, index);
         
         if (null != result) {
             return result;
         }
         // No higher index remains, so the order moves on to the first index-0 sibling.
         return findNodeWithIndex(sibling, 0, true);  
     }

    private static int getNavigationIndex(SceneNode node) {
        Object prop = node.getProperty(NavigationConstants.NAVIGATION_INDEX_KEY);
        return null != prop ? ObjectConverter.toInt(prop) : 0;
    }
    
    private static SceneNode findNodeWithIndex(SceneNode start, int index, boolean forward) {
        SceneNode curr =  start;
        for ( ; null != curr; curr = forward ? curr.getNextSibling() : curr.getPreviousSibling()) {
            if (getNavigationIndex(curr) == index) {
               break;
            }
        }
        return curr;
    }
    
    private static SceneNode findNextNodeWithGreaterIndex(SceneNode start, int from) {
        SceneNode result = null;
        int indexCompare = Integer.MAX_VALUE;
        for (SceneNode child = start; null != child; child = child.getNextSibling()) {
            int i = getNavigationIndex(child);
            // Strict < keeps the earliest sibling when indexes tie.
            if (i > from && i < indexCompare) {
                result = child;
                indexCompare = i;
            }
        }
        return result;
    }
    
    private static SceneNode findPreviousNodeWithLowerIndex(SceneNode start, int from) {
        SceneNode result = null;
        int indexCompare = 0;
        for (SceneNode node = start; null != node; node = node.getPreviousSibling()) {
            int i = getNavigationIndex(node);
            // Starting indexCompare at 0 means only positive indexes can match. Scanning
            // backwards, ties keep the later sibling.
            if (i < from && i > indexCompare) {
                result = node;
                indexCompare = i;
            }
        }
        return result;
    }
    
    /**
     * Returns null for a null or childless node.
     */
    private static SceneNode firstChild(SceneNode node) {
        SceneNode child = null;
        if (null != node && node.hasChildNodes()) {
            child = node.getChildNodes().get(0);
        }
        return child;
    }
    
    private static SceneNode lastChild(SceneNode node) {
        SceneNode child = null;
        if (null != node && node.hasChildNodes()) {
            List<SceneNode> children = node.getChildNodes();
            child = children.get(children.size() - 1);
        }
        return child;
    }

}
