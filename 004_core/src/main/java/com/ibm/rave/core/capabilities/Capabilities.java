/*
 * Provides one shared INSTANCE of a registry service whose service id is "Capabilities".
 */
package com.ibm.rave.core.capabilities;

import com.ibm.rave.core.RegistryService;

public final class Capabilities extends RegistryService {

	public static final Capabilities INSTANCE = new Capabilities();
	
	@Override
	public String getServiceId() {
		return "Capabilities";
	}
	
	/**
	 * Private, so callers must use INSTANCE.
	 */
	private Capabilities() {
		
	}	
	
}
