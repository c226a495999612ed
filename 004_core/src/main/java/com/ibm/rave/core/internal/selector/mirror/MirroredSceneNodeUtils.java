package com.ibm.rave.core.internal.selector.mirror;

import com.ibm.rave.core.nativeImpl.timer.TimerEvent;

public class MirroredSceneNodeUtils {

	/**
	 * Runs the given timer event immediately.
	 */
	public static void wrapTimer(TimerEvent timerEvent) {
		
		// Runs it at once with 0 instead of scheduling it.
		timerEvent.run(0);		
	}
}
