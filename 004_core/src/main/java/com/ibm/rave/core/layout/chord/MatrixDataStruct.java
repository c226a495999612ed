package com.ibm.rave.core.layout.chord;

/**
 * Caller-filled chord matrix cell: the flow from the source group (row) to the target group
 * (column).
 */
public class MatrixDataStruct {
	public Object sourceID;
	public Object targetID;
	public final GroupDataStruct sourceGroupInfo = new GroupDataStruct();
	public final GroupDataStruct targetGroupInfo = new GroupDataStruct();
	public double value;
	public Object color;
	public Object originalData;
}
