/*
 * Lets an implementer report, through one boolean query, whether it offers a range method.
 */
package com.ibm.rave.core.internal.time;

public interface ITimeRangeProvider {
	public boolean hasRangeMethod();
}
