/*
 * Contract for an item the layout can size: it reports an int type code, an orientation string,
 * and preferred and spill-over sizes as doubles.
 */
package com.ibm.rave.bundles.component;

public interface ChartLayoutSizable {
	public static final int NUMERIC_AXIS = 0;
	public static final int CATEGORICAL_AXIS = 1;
	public static final int LEGEND = 2;
	
	public int getSizableType();
	public String getSizableOrientation();
	public double getPreferredSize();
	public double getSpillOverSize();
}
