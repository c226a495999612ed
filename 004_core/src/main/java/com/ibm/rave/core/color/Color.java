package com.ibm.rave.core.color;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;

/**
 * Base class for colors used throughout RAVE.
 */
public abstract class Color {

	/**
	 * Subclasses supply rgb, brightness and contrast shifts, and luminance. The no-argument
	 * brighter and darker use an amount of 1.0.
	 */
	protected Color() {
	}

	/**
	 * Gets the color as a RGB 
	 * @return RGB
	 */
	public abstract RGB rgb();

	/**
	 * Produces a brighter version of the color.
	 * 
	 * @return the brighter Color
	 */
	public Color brighter() {
		return brighter(1.0);
	}

	/**
	 * Produces a brighter version of the color.
	 * 
	 * @param amount
	 *            how much brighter to make the color
	 * @return 
	 * 		the brighter color
	 */
	public abstract Color brighter(double amount);

	/**
	 * Produces a darker version of the color.
	 * 
	 * @return the darker color
	 */ 
	public Color darker() {
		return darker(1.0);
	}

	/**
	 * Produces a darker version of the color.
	 * 
	 * @param darkerValue
	 *            how much darker to make the color
	 * @return
	 * 		the darker color
	 */
	public abstract Color darker(double darkerValue);

	@Override
	public String toString() {
		// This depends on rgb(), so subclasses must return a non-null RGB value for toString to
		// work.
		return rgb().toString();
	}

	/**
	 * Shifts color to increase contrast, darker or brighter depending on
	 * luminance
	 * 
	 * @return
	 *         the shifted color
	 */
	public abstract Color contrastShift();

	/**
	 * Shifts color to increase contrast.
	 * 
	 * @param darkerValue
	 *            the shift amount
	 * @return the shifted color
	 */
	@SwiftMethodOverload(overloads = "String")
	public abstract Color contrastShift(Object darkerValue);

	/**
	 * Shifts color to increase contrast.
	 * 
	 * @param contrastDarkerValue
	 *            the shift amount
	 * @return the shifted color
	 */
	public abstract Color contrastShift(double contrastDarkerValue);

	/**
	 * Shifts color to increase contrast. If the value is luminance greater than
	 * specified then it makes it darker by the value. If less it makes it
	 * lighter
	 * 
	 * @param luminanceValueString
	 *            the luminance threshold
	 * @param contrastDarkerObject
	 *            the shift amount
	 * @return the shifted color
	 */
	@SwiftMethodOverload(overloads = "String")
	public abstract Color contrastShift(Object luminanceValueString, double contrastDarkerObject);

	/**
	 * Gets the current luminance of this color  
	 * @return the luminance of this color
	 */
	public abstract double getLuminance();

}
