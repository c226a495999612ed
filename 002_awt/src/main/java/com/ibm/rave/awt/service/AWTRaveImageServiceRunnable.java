package com.ibm.rave.awt.service;

import com.ibm.rave.core.scene.ImageCreatedCallback;
import com.ibm.rave.core.selector.Selector;

/**
 * Any Exception during run goes to setException instead of ready.
 */
public interface AWTRaveImageServiceRunnable extends ImageCreatedCallback {
	
	/**
	 * Builds the visualization under the supplied root selection.
	 * @param root
	 */
	public void create(Selector root);
	public int getWidth();
	public int getHeight();
	/**
	 * Null or empty skips CSS import.
	 */
	public String css();
	public void setException(Exception ex);
}
