package com.ibm.rave.library.datamodel;

import com.ibm.rave.core.collections.ArrayEx;

/**
 * cardinality() is compared with OPTIONAL or REQUIRED, and type() with TABULAR or HIERARCHY. The
 * hierarchy importer rejects a data set whose type() is not HIERARCHY.
 */
public abstract class DataSetDescriptor {

	public static final String OPTIONAL = "0..1";
	public static final String REQUIRED = "1";

	public static final String TABULAR = "tabular";
	public static final String HIERARCHY = "hierarchy";

	/**
	 * get the id
	 * @return the data set id
	 */
	public abstract String id();
	public abstract String label();
	public abstract String description();
	public abstract ArrayEx<String> tags();
	public abstract Object icon();
	public abstract String cardinality();
	public abstract String type();

	public abstract DataSetDescriptor copy();

	/**
	 * get the collection of data slot descriptors
	 * @return the data slot descriptors for this data set
	 */
	public abstract ArrayEx<DataSlotDescriptor> dataSlots();

}
