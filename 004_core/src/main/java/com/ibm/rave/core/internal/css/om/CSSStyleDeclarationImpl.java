package com.ibm.rave.core.internal.css.om;

import com.ibm.rave.core.css.CSSStyleDeclaration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Properties in insertion order; setting a property again replaces it in place.
 */
public class CSSStyleDeclarationImpl implements CSSStyleDeclaration {

	private final List<String> names = new ArrayList<String>();
	/** name to {value text, priority, parsed CSSValue or null} */
	private final Map<String, Object[]> properties = new HashMap<String, Object[]>();

	@Override
	public int length() {
		return names.size();
	}

	@Override
	public String item(int index) {
		return names.get(index);
	}

	@Override
	public String getPropertyValue(String name) {
		Object[] p = properties.get(name);
		return p == null ? null : (String) p[0];
	}

	@Override
	public String getPropertyPriority(String name) {
		Object[] p = properties.get(name);
		return p == null ? "" : (String) p[1];
	}

	@Override
	public void setProperty(String name, String value, String priority) {
		if (!properties.containsKey(name)) {
			names.add(name);
		}
		properties.put(name, new Object[] { value, priority == null ? "" : priority, null });
	}

	/**
	 * Attaches the parsed value (may be null) to a property already set.
	 */
	public void setPropertyCSSValue(String name, CSSValue value) {
		Object[] p = properties.get(name);
		if (p != null) {
			p[2] = value;
		}
	}
}
