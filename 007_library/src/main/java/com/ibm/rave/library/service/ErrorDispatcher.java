package com.ibm.rave.library.service;

/**
 * The library-wide error sink. Errors go to the reporter set with onError, or to standard error
 * when there is none.
 */
public final class ErrorDispatcher {

	public static final ErrorDispatcher INSTANCE = new ErrorDispatcher();

	private LibraryError.ReportError _reporter;

	private ErrorDispatcher() {
	}

	/**
	 * Replaces the reporter; null restores printing to standard error.
	 */
	public void onError(LibraryError.ReportError reporter) {
		_reporter = reporter;
	}

	public void logError(int code, String location) {
		dispatch(LibraryError.create(code, location));
	}

	public void dispatch(LibraryError error) {
		LibraryError.ReportError reporter = _reporter;
		if (reporter != null) {
			reporter.error(error);
		} else {
			System.err.println(error);
		}
	}
}
