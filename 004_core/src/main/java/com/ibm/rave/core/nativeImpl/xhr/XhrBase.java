/*
 * Base factory for Xhr requests: each create overload passes null for any omitted mime type or
 * callback, and hands the subclass's response converter to the new Xhr.
 */
package com.ibm.rave.core.nativeImpl.xhr;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

@FunctionClass("create")
public abstract class XhrBase<A> {

	protected XhrResponse<A> response;
	
	public Xhr<A> create(String url) {
		return this.create(url, null, null);
	}
	
	public Xhr<A> create(String url, String mimeType) {
		return this.create(url, mimeType, null);
	}
	
	public Xhr<A> create(String url, Xhr.Callback<A> callback) {
		return this.create(url, null, callback);
	}
	
	public Xhr<A> create(String url, String mimeType, Xhr.Callback<A> callback) {
		// The Xhr constructor starts its runnable, so the request is under way as soon as this
		// returns.
		final Xhr<A> xhr = new Xhr<A>(url, mimeType, this.response, callback);
		return xhr;
	}
}
