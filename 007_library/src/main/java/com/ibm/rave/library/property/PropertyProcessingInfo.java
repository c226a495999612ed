package com.ibm.rave.library.property;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.library.framework.meta.PropertyMeta;

/**
 * The outcome of one PropertyProcessor run: the property types made, and whether a definition was
 * found invalid (checked only when validate is set).
 */
public class PropertyProcessingInfo {

	public final boolean validate;
	public boolean hasInvalidProperties;
	public final ArrayEx<PropertyMeta> properties = new ArrayEx<PropertyMeta>();

	public PropertyProcessingInfo(boolean validate) {
		this.validate = validate;
	}

	public void processError() {
		hasInvalidProperties = true;
	}
}
