package com.ibm.rave.core.layout.chord;

import com.ibm.rave.core.svg.ArcData;

/**
 * The arc of matrix cell [index][subindex] inside group index; datum is the cell.
 */
public class SubGroupData extends ArcData {
	public int index;
	public int subindex;
	public double value;
	public double radius;
	public Object datum;
}
