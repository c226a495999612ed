/*
 * An ArrayList of touches that adds lookup by identifier and index.
 */
package com.ibm.rave.core.event;

import java.util.ArrayList;

public class TouchList extends ArrayList<Touch> {

	public Touch identifiedTouch(String id) {
		for (Touch touch : this) {
			// The id must be non-null. If no touch matches, the result is null.
			if (id.equals(touch.identifier)) {
				return touch;
			}
		}
		return null;
	}

	public Touch item(int i) {
		return get(i);
	}
}
