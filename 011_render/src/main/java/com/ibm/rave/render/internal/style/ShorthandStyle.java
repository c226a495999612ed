package com.ibm.rave.render.internal.style;

/**
 * A style value that stands for several longhand styles, which are set along with it.
 */
public interface ShorthandStyle {

	/** The longhand style names. */
	Iterable<String> getKeys();

	/** The raw value of one longhand. */
	Object getValue(String key);
}
