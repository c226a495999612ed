package com.ibm.rave.core.internal.transitions;

import com.ibm.rave.core.internal.collections.OMap;

//used to hold information about all transitions on a node
public class TransitionTracker extends OMap<Integer, TransitionInfo> {

	
	//active transition
	public double active = 0;
	
	//active transition count
	public int count = 0;
}
