package com.ibm.rave.core.nativeImpl.xhr;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.event.Dispatcher;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.nativeImpl.xhr.XhrRunnable;
import com.ibm.rave.core.selector.RunFunction;

/**
 * An HTTP request modelled on the JavaScript XMLHttpRequest. It is not a faithful implementation.
 */
public class Xhr<A> {

	/**
	 * This callback is passed to the request on construction. Requests are batched up since things like headers 
	 * can be added after the callback.
	 *
	 */
	@FunctionClass("callback")
	public interface Callback<A> {

		/**
		 * This method is called when the HttpRequest is complete. 
		 * 
		 * @param error - {status, message}  
		 * @param response - null or the result of the callback 
		 */
		public void callback(XhrResult error, A response);
	}
	
	/* Store the current function to run when the callback is complete */
	Callback<A> userCallback = new Callback<A>() {
		// The default forwards results to the dispatcher events. A callback given to the
		// constructor or to send replaces it, and then those events do not fire from results.
		@Override
		public void callback(XhrResult error, A response) {
			Xhr.this.respond(error, response);
		}
	};

	/* Converts the XhrResult into the response value */
	private final XhrResponse<A> _response;
	
	/* This runnable will do the hard work of making a http request */
	private final XhrRunnable runnable;
	
	/* The request data sent by get */
	private String _data;
	
	/* The components dispatcher that will fire the 'callback's' other than the original callback passed into the method */
	private final Dispatcher<Xhr<A>> dispatcher;
	
	/* Request mime type */
	private String mimeType;
	
	/* HTTP request headers */
	private final OMap<String, String> headers = new OMap<String, String>();
	
	/** GET HTTP Method type */
	public static final String GET = "GET";

	/** POST HTTP Method type */
	private static final String POST = "POST";

	/* XHR raw callbacks */
	private static final String BEFORESEND = "beforesend";
	private static final String PROGRESS = "progress";
	private static final String LOAD = "load";
	private static final String ERROR = "error";
	
	/**
	 * runnable.start() is called here, before headers, method or data are set; send sets them and
	 * calls start again.
	 */
	Xhr(String url, String mimeType, XhrResponse<A> requestCallback, Callback<A> callback) {
		this._response = requestCallback;
		this.mimeType = mimeType;
		if (callback != null) {
			this.userCallback = callback;
		}
		this.dispatcher = Rave.dispatch(BEFORESEND, PROGRESS, LOAD, ERROR);
		this.runnable = new XhrRunnable(url, runnableCallback);
		this.runnable.start();
	}
	
	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor passes it to XhrRunnable.
	 */
	private final Callback<XhrResult> runnableCallback = new Callback<XhrResult>() {
		@Override
		public void callback(XhrResult error, XhrResult request) {
			if (error != null) {
				Xhr.this.userCallback.callback(error, null);
			} else {
				A value = null;
				try {
					value = Xhr.this._response.getValue(request);
				} catch(Exception ex) {
					// A conversion failure is reported as an error, with the exception message put
					// in both message and statusText.
					request.message = request.statusText = ex.getMessage();
					Xhr.this.userCallback.callback(request, null);
					return;
				}
				Xhr.this.userCallback.callback(null, value);
			}			
		}
	};
	
	/**
	 * Helper method that will issue a http GET request.
	 *  
	 * @param callback
	 * @return
	 */
	public Xhr<A> get(Callback<A> callback) {
		// _data is not assigned anywhere in this class, so GET passes null as data.
		this.send(GET, _data, callback);
		return this;
	}

	void respond(XhrResult error, A response) {
		// An error fires "error", and a response without error, null or not, fires "load".
		if (error != null) {
			this.dispatcher.get(ERROR).fire(this,error);
		} else if (response != null) {
			this.dispatcher.get(LOAD).fire(this, response);
		} else {
			this.dispatcher.get(LOAD).fire(this, response);
		}
	}
	
	/**
	 * Helper method that will issue a http POST request
	 * 
	 * @param data
	 * @param callback
	 * @return
	 */
	public Xhr<A> post(String data, Callback<A> callback) {
		this.send(POST, data, callback);
		return this;
	}
	
	/**
	 * This method should be used register a event listener on this request.
	 * 
	 * @param type  The event types include 'beforesend', 'progress', 'load' and 'error'.
	 * @param listener  The listener that will be called when the event is raised
	 * @return
	 */
	public Xhr<A> on(String type, RunFunction<Xhr<A>> listener) {
		
		if (this.dispatcher != null) {
			this.dispatcher.on(type, listener);
		}
		return this;
	}
	
	
	/**
	* 
	* @param method
	* @param data
	* @param requestCallback
	* @return This request.
	*/
	public Xhr<A> send(String method, String data, Callback<A> requestCallback) {
		
		if (requestCallback != null) {
			this.userCallback = requestCallback;
		}
		
		// A null method means GET, and others are upper-cased, so "post" becomes "POST".
		final String sendMethod = method == null ? GET : method.toUpperCase();
		
		if (this.mimeType != null && !this.headers.containsKey("accept")) {
			headers.put("accept", mimeType + ",*/*");
		}
		
		this.runnable
		.headers(this.headers)
		.method(sendMethod)
		.mimeType(this.mimeType)
		.data(data);

		if (this.dispatcher != null) {
			// beforesend listeners receive the configured runnable before it is started.
			this.dispatcher.get(BEFORESEND).fire(this, this.runnable);
		}

		this.runnable.start();
		
		return this;
	}
	
	/**
	 * 
	 * @param method
	 * @param callback
	 * @return This xhr
	 */
	public Xhr<A> send(String method, Callback<A> callback) {
		return send(method, null, callback);
	}

	/**
	 * Abort this request.
	 */
	public void abort() {
		this.runnable.abort();
	}
	
	/**
	 * Returns the header value
	 * 
	 * @param header
	 * @return
	 */
	public String header(String header) {
		return this.headers.get(header);
	}
	
	/**
	 * Sets an http request header, or removes it if the value is null.
	 * 
	 * @param header The name of the header
	 * @param value The value of the header
	 * @return
	 */
	public Xhr<A> header(String header, String value) {
		
		// A null value removes the header instead of storing null.
		if (value == null) {
			this.headers.remove(header);
		} else {
			this.headers.put(header, value);
		}
		return this;
	}
	
	/**
	 * Gets the mimetype.
	 */
	public String mimeType() {
		return this.mimeType;
	}
	
	
	/**
	 * Sets the mimetype.
	 */
	public Xhr<A> mimeType(String mimeType) {
		// The accept header is derived from mimeType only at send time.
		this.mimeType = mimeType;
		this.runnable.mimeType(mimeType);
		return this;
	}
	
	/**
	 * Gets the response type.
	 */
	public String responseType() {
		return this.runnable.responseType();
	}
	
	/**
	 * Sets the response type.
	 */
	public Xhr<A> responseType(String responseType) {
		this.runnable.responseType(responseType);
		return this;
	}
}
