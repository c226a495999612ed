package com.ibm.rave.library.datamodel.ext;

import com.ibm.rave.library.datamodel.DataModel;

/**
 * Interface for conversion of data into DataModel format
 */
public interface DataImporter {

	/**
	 * Sets up the data model using the input data to set the dataSets and domains
	 * @param dataModel the data model to fill
	 * @param data the data to import
	 * @return whether the data-model created is valid.
	 */
	boolean importData(DataModel dataModel, Object data);
}
