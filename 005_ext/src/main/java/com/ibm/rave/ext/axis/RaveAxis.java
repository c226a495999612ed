package com.ibm.rave.ext.axis;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.context.RaveContextManager;
import com.ibm.rave.core.svg.Axis;

/**
 * Registers the capability "axis": each look-up creates a new axis generator.
 */
public final class RaveAxis {

	@InlineStringConstant
	public static final String AXIS = "axis";

	@InlineStringConstant
	private static final String EXTENSION_REGISTRATION_STATUS_KEY = "RAVEAXIS_EXTENSION_REGISTRATION_STATUS_KEY";

	private RaveAxis() {
	}

	/** Registers the capability until that succeeds once in the current context. */
	public static boolean init() {
		if (RaveContextManager.INSTANCE.getRaveContext().getData(EXTENSION_REGISTRATION_STATUS_KEY) == null) {
			if (!Rave.capabilities.extension(AXIS, new ExtensionFactory<Axis>() {
				@Override
				public Axis create() {
					return Rave.svg.axis();
				}
			})) {
				return false;
			}
			RaveContextManager.INSTANCE.getRaveContext().putData(EXTENSION_REGISTRATION_STATUS_KEY, Boolean.TRUE);
		}
		return true;
	}
}
