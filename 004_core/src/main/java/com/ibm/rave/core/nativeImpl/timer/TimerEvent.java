package com.ibm.rave.core.nativeImpl.timer;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

/**
 * Return true to leave the queue, false to run again after the delay.
 */
@FunctionClass("run")
public interface TimerEvent {

	/**
	 * Run callback
	 * 
	 * @param elapsedTime  -  Relative time in ms to run method occurred
	 * 
	 * @return completed flag
	 */
	public boolean run(double elapsedTime);
}
