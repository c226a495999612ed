/*
 * Parses and formats delimiter-separated text, either as rows of strings or as JSON objects keyed
 * by a header row. Each parse or load creates a fresh DsvInstance to hold the tokenizer state.
 * Formatting happens here and quotes any value that holds a quote, the delimiter or a newline,
 * using a regexp cached per RaveContext.
 */
package com.ibm.rave.core.nativeImpl.dsv;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.context.RaveContextManager;
import com.ibm.rave.core.internal.nativeImpl.RegExp;
import com.ibm.rave.core.nativeImpl.arrays.ES6Map;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

@FunctionClass(value = "create")
public class Dsv {
	
	/**
	 * Receives the parsed rows, or null when loading the URL failed.
	 */
	@FunctionClass(value = "callback")
	public static interface Callback<A> {
		public void callback(ArrayEx<A> rows);
	}
	
	/**
	 * Maps one parsed row and its row index to an output value; returning null leaves that row out
	 * of the result.
	 */
	@FunctionClass(value = "response")
	public static interface Response<A, B> {
		public A response(B row, int index);
	}

	
	@InlineStringConstant
	private static final String DSV_REG_EXP_KEY_PREFIX = "DSV_REG_EXP_KEY_"; 
	private final String _mimeType;
	private final String _delimiter;
	private final String _regExObjectKey;
	
	protected Dsv(String delimiter, String mimeType) {
		this._delimiter = delimiter;
		this._mimeType = mimeType;
		// Delimiter and MIME type are both part of the key, so each Dsv variant caches its own
		// regexp in a context.
		this._regExObjectKey = DSV_REG_EXP_KEY_PREFIX + this._delimiter + this._mimeType;
	}
	
	private RegExp getDsvRegExp() {
		RegExp regexp = (RegExp) RaveContextManager.INSTANCE.getRaveContext().getData(_regExObjectKey);
		if (regexp == null) {
			regexp = new RegExp("[\"" + _delimiter + "\n]", "g");
			RaveContextManager.INSTANCE.getRaveContext().putData(_regExObjectKey, regexp);
		}
		return regexp;
	}
	

	/**
	 * Loads the URL asynchronously and hands the parsed, mapped rows to callback.
	 */
	public <A> void create(String url, Response<A, JSONObject> respFunc, Callback<A> callback) {
		DsvInstance<A> dsvInst = new DsvInstance<A>(_delimiter);
		dsvInst.loadUrl(url, respFunc, callback);
	}

	public void create(String url, Callback<JSONObject> callback) {
		DsvInstance<JSONObject> dsvInst = new DsvInstance<JSONObject>(_delimiter);
		dsvInst.loadUrl(url, callback);
	}

	public <A> ArrayEx<A> parse(String fileContent, Response<A, JSONObject> respFunc) {
		DsvInstance<A> dsvInst = new DsvInstance<A>(_delimiter);
		return dsvInst.parse(fileContent, respFunc);
	}
	
	public ArrayEx<JSONObject> parse(String fileContent){
		DsvInstance<JSONObject> dsvInst = new DsvInstance<JSONObject>(_delimiter);
		return dsvInst.parse(fileContent);
	}

	public <A> ArrayEx<A> parseRows(String fileContent, Response<A, ArrayEx<String>> respFunc){
		DsvInstance<A> dsvInst = new DsvInstance<A>(_delimiter);
		return dsvInst.parseRows(fileContent, respFunc);
	}

	public ArrayEx<ArrayEx<String>> parseRows(String fileContent){
		DsvInstance<ArrayEx<String>> dsvInst = new DsvInstance<ArrayEx<String>>(_delimiter);
		return dsvInst.parseRows(fileContent);
	}

	/**
	 * The header is the union of all rows' keys in first-seen order, so rows {a,b} and {b,c} give
	 * a,b,c. Each row then writes one cell per header field, left empty when the row lacks that
	 * field, and no newline follows the last row.
	 */
	public String format(ArrayEx<JSONObject> rows){
		String retStr = "";
		
		// Used only as a set of field names already pushed into fields.
		ES6Map<String, Integer> fieldSet = ES6Map.create();
		
		ArrayEx<String> fields = new ArrayEx<String>();
		for(int i = 0; i < rows.length(); i++){
			Object[] keys = rows.get(i).keySet().toArray();
			for(int j = 0; j < keys.length; j++){
				String key = (String)keys[j];
				if(!fieldSet.has(key)){
					fieldSet.set(key, new Integer(1));
					fields.push(key);
				}
			}
		}
		
		for(int i = 0; i < fields.length(); i++){
			if(i > 0){
				retStr += _delimiter + formatValue(fields.get(i));
			}
			else{
				retStr = formatValue(fields.get(i));
			}
		}
		
		for(int i = 0; i < rows.length(); i++){
			retStr += "\n";
			
			JSONObject	row = rows.get(i);                        

            boolean firstDelimiter = true;
			for(int j = 0; j < fields.length(); j++){
				String	value = ObjectConverter.toString(row.get(fields.get(j)));
				if (!firstDelimiter)
					retStr += _delimiter;
				firstDelimiter = false;
				if(value != null){
					retStr += formatValue(value);
				}
			}
		}
		
		return retStr;
	}
	
	public String formatRows(ArrayEx<ArrayEx<String>> rows){
		String	retStr = "";
		
		for(int i = 0; i < rows.length(); i++){
			if(i > 0)
				retStr += "\n";
			retStr += formatRow(rows.get(i));
		}
		return retStr;
	}
	
	protected String formatRow(ArrayEx<String> row){
		String	retStr = "";
		
		for(int i = 0; i < row.length(); i++){
			if(i > 0)
				retStr += _delimiter;
			retStr += formatValue(row.get(i));
		}
		return retStr;
	}
	
	/**
	 * Quotes the text when the regexp finds a quote, delimiter or newline, doubling inner quotes:
	 * with a comma delimiter a"b becomes "a""b" and x,y becomes "x,y". The regexp is global and
	 * shared, so lastIndex is reset before each test. Text equal to "null" is written as empty.
	 */
	public String formatValue(String text){
		RegExp reFormat = getDsvRegExp();
		reFormat.lastIndex = 0;
		String retStr = reFormat.test(text) ? "\"" + text.replaceAll("\\\"", "\"\"") + "\"" : text;
		return retStr == null || "null".equals(retStr) ? "" : retStr;
	}
}
