package com.ibm.rave.core.css;

/**
 * The declaration block of a rule, with properties in insertion order.
 */
public interface CSSStyleDeclaration {

	int length();

	/**
	 * The property name at the index.
	 */
	String item(int index);

	/**
	 * The value text, or null when the property is not set.
	 */
	String getPropertyValue(String name);

	/**
	 * "important" or "".
	 */
	String getPropertyPriority(String name);

	void setProperty(String name, String value, String priority);
}
