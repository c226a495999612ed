package com.ibm.rave.library.action;

/**
 * What an action does. The context is the operation's own: mostly the selector of the node acted
 * on first.
 */
public abstract class ActionOperation
{
	public abstract void call(Object... context);

	/**
	 * A named part of the operation; none by default.
	 */
	public Object get(String id)
	{
		return null;
	}
}
