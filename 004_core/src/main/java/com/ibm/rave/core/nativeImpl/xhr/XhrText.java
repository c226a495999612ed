/*
 * Singleton factory whose converter hands the callback the response as plain text.
 */
package com.ibm.rave.core.nativeImpl.xhr;

public final class XhrText extends XhrBase<String> {
	public static final XhrText INSTANCE = new XhrText();

	private XhrText() {
		super();
		this.response = new XhrResponse<String>() {
			@Override
			public String getValue(XhrResult xhr) throws Exception {
				// Falls back to the binary body's toString only when there is no text body.
				if (xhr.responseText != null) {
					return xhr.responseText;
				} else {
					return xhr.binary.toString();
				}
			}
		};
	}
}
