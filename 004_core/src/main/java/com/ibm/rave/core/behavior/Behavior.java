package com.ibm.rave.core.behavior;

/**
 * Common behaviors
 */
public final class Behavior {
	
	private Behavior(){};
	
	/**
	 * Shared factory; each method returns a new object, so behaviors from separate calls share no
	 * state.
	 */
	public static final Behavior INSTANCE = new Behavior();
	
	/**
	 * Create a new instance of {@link Drag}
	 * @return Drag.
	 */
	public Drag drag() {
		return new Drag();
	}

	
	/**
	 * Create a new instance of {@link Zoom}
	 * @return Zoom.
	 */
	public Zoom zoom() {
		return new Zoom();
	}
	
	/**
	 * Create a new instance of {@link SelectionEventHandler}
	 * @return Selection event handler
	 */
	public SelectionEventHandler selectionEventHandler() {
		return new SelectionEventHandler();
	}	

	/**
	 * Create a new instance of {@link FocusEventHandler}
	 * @return Focus event handler
	 */
	public FocusEventHandler focusEventHandler() {
		return new FocusEventHandler();
	}	
}
