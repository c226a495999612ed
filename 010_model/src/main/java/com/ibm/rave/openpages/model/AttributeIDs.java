/*
 * Integer attribute identifiers, numbered 1 to 28 with no gaps; the model turns them into strings
 * with String.valueOf and uses them as keys in its JSON objects, so stored data depends on each
 * number staying the same.
 */
package com.ibm.rave.openpages.model;

public	class	AttributeIDs	
{

	public static final int ELEMENT_LABEL				=	1;
	public static final int ELEMENT_DESCRIPTION				=	2;
	public static final int NOTATION_X				=	3;
	public static final int NOTATION_Y				=	4;
	public static final int ELEMENT_TYPECATEGORY			=	5;
	/**
	 * Property that holds a state's subtype ID after loading; Diagram.updateElementState replaces
	 * it with the matching saved State and then removes it.
	 */
	public static final int ELEMENT_STATE			=	6;
	public static final int STATE_LABEL			=	7;
	public static final int ENTITYDIAGRAM_VISIBLELEVELS			=	8;
	public static final int ENTITYDIAGRAM_ROOT			=	9;
	public static final int FLOWDIAGRAM_PROCESS			=	10;
	public static final int LINK_DIRECTION			=	11;
	public static final int LINK_SOURCE			=	12;
	public static final int LINK_TARGET			=	13;
	public static final int ELEMENT_ID			=	14;
	public static final int ELEMENT_PROPERTIES			=	15;
	public static final int ELEMENT_ISNEW				=	16;
	/**
	 * Key under which ContainerElement.toJSON nests its map of collection ID to child array.
	 */
	public static final int COLLECTIONS				=	17;
	/**
	 * Property that holds the ID of the annotated element after loading; Diagram resolves it
	 * through childWithID and then removes it.
	 */
	public static final int NOTATION_ELEMENT				=	18;
	public static final int ELEMENT_SUBTYPE					=	19;
	public static final int ENTITY_SUMMARIZEDRISKSTATE					=	20;
	public static final int ENTITY_SUMMARIZEDCONTROLSTATE					=	21;
	public static final int ELEMENT_PROPERTY					=	22;
	public static final int RESOURCE_ROOT					=	23;
	public static final int STATES					=	24;	
	public static final int INTERNAL_PROPERTIES					=	25;
	public static final int ENTITY_SUMMARIZEDRISKCOUNT					=	26;
	public static final int ENTITY_SUMMARIZEDCONTROLCOUNT					=	27;
	public static final int ELEMENT_INDEXNAME					=	28;

	
	
}
