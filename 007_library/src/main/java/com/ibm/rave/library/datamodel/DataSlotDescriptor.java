/*
 * Describes one data slot's metadata without holding any data; subclasses supply its identity,
 * display text, cardinality, flags and accepted data types, and can copy themselves.
 */
package com.ibm.rave.library.datamodel;

import com.ibm.rave.core.collections.ArrayEx;

public abstract class DataSlotDescriptor {

	/**
	 * Cardinality strings in range notation: "0..1" at most one entry, "1" exactly one, "0..n" any
	 * number, "1..n" at least one.
	 */
	public static final String OPTIONAL = "0..1";
	public static final String REQUIRED = "1";
	public static final String MULTIPLE = "0..n";
	public static final String MULTIPLE_REQUIRED = "1..n";

	public static final String NUMERIC = "numeric";
	public static final String STRING = "string";
	public static final String DATE = "date";
	public static final String OBJECT = "object";
	public static final String ARRAY = "array";
	
	public static final String IMAGE = "image"; 
	public static final String SVG = "svg";

	/**
	 * get the id
	 * @return the data slot id
	 */
	public abstract String id();
	public abstract String label();
	public abstract String description();
	public abstract ArrayEx<String> tags();
	public abstract String icon(String size);
	public abstract String cardinality();
	public abstract boolean isRequired();
	public abstract boolean isMultiple();
	public abstract boolean isHidden();
	public abstract ArrayEx<String> dataTypes();
	
	public abstract DataSlotDescriptor copy();

}
