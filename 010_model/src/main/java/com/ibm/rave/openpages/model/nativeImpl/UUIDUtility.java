/*
 * Returns a new random (version 4) UUID as its standard hyphenated string.
 */
package com.ibm.rave.openpages.model.nativeImpl;

import java.util.UUID;

public class UUIDUtility {

	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}

}
