package com.ibm.rave.core.util;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

/**
 * The Runnable interface should be implemented by any class whose instances are intended
 * to be executed by a thread. The class must define a method of no arguments called run.
 */


@FunctionClass("run")
public interface Runnable extends java.lang.Runnable {
	
	/**
	 * Extending java.lang.Runnable lets instances be handed to JDK threads and executors.
	 */
	@Override
	public void run();

}
