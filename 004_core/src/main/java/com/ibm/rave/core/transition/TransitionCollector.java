package com.ibm.rave.core.transition;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.context.RaveContextManager;

import java.util.List;

/**
 * Collects the Transitions constructed in the current Rave context between start and stop. The
 * list is kept in context data, so each context has its own.
 */
public class TransitionCollector {

	@InlineStringConstant
	private static final String TRANSITIONS_LIST_KEY = "TRANSITIONS_LIST_KEY";
	
	/**
	 * Returns true if the current Rave context is collecting transitions, otherwise false.
	 * Collecting starts with {@link #startCollectingTransitions()}.
	 * @return true if the current Rave context is collecting transitions, false otherwise.
	 */
	public static boolean isCollectingTransitions() {
		return RaveContextManager.INSTANCE.getRaveContext().getData(TRANSITIONS_LIST_KEY) != null;
	}
	
	/**
	 * Starts collecting transitions in the current Rave context, until
	 * {@link #stopCollectingTransitions()} is called.
	 */
	public static void startCollectingTransitions() {
		// Starting again replaces a list already in progress and discards what it held.
		RaveContextManager.INSTANCE.getRaveContext().putData(TRANSITIONS_LIST_KEY, new ArrayEx<Transition>());
	}
	
	/**
	 * Stops collecting transitions.
	 * @return the list of transitions that have been collected since the last call to 
	 * {@link #startCollectingTransitions()}, or null if none was running.
	 */
	public static List<Transition> stopCollectingTransitions() {
		ArrayEx<Transition> list = (ArrayEx<Transition>)RaveContextManager.INSTANCE.getRaveContext().getData(TRANSITIONS_LIST_KEY);
		// After removal, isCollectingTransitions returns false and new transitions are not
		// recorded.
		RaveContextManager.INSTANCE.getRaveContext().removeData(TRANSITIONS_LIST_KEY);
		return list;
	}
	
	static boolean addTransition(Transition trans) {
		@SuppressWarnings("unchecked")
		ArrayEx<Transition> transitionList = (ArrayEx<Transition>)RaveContextManager.INSTANCE.getRaveContext().getData(TRANSITIONS_LIST_KEY);
		// Returns false when not collecting.
		if(transitionList != null) {
			transitionList.add(trans);
			return true;
		}
		else {
			return false;
		}
	}
	
	public static void removeTransition(Transition trans) {
		@SuppressWarnings("unchecked")
		ArrayEx<Transition> transitionList = (ArrayEx<Transition>)RaveContextManager.INSTANCE.getRaveContext().getData(TRANSITIONS_LIST_KEY);
		if(transitionList != null) {
			// Compares by identity and removes only the first match; setting i to the size ends
			// the loop.
			for(int i = 0; i < transitionList.size(); i++) {
				Transition t = transitionList.get(i);
				if(t == trans) {
					transitionList.splice(i, 1);
					i = transitionList.size();
				}
			}
		}
	}
}
