/*
 * Gives hierarchy nodes double x and y coordinates; T names the subclass itself.
 */
package com.ibm.rave.core.layout;

import com.ibm.rave.core.layout.hierarchy.HierarchyNode;

public abstract class XYNode<T extends XYNode<T>> extends HierarchyNode<T> {
    
    public double x;
    public double y;
}
