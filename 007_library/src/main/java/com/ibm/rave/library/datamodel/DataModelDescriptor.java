package com.ibm.rave.library.datamodel;

import com.ibm.rave.core.collections.ArrayEx;

/**
 * The descriptor is meta-data about the data that can go into the data model 
 * itself. Think of this as the header for the TabularDataModel or Hierarchy
 * DataModel that declares the data-sets, and data-slots that make up the data model.
 * 
 * The descriptor itself does not contain data. It just describes the data.
 */
public interface DataModelDescriptor {

	/**
	 * The ID can be used to access the descriptors for the model.
	 * @return the id of the data model
	 */
	String id();
	
	/**
	 * The label is a display label for the data model
	 * @return the label. This is a suggestion. Generally it is not an error if label is null
	 */
	String label();
	
	/**
	 * The description describes the data model in longer detail
	 * @return the description, or null if not available
	 */
	String description();
	
	/**
	 * The tags is an array of one or more descriptive tags for the data model
	 * @return the tags, or null if not available
	 */
	ArrayEx<String> tags();
	
	/**
	 * The data-sets that make up the data-model
	 * @return the data sets in the model
	 */
	ArrayEx<DataSetDescriptor> dataSets();
	
}
