/*
 * Turns a finished XhrResult into the callback's value; throwing reports an error.
 */
package com.ibm.rave.core.nativeImpl.xhr;

public interface XhrResponse<A> {
	public A getValue(XhrResult result) throws Exception;
}
