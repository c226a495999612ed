/*
 * Singleton factory whose converter delivers the response body to the callback as a string.
 */
package com.ibm.rave.core.nativeImpl.xhr;

public final class XhrHtml extends XhrBase<String> {
	public static final XhrHtml INSTANCE = new XhrHtml();
	
	private XhrHtml() {
		super();
		this.response = new XhrResponse<String>() {
			@Override
			public String getValue(XhrResult xhr) throws Exception {
				// Uses the text body first; otherwise binary's toString, and a throw here becomes
				// an error result.
				if (xhr.responseText != null) {
					return xhr.responseText;
				} else {
					return xhr.binary.toString();
				}
			}
		};
	}
}
