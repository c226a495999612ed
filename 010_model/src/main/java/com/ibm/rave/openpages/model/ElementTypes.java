/*
 * Integer constants are the type categories stored in Element.typeCategory and written under JSON
 * key "5", and ElementFactory.elementFromJSON switches on them. String constants are State subtype
 * ids. elementFromJSON maps most of them to shared PredefinedStates instances.
 */
package com.ibm.rave.openpages.model;

public class ElementTypes {
	public static final int PROCESS = 0;
	public static final int SUB_PROCESS = 1;
	public static final int LINK = 2;
	public static final int CONTROL = 3;
	public static final int RISK = 4;
	public static final int ENTITY = 5;
	public static final int INPUT = 6;
	public static final int OUTPUT = 7;
	public static final int DECISION = 8;
	public static final int FLOW_DIAGRAM = 9;
	public static final int ENTITY_DIAGRAM = 10;
	public static final int NOTATION = 11;
	public static final int STATE = 12;


	public static final String STATE_VERY_HIGH = "STATE_VERY_HIGH";
	public static final String STATE_HIGH = "STATE_HIGH";
	public static final String STATE_MEDIUM = "STATE_MEDIUM";
	public static final String STATE_LOW = "STATE_LOW";
	public static final String STATE_VERY_LOW = "STATE_VERY_LOW";

	public static final String STATE_DELETED = "STATE_DELETED";
	public static final String STATE_INACCESSIBLE = "STATE_INACCESSIBLE";
	public static final String STATE_UNDETERMINED = "STATE_UNDETERMINED";
	/**
	 * Not tested in elementFromJSON, so a state with this subtype loads as a new State.
	 */
	public static final String STATE_UNKNOWN = "STATE_UNKOWN";
	public static final String STATE_EFFECTIVE = "STATE_EFFECTIVE";
	public static final String STATE_INEFFECTIVE = "STATE_INEFFECTIVE";
	public static final String STATE_NEW = "STATE_NEW";

	public static final String STATE_NO_STATE = "STATE_NO_STATE";
}
