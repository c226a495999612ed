/*
 * Contract for a bundle component that wraps an Axis and carries a role string. Its setters for
 * display toggles, colors, styles and tick formatting each return the interface, so calls chain.
 * role(), axis() and the no-argument tickFormat() read state back.
 */
package com.ibm.rave.bundles.component;

import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.svg.Axis;
import com.ibm.rave.library.framework.BundleComponent;

public interface AxisComponent extends BundleComponent {
	public static final String COMPONENT_TYPE = "AxisComponent"; //$NON-NLS-1$
	/**
	 * Each role constant's value equals its own name, so a string from role() can be compared with
	 * these directly.
	 */
	public static final String ROLE_X1 = "ROLE_X1"; //$NON-NLS-1$
	public static final String ROLE_Y1 = "ROLE_Y1"; //$NON-NLS-1$
	public static final String ROLE_X2 = "ROLE_X2"; //$NON-NLS-1$
	public static final String ROLE_Y2 = "ROLE_Y2"; //$NON-NLS-1$

	public String role();
	public Axis axis();
	/**
	 * Takes a function from a tick value to its display string; the no-argument overload below
	 * returns that function.
	 */
	public AxisComponent tickFormat(ValueFunction<Object, String> fn);
	public ValueFunction<Object , String> tickFormat();
	public AxisComponent textTruncateIndicator(String txt);
	public AxisComponent displayAxisTitle(boolean display);
	public AxisComponent displayAxisLine(boolean display);
	public AxisComponent displayTicks(boolean display);
	public AxisComponent displayTickLabels(boolean display);
	public AxisComponent showPanZoomTickLabels(boolean showPanZoomTickLabels);
	public AxisComponent axisTitle(String title);
	public AxisComponent axisColor(String color);
	public AxisComponent lineColor(String color);
	public AxisComponent tickColor(String color);

	public AxisComponent labelColor(String color);
	public AxisComponent labelStyle(String family);
	public AxisComponent labelStyle(String fontfamily, String size, String style);

	public AxisComponent titleColor(String color);
	public AxisComponent titleStyle(String style);
	public AxisComponent titleStyle(String fontfamily, String size, String style);
}
