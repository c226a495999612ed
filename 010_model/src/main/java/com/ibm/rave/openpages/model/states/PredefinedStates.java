/*
 * Holds shared State instances used as named states. Each is created through ElementFactory with a
 * STATE_ subtype string, and the static block gives each its display label once every field
 * exists. ModelMerger assigns DELETED to children that no longer appear in a newer model.
 */
package com.ibm.rave.openpages.model.states;

import com.ibm.rave.openpages.model.ElementFactory;

public class PredefinedStates {

	/**
	 * State equality compares only subtype IDs, so another State matches one of these constants
	 * whenever its subtype ID matches, whatever its label or identity.
	 */
	public static State VERY_HIGH = ElementFactory.createState("STATE_VERY_HIGH", null);
	public static State HIGH = ElementFactory.createState("STATE_HIGH", null);
	public static State MEDIUM = ElementFactory.createState("STATE_MEDIUM", null);
	public static State LOW = ElementFactory.createState("STATE_LOW", null);
	public static State VERY_LOW = ElementFactory.createState("STATE_VERY_LOW", null);
	public static State DELETED = ElementFactory.createState("STATE_DELETED", null);
	public static State INACCESSIBLE = ElementFactory.createState("STATE_INACCESSIBLE", null);
	public static State UNDETERMINED = ElementFactory.createState("STATE_UNDETERMINED", null);
	public static State EFFECTIVE = ElementFactory.createState("STATE_EFFECTIVE", null);
	public static State INEFFECTIVE = ElementFactory.createState("STATE_INEFFECTIVE", null);
	public static State UNKNOWN = ElementFactory.createState("STATE_UNKOWN", null);
	public static State NEW = ElementFactory.createState("STATE_NEW", null);
	public static State NO_STATE = ElementFactory.createState("STATE_NO_STATE", null);

	static {
		VERY_HIGH.setLabel("Very High");
		HIGH.setLabel("High");
		MEDIUM.setLabel("Medium");
		LOW.setLabel("Low");
		VERY_LOW.setLabel("Very Low");

		DELETED.setLabel("Deleted");
		INACCESSIBLE.setLabel("Inaccessible");
		UNDETERMINED.setLabel("Undetermined");

		EFFECTIVE.setLabel("Effective");
		INEFFECTIVE.setLabel("Ineffective");

		NEW.setLabel("New");

		NO_STATE.setLabel("No State");
		UNKNOWN.setLabel("Unknown");

	}
}
