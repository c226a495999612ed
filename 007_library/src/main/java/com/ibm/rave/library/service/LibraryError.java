package com.ibm.rave.library.service;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

/**
 * One error raised by the library: a numeric code, the place it was found and, when a controller
 * reports it, the bundle name. The message text comes from the code.
 */
public class LibraryError {

	/**
	 * Receives the errors of a controller (Controller.onError) or of the library (ErrorDispatcher).
	 */
	@FunctionClass("error")
	public interface ReportError {
		void error(LibraryError e);
	}

	private final int _code;
	private final String _location;
	private String _bundleName;

	private LibraryError(int code, String location, String bundleName) {
		_code = code;
		_location = location;
		_bundleName = bundleName;
	}

	public static LibraryError create(int code, String location) {
		return new LibraryError(code, location, null);
	}

	/**
	 * For an error about the id (for example an unknown property) in the named bundle.
	 */
	public static LibraryError create(int code, String id, String bundleName) {
		return new LibraryError(code, id, bundleName);
	}

	public void setBundlename(String bundleName) {
		_bundleName = bundleName;
	}

	public int code() {
		return _code;
	}

	public String location() {
		return _location;
	}

	public String message() {
		switch (_code) {
		case 4: return "JSON text does not parse";
		case 31: return "Property value must be an object";
		case 32: return "Unknown property";
		case 33: return "trueLabel and falseLabel must be given together";
		case 101: return "Column and line x accessors have different types";
		case 104: return "The bundle declares no data models";
		case 105: return "Unknown or hidden data model";
		case 106: return "Unknown data set";
		case 107: return "Unknown data slot";
		case 108: return "Data type not allowed for the data slot";
		case 109: return "Required data set has no data";
		case 110: return "Required data slot has no entry";
		case 111: return "Data slot entry needs a type and an accessor";
		case 201: return "Resource could not be loaded";
		case 204: return "Unknown configuration";
		case 401: return "Invalid import parameters";
		case 402: return "Import index out of range";
		case 403: return "Import table has no fields";
		case 404: return "Unknown data set for import";
		case 405: return "Import map names an unknown field or slot";
		case 406: return "Data set is not a hierarchy";
		case 407: return "Level field not found";
		case 408: return "Stacking is not possible with yStart or dates";
		case 409: return "y and yStart slots have different data types";
		default: return "Library error";
		}
	}

	@Override
	public String toString() {
		return "Error " + _code + ": " + message() + (_location != null ? " (" + _location + ")" : "")
				+ (_bundleName != null ? " in " + _bundleName : "");
	}
}
