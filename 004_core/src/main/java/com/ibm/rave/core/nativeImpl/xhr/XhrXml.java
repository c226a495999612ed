/*
 * Singleton factory whose converter returns the XML response unparsed, as a string.
 */
package com.ibm.rave.core.nativeImpl.xhr;

public final class XhrXml extends XhrBase<String> {
	public static final XhrXml INSTANCE = new XhrXml();

	private XhrXml() {
		super();
		this.response = new XhrResponse<String>() {
			@Override
			public String getValue(XhrResult xhr) throws Exception {
				// Returns the raw text, or binary's toString when no text body was set.
				if (xhr.responseText != null) {
					return xhr.responseText;
				} else {
					return xhr.binary.toString();
				}
			}
		};
	}
}
