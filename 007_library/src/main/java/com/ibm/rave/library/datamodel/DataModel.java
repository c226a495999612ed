package com.ibm.rave.library.datamodel;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.library.service.LibraryError;

import java.util.List;

/**
 * The contract for a data model
 */
public interface DataModel {

	/**
	 * @return a descriptor for the data model
	 */
	DataModelDescriptor getDescriptor();

	/**
	 * Return a data set by id
	 * @param id the id of a declared data set
	 * @return the data set, or null if not declared
	 */
	DataSet dataset(String id);

	/**
	 * @return the complete list of data sets
	 */
	ArrayEx<DataSet> datasets();

	/**
	 * Validate the data in the model
	 * @return true if the data is valid. False if 
	 *    the data as it stands does not meet requirements
	 *    of the represented data model 
	 */
	boolean validate();

	/**
	 * Report an error
	 * @param err the error to be reported
	 */
	void error(LibraryError err);

	/**
	 * Get a data context for a dataslot without accessing the data.
	 * Useful for cases where you will, for example, assign accessor, domain, etc
	 * @param dataSetId the id of a data set declared in the data model descriptor
	 * @param slotId the id of a data slot in the data set
	 * @return the data context object, or null if the dataSetId or slotId is not declared in the model
	 */
	@Deprecated
	DataSlot dataslot(String dataSetId, String slotId);
	
	/**
	 * Set the entire content of a data set
	 * @param dataSetId the id of a data set declared in the model
	 * @param value the value to be assigned the data set
	 * @return true if the set succeeded
	 */
	@Deprecated
	boolean setData(String dataSetId, Object value);

	/**
	 * Clear the data for a data set
	 * @param dataSetId the id of a data set declared in the model
	 * @return true if the clear succeeded
	 */
	@Deprecated
	boolean clearData(String dataSetId);

	/**
	 * Get the entire content of a data set
	 * @param dataSetId the id of a data set declared in the model
	 * @return the content
	 */
	@Deprecated
	Object getData(String dataSetId);

	/**
	 * Specify the data and data access for a particular data slot
	 * @param dataSetId the id of a date set declared in the model
	 * @param dataSlotId the id of a data slot declared within the data set
	 * @param type the data type for the data
	 * @param accessor a function that describes how to extract the data from the data set
	 * @param domain the domain of values specific to the domain-type of the data
	 * @return the index of the entry for this data slot, which descirbes the data and accessor, etc
	 */
	@Deprecated
	int setDataSlot(String dataSetId, String dataSlotId, String type, SingleValueFunction<Object,Object> accessor, List<Object> domain);
	
	/**
	 * Set identifying data for a particular data slot
	 * @param dataSetId the id of a data set declared in the model
	 * @param dataSlotId the id of a data slot delcared within the data set
	 * @param type the data type for the data
	 * @param accessor a function that describes how to extract the data from the data set
	 * @return the index of the entry for this data slot, 
	 */
	@Deprecated
	int setDataSlot(String dataSetId, String dataSlotId, String type, SingleValueFunction<Object,Object> accessor);


	/**
	 * Clear data from a particular data slot
	 * @param dataSetId the id of a data set declared in the model
	 * @param dataSlotId the id of a data slot declared within the data model descriptor
	 * @return true if the clear succeeded
	 */
	@Deprecated
	boolean clearDataSlot(String dataSetId, String dataSlotId);

	
	/**
	 * Gets information about the full entry in this model
	 * @param dataSetId the id of a data set delcared in the model
	 * @param dataSlotId the id of a data slot declared within the data set
	 * @return the data slot entry or null if not defined
	 */
	@Deprecated
	DataSlotEntry getDataSlotValue(String dataSetId, String dataSlotId);

	/**
	 * Chart primitives generally need qualified value access data. This method gets the 
	 * equivalent to a qualifying value-path for the referenced data object:
	 * 
	 * For each value V, obtain a tuple <DS, S, [D]> where 
	 * 
	 * DS = the data set entry id
	 * S = the data slot id
	 * [D] the qualifying domain path to value V in slot S in data set DS
	 * 
	 * A visitor will find a tuple for the specified data slot from the entire data set.
	 * 
	 * A visitor might choose not to traverse other data sets, or to traverse them if they
	 * are linked to the slot accessed.
	 * 
	 * @param dataSetId the id of a data set declared in the model
	 * @param dataSlotId the id of a data slot declared within the data set
	 * @return the data slot entry values or null if the dataSet id of dataSlot id are not valid
	 */
	@Deprecated
	ArrayEx<DataSlotEntry> getDataSlotValues(String dataSetId, String dataSlotId);

}
