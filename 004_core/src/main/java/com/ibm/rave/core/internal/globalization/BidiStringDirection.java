package com.ibm.rave.core.internal.globalization;

/**
 * Text direction names and codes: "ltr" 0, "rtl" 1, "auto" 3 (detect from the text); anything
 * else is the default 4 (no direction marks).
 */
public final class BidiStringDirection {
	private static final String[] NAMES = { "ltr", "rtl", null, "auto", "default" };

	private BidiStringDirection() {
	}

	public static int parse(String direction) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i] != null && NAMES[i].equalsIgnoreCase(direction)) {
				return i;
			}
		}
		return 4;
	}

	public static String toString(int direction) {
		return direction >= 0 && direction < NAMES.length && NAMES[direction] != null ? NAMES[direction] : NAMES[4];
	}
}
