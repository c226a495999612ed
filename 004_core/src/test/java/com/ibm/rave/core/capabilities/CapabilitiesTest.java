/*
 * Tests the extension registry reached through Rave.capabilities. A name can be registered only
 * once, and lookups go through whichever Rave context is current at the time of the call; the
 * second test swaps that context out.
 */
package com.ibm.rave.core.capabilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.context.RaveContext;
import com.ibm.rave.core.context.RaveContextManager;

public class CapabilitiesTest {

	private static ExtensionFactory<String> factory(final String value) {
		return new ExtensionFactory<String>() {
			@Override
			public String create() {
				return value;
			}
		};
	}

	@Test
	public void extensionIsFoundByItsName() {
		Capabilities registry = Rave.capabilities;
		// Each test uses its own names, because registrations stay in the shared context after the
		// test ends.
		assertNull(registry.extension("capabilities-test-unknown"));
		assertFalse(registry.isRegistered("capabilities-test"));
		assertTrue(registry.extension("capabilities-test", factory("first")));
		assertEquals("first", registry.extension("capabilities-test"));
		// a name is taken once: the first factory stays
		assertFalse(registry.extension("capabilities-test", factory("second")));
		assertEquals("first", registry.extension("capabilities-test"));
	}

	@Test
	public void registrationsBelongToTheRaveContext() {
		Rave.capabilities.extension("capabilities-context-test", factory("shared"));
		RaveContextManager shared = RaveContextManager.INSTANCE;
		final RaveContext other = new RaveContext();
		// Replacing the manager's INSTANCE makes lookups see a fresh context, where the name is
		// unknown; the finally block restores the shared manager, so later code sees the original
		// registrations.
		RaveContextManager.INSTANCE = new RaveContextManager() {
			@Override
			public RaveContext getRaveContext() {
				return other;
			}
		};
		try {
			assertNull(Rave.capabilities.extension("capabilities-context-test"));
		} finally {
			RaveContextManager.INSTANCE = shared;
		}
		assertEquals("shared", Rave.capabilities.extension("capabilities-context-test"));
	}
}
