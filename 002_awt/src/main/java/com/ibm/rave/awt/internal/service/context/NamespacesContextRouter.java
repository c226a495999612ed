/*
 * Stands in for the prefix-to-namespace map in the image service. Each overridden method reads or
 * writes whatever map NamespaceUtil.getNamespaces() returns at the time of the call, rather than
 * entries held by the router itself.
 */
package com.ibm.rave.awt.internal.service.context;

import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.util.NamespaceUtil;

import java.util.Set;

/**
 * Namespace prefixes in the image service: forwards to the map kept in the calling thread's
 * context.
 */
final class NamespacesContextRouter extends OMap<String, String> implements AWTRaveImageServiceContextRouter {

	@Override
	public String get(Object key) {
		return NamespaceUtil.getNamespaces().get(key);
	}

	@Override
	public String put(String key, String value) {
		return NamespaceUtil.getNamespaces().put(key, value);
	}

	@Override
	public boolean containsKey(Object key) {
		return NamespaceUtil.getNamespaces().containsKey(key);
	}

	@Override
	public String remove(Object key) {
		return NamespaceUtil.getNamespaces().remove(key);
	}

	@Override
	public Set<String> keySet() {
		// The key set comes from the forwarded map, so it lists that map's prefixes.
		return NamespaceUtil.getNamespaces().keySet();
	}
}
