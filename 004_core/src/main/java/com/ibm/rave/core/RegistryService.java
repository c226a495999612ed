package com.ibm.rave.core;

import com.ibm.rave.core.context.RaveContextManager;
import com.ibm.rave.core.internal.collections.OMap;

/**
 * A registry of named extension factories. The factories are kept in the current Rave context,
 * under the service id, like the registration flags its callers keep there.
 */
public abstract class RegistryService {

	public abstract String getServiceId();

	@SuppressWarnings("unchecked")
	private OMap<String, ExtensionFactory<?>> registry() {
		OMap<String, ExtensionFactory<?>> map = (OMap<String, ExtensionFactory<?>>) RaveContextManager.INSTANCE
				.getRaveContext().getData(getServiceId());
		if (map == null) {
			map = new OMap<String, ExtensionFactory<?>>();
			RaveContextManager.INSTANCE.getRaveContext().putData(getServiceId(), map);
		}
		return map;
	}

	/**
	 * Returns what the factory registered under key creates, or null if none is registered.
	 */
	public Object extension(String key) {
		ExtensionFactory<?> factory = registry().get(key);
		return factory == null ? null : factory.create();
	}

	/**
	 * Registers factory under key; returns false (and keeps the first) if key is already taken.
	 */
	public <T> boolean extension(String key, ExtensionFactory<T> factory) {
		if (isRegistered(key)) {
			return false;
		}
		registry().put(key, factory);
		return true;
	}

	public boolean isRegistered(String key) {
		return registry().containsKey(key);
	}
}
