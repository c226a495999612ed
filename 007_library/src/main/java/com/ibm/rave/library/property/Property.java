package com.ibm.rave.library.property;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.library.framework.meta.PropertyMeta;

/**
 * Property interface
 *
 */
public interface Property
{
	/**
	 * Returns the parent Property.
	 * The parent will be null if this is a top level Property.
	 * @return Property the parent Property
	 */
	public Property parent();
	
	/**
	 * Resets this Property to its default value
	 * 
	 * @return the value of this Property after the reset
	 */
	public Object reset();

	/**
	 * Return the PropertyMeta that contains the meta data for this Property
	 * 
	 * @return the PropertyMeta for this Property
	 */
	public PropertyMeta meta();

	/**
	 * Return the value of this Property
	 * 
	 * @return the value of this Property
	 */
	public Object value();
	
	/**
	 * Sets the value of this Property
	 *
	 * @param value a value for this property
	 * @return {@code  true} if the value is valid and accepted, otherwise {@code false}
	 */
	@SwiftMethodOverload(skipParameters=1)
	public boolean value(Object value);

}
