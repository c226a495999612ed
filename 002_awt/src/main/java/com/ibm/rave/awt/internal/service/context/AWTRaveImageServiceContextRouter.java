package com.ibm.rave.awt.internal.service.context;

/**
 * Marker interface for context routers.
 * 
 * Context routers redirect access to singletons to the context of the calling
 * thread. The static INSTANCE property for the singleton is overwritten with
 * the context router when the context manager is initialized.
 * 
 * It should also override the implemented methods in order to redirect to the
 * proper context.
 */
interface AWTRaveImageServiceContextRouter {
	// marker interface
}
