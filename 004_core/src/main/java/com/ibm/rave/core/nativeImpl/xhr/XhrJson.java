/*
 * Singleton factory whose converter parses the response text as JSON.
 */
package com.ibm.rave.core.nativeImpl.xhr;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArtifact;

public final class XhrJson extends XhrBase<JSONArtifact> {
	public static final XhrJson INSTANCE = new XhrJson();

	private XhrJson() {
		super();
		this.response = new XhrResponse<JSONArtifact>() {
			@Override
			public JSONArtifact getValue(XhrResult xhr) throws Exception {
				// If parsing throws, Xhr sends the callback an error carrying the exception
				// message instead.
				return JSON.parse(xhr.responseText);
			}
		};
	}
}
