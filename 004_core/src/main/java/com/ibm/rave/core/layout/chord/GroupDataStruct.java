package com.ibm.rave.core.layout.chord;

/**
 * Caller-filled description of one chord group.
 */
public class GroupDataStruct {
	public Object label;
	public Object color;
	public Object groupOriginalData;
}
