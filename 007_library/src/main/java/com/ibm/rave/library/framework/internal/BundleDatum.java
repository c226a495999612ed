package com.ibm.rave.library.framework.internal;

import java.util.List;

/**
 * The datum of a drawn element that can report the input rows behind it.
 */
public interface BundleDatum {

	/**
	 * The input row the element was drawn from.
	 */
	Object originalData();

	/**
	 * Every input row the element stands for.
	 */
	List<Object> originalDataList();
}
