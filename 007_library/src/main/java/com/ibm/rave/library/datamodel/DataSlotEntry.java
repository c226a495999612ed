package com.ibm.rave.library.datamodel;

import com.ibm.rave.core.functions.SingleValueFunction;

import java.util.List;

/**
 * An entry is itself a SingleValueFunction, so it can be passed wherever an accessor is expected.
 * Its getValue applies this entry's accessor.
 */
public interface DataSlotEntry extends SingleValueFunction<Object,Object>{

	DataModel dataModel();
	DataSet dataSet();
	DataSlot dataSlot();
	
	String type();
	DataSlotEntry type(String type);
	
	SingleValueFunction<Object,Object> accessor();
	DataSlotEntry accessor(SingleValueFunction<Object,Object> accessor);
	
	List<Object> domain();
	DataSlotEntry domain(List<Object> domain);
	/**
	 * Sets the domain and the subDomainDivision together. subDomainDivision() returns the stored
	 * division.
	 */
	DataSlotEntry domain(List<Object> domain, Number subDomainDivision);
	
	Number subDomainDivision();
	
	String label();
	DataSlotEntry label(String label);
	
	String unit();
	DataSlotEntry unit(String unit);
	
	/**
	 * Gets the value of this data slot entry for the given input.
	 * 
	 * @return the data for the data slot. Must be processed through the accessor function
	 * specified for this data slot
	 */
	@Override
	Object getValue(Object input);

	/**
	 * @return whether the entry is completely set up and is valid
	 */
	boolean isValid();

	/**
	 * @return the id of the entry, for use in index like: [dataitem-id]- slot-id[-subslot-id]...
	 */
	String qualifiedId();
	
}
