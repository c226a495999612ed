/*
 * Integer IDs for an element's child collections, used as map keys and JSON keys; generateID hands
 * out further IDs counting upward from 10006.
 */
package com.ibm.rave.openpages.model;

public class CollectionsID
{
	public static final int LINKS_COLLECTION		=	10000;
	public static final int CHILDREN_COLLECTION		=	10001;
	public static final int ANNOTATION_COLLECTION		=	10002;
	public static final int RISKS_COLLECTION		=	10003;
	public static final int LINKABLE_SOURCE_LINKS_COLLECTION		=	10004;
	public static final int	LINKABLE_TARGET_LINKS_COLLECTION		=	10005;
	
	private static int ID = 10006;
	
	public static int generateID()
	{
		return ID++;
	}
}
