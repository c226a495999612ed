package com.ibm.rave.core.nativeImpl.xhr;

/**
 * status: Response status code (e.g. 200)
 * statusText: Response status text (e.g. OK)
 * message:	Error message
 * contentType: Response content type
 * responseText: Response body as text
 * binary: Response body as binary data
 */
public class XhrResult {
	/**
	 * Used both for errors and for successful results; status stays 0 unless set.
	 */
	public int status = 0;  /* JS properties */
	public String statusText;
	public String message;
	public String contentType;
	public String responseText;
	public Object binary;
}
