/*
 * Singleton factory whose converter passes the raw XhrResult to the callback unchanged.
 */
package com.ibm.rave.core.nativeImpl.xhr;

public final class XhrIdentity extends XhrBase<XhrResult> {
	public static final XhrIdentity INSTANCE = new XhrIdentity();

	private XhrIdentity() {
		super();
		this.response = new XhrResponse<XhrResult>() {
			@Override
			public XhrResult getValue(XhrResult xhr) {
				return xhr;
			}
		};
	}
}
