/*
 * Holds helper types for bullet component data.
 */
package com.ibm.rave.bundles.components;

public class BulletComponentDataUtilities {

	/**
	 * One range entry with its label, numeric value and color.
	 */
	public static class RangeStruct {
		public String label;
		public Double value;
		public String color;
	}

}
