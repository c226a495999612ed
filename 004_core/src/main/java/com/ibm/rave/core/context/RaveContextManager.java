package com.ibm.rave.core.context;

/**
 * Gives the current Rave context. INSTANCE is replaced by a per-thread manager in the image
 * service mode; this default one always returns the same shared context.
 */
public class RaveContextManager {
	public static RaveContextManager INSTANCE = new RaveContextManager();

	private final RaveContext context = new RaveContext();

	protected RaveContextManager() {
	}

	public RaveContext getRaveContext() {
		return context;
	}
}
