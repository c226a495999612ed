package com.ibm.rave.library.action;

/**
 * The handle of a named interaction of a chart, such as "highlight" or "zoom".
 */
public abstract class Action
{
	/**
	 * Sets what the action does when called.
	 */
	public abstract Action setOperation(ActionOperation f);

	/**
	 * Whether rendering binds the action to its events; false unbinds it at once.
	 */
	public abstract void autoBind(boolean bind);

	/**
	 * A named part of the operation, such as get("zoom") for the zoom behaviour.
	 */
	public abstract Object get(String id);

	public abstract void call(Object... context);
}
