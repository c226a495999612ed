/*
 * Single registry service, identified as "Layout", that hands out layout builders. Each factory
 * method creates and returns a new, independent layout object, so settings made on one never
 * affect another.
 */
package com.ibm.rave.core.layout;

import com.ibm.rave.core.RegistryService;
import com.ibm.rave.core.layout.chord.ChordLayout;
import com.ibm.rave.core.layout.cluster.Cluster;
import com.ibm.rave.core.layout.force.Force;
import com.ibm.rave.core.layout.hierarchy.Hierarchy;
import com.ibm.rave.core.layout.hierarchy.HierarchyNode;
import com.ibm.rave.core.layout.tree.Tree;
import com.ibm.rave.core.layout.treemap.Treemap;

public final class Layout extends RegistryService {
	public static final Layout INSTANCE = new Layout();
	
	@Override
	public String getServiceId() {
		return "Layout";
	}
	
	/**
	 * The private constructor leaves INSTANCE as the only Layout object.
	 */
	private Layout () {}
	
	/**
	 * A fresh Force is built on every call rather than shared.
	 */
	public Force force () {
	    return new Force();
	  }
	
	public BundleLayout bundle () {
	    return new BundleLayout();
	  }
	public PackLayout pack () {
		return new PackLayout();
	  }
	public ChordLayout chord(){
		return new ChordLayout();
	}
	public Cluster cluster () {
		return new Cluster();
	  }
	public StackLayout stack(){
		return new StackLayout();
	}
	public Tree tree () {
		return new Tree();
	  }
	
	public Treemap treemap () {
	    return new Treemap();
	  }

	public PieLayout pie() {
		return new PieLayout();
	}
	public HistogramLayout histogram() {
		return new HistogramLayout();
	}

	/**
	 * The node type T is picked by the caller at each call.
	 */
	public <T extends HierarchyNode<T>> Hierarchy<T> hierarchy() {
		return new Hierarchy<T>();
	}
	
	public PartitionLayout partition() {
	    return new PartitionLayout();
	}
	
}
