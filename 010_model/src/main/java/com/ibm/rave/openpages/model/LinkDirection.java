/*
 * Integer codes for a link's direction, compared by Linkable.isConnected.
 */
package com.ibm.rave.openpages.model;

public class LinkDirection {
	
	public static int EAST = 0;
	public static int NORTH = 1;
	public static int SOUTH = 2;
	public static int WEST = 3;

}
