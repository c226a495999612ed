package com.ibm.rave.library.datamodel;

import com.ibm.rave.core.collections.ArrayEx;

/**
 * A set-up slot of a data set. Its entries are indexed from zero, and entry() returns the first
 * one.
 */
public interface DataSlot {
	
	/**
	 * Allows you to override the label originating from the slot 
	 * @param label the label to use instead
	 */
	void overrideLabel(String label);
	
	/**
	 * 
	 * @return the overriding label for this slot
	 */
	String overrideLabel();
	
	/**
	 * The label from this descriptor is what overrideLabel(String) replaces for this slot only.
	 */
	DataSlotDescriptor descriptor();

	DataSlotEntry push();
	
	/**
	 * 
	 * @return the size of the collection of entries
	 */
	int size();

	/**
	 * get the collection of data slot entries
	 * @return the data slot entries for this dataslot. Note that this does not contain a 
	 * special slot 'NULL' for a null (no data) entry unless it has been explicitly added.
	 */
	ArrayEx<DataSlotEntry> entries();


	/**
	 * get the first data slot entry
	 * @return the first data slot entry
	 */
	DataSlotEntry entry();
	
	/**
	 * @param index the index desired
	 * @return the entry at index
	 */
	DataSlotEntry entry(int index);
	
	/**
	 * Removes all entries and their data-sets. The parent data-set is not
	 * cleared, so the conetxt is still valid. 
	 * Does nothing if the slot isn't set-up.
	 * @return this slot 
	 */
	public DataSlot clear();

}
