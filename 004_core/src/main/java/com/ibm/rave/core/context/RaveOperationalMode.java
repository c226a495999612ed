package com.ibm.rave.core.context;

/**
 * The mode Rave runs in: 0 interactive (the default), 1 image service (no timer thread,
 * transitions jump to their end, requests run inline).
 */
public final class RaveOperationalMode {
	public static volatile int MODE = 0;

	private RaveOperationalMode() {
	}
}
