package com.ibm.rave.core.layout.chord;

import com.ibm.rave.core.svg.ArcData;

/**
 * One group arc: index is its matrix row, value the row sum, datum its GroupDataStruct (null when
 * the row and column hold no MatrixDataStruct).
 */
public class GroupData extends ArcData {
	public int index;
	public double value;
	public Object datum;
}
