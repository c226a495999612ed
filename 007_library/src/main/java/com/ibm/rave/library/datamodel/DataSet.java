package com.ibm.rave.library.datamodel;

import com.ibm.rave.core.collections.ArrayEx;

/**
 * A data set is set up from a descriptor. slot(id) and slots() return only slots that have been
 * set up, so they can be fewer than descriptor().dataSlots().
 */
public interface DataSet {
	
	/**
	 * Gets the descriptor for this data set 
	 * @return the data set descriptor
	 */
	DataSetDescriptor descriptor();
	
	/**
	 * Obtains a set up data slot of this data set by id
	 * @param id the id of the data slot
	 * @return data slot, if the slot is set up, null otherwise
	 */
	DataSlot slot(String id);
	
	/**
	 * Obtains the set up data slots for this data set 
	 * @return the array of data slots 
	 */
	ArrayEx<DataSlot> slots();
	
	/**
	 * Gets the data for this data set (not for the individual data slot entries).
	 * If attached to an entry, the data will be this data extracted via the entry's
	 * accessor function
	 * 
	 * @return the data for the data set
	 */
	Object data();
	
	/**
	 * Sets the data for this data set
	 * @param data the data to be assigned for the data set 
	 * @return this data set for fluent pattern
	 */
	DataSet data(Object data);
	
	/**
	 * Clears all the data from this data set. Equivalent to the data()
	 * method with an argument of null.
	 * @return this data set for fluent pattern
	 */
	DataSet clear();
	
}
