/*
 * Contract for a bundle component that holds layout settings: padding on each side, the legend's
 * position, alignment and gap, and the sizable items registered for the legend and axes. Getters
 * read each value back, and setters return the interface for chaining.
 */
package com.ibm.rave.bundles.component;

import com.ibm.rave.library.framework.BundleComponent;

public interface ChartLayoutComponent extends BundleComponent {

	public static final String COMPONENT_TYPE = "ChartLayoutComponent"; //$NON-NLS-1$

	/**
	 * Padding and gap values are typed Object, so callers may pass whatever representation the
	 * implementation accepts.
	 */
	public Object padding();
	public Object topPadding();
	public Object leftPadding();
	public Object bottomPadding();
	public Object rightPadding();
	public boolean legendChartAlign();
	public String legendPosition() ;
	public Object legendChartGap();
	
	public ChartLayoutComponent legendPosition(String pos);
	public ChartLayoutComponent topPadding(Object top);
	public ChartLayoutComponent leftPadding(Object left);
	public ChartLayoutComponent bottomPadding(Object bottom);
	public ChartLayoutComponent rightPadding(Object right);
	public ChartLayoutComponent padding(Object pad);
	/**
	 * Arguments run top, right, bottom, left.
	 */
	public ChartLayoutComponent chartPadding(Object top,Object right,Object bottom,Object left);
	public ChartLayoutComponent legendChartAlign(boolean align);
	public ChartLayoutComponent legendChartGap(Object gap);
	public ChartLayoutComponent legendSize(ChartLayoutSizable a);
	/**
	 * Both removeAxisSizables and addAxisSizable return the interface, so a reset followed by
	 * several adds fits in one chained expression.
	 */
	public ChartLayoutComponent removeAxisSizables();
	public ChartLayoutComponent addAxisSizable(ChartLayoutSizable a);
}
