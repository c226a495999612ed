package com.ibm.rave.core.layout.chord;

/**
 * One chord between two groups; the source is the end with the larger value.
 */
public class ChordData {
	public SubGroupData source;
	public SubGroupData target;
	public Object originalData;
}
