package com.ibm.rave.core.layout.hierarchy;

/**
 * The plain hierarchy layout: values, depths and parents only.
 */
public class Hierarchy<T extends HierarchyNode<T>> extends HierarchyBase<T, Hierarchy<T>> {
}
