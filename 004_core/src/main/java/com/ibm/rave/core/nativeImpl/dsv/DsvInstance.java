/*
 * Holds the tokenizer state for one parse: the text, its length N, the cursor I, the row counter n
 * and a pending end-of-line flag. token() splits the text into cells and EOL markers and handles
 * quoted cells with doubled quotes. The parseRows variants group tokens into rows and pass each
 * row to a Response. parse() uses the first row as the header for JSON objects, and loadUrl parses
 * text fetched through XhrText.
 */
package com.ibm.rave.core.nativeImpl.dsv;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.xhr.Xhr;
import com.ibm.rave.core.nativeImpl.xhr.XhrResult;
import com.ibm.rave.core.nativeImpl.xhr.XhrText;

class DsvInstance<A> {
	int				N,
					I,
					n;
	/**
	 * Set when a cell ended at a line break, so the next token() call returns EOL before reading
	 * further.
	 */
	boolean			eol;
	String			EOF				= null,
					EOL				= "\n",
					text;
	char			delimiterCode;
	ArrayEx<String>	headerRow;

	DsvInstance(String delimiter) {
		delimiterCode = delimiter.charAt(0);
	}

	/**
	 * On an Xhr error the callback gets null instead of rows.
	 */
	void loadUrl(final String url, final Dsv.Response<A, JSONObject> respFunc, final Dsv.Callback<A> dsvCallback) {
		final DsvInstance<A> self = this;

		XhrText.INSTANCE.create(url, new Xhr.Callback<String>() {
			@Override
			public void callback(XhrResult error, String dsvTxt) {
				if (error != null) {
					// trigger an error
					dsvCallback.callback(null);
				}
				else {
					dsvCallback.callback(self.parse(dsvTxt, respFunc));
				}
			}
		});
	}

	/**
	* Overload of dsv.loadUrl(...) to handle no response function
	*/
	void loadUrl(final String url, final Dsv.Callback<JSONObject> dsvCallback) {
		final DsvInstance<A> self = this;

		XhrText.INSTANCE.create(url, new Xhr.Callback<String>() {

			@Override
			public void callback(XhrResult error, String dsvTxt) {
				if (error != null) {
					// trigger an error
					dsvCallback.callback(null);
				}
				else {
					dsvCallback.callback(self.parse(dsvTxt));
				}
			}
		});
	}
	
	ArrayEx<A> parse(final String fileContent, final Dsv.Response<A, JSONObject> userResponse){
		final DsvInstance<A>	self = this;
		
		// Reset so that the first row of this text, not a row from an earlier parse, becomes the
		// header.
		self.headerRow = null;
		Dsv.Response<A, ArrayEx<String>> response = new Dsv.Response<A, ArrayEx<String>>(){

			@Override
			public A response(ArrayEx<String> row, int index) {
				A	retRow = null;
				if(self.headerRow == null){
					self.headerRow = row;
				}
				else{
					ArrayEx<String>	rowStrings = row;
					// Only as many cells as both rows have are mapped, so a 3-field header and a
					// 2-cell row give 2 properties. The header row returns null and never reaches
					// the output, and data rows are passed indexes starting at 1.
					int max = (self.headerRow.length() >= rowStrings.length()) ? rowStrings.length() : self.headerRow.length();
					JSONObject mappedRow = new JSONObject();
					for(int i = 0; i < max; i++)
						mappedRow.put(self.headerRow.get(i), rowStrings.get(i));
					retRow = userResponse.response(mappedRow, index);
				}
				return retRow;
			}
			
		};
		return parseRows(fileContent, response);
	}
	
	ArrayEx<JSONObject> parse(final String fileContent){
		final DsvInstance<A>	self = this;
		
		self.headerRow = null;
		Dsv.Response<JSONObject, ArrayEx<String>> response = new Dsv.Response<JSONObject, ArrayEx<String>>(){

			@Override
			public JSONObject response(ArrayEx<String> row, int index) {
				JSONObject	retRow = null;
				if(self.headerRow == null){
					self.headerRow = row;
				}
				else{
					ArrayEx<String>	rowStrings = row;
					int max = (self.headerRow.length() >= rowStrings.length()) ? rowStrings.length() : self.headerRow.length();
					retRow = new JSONObject();
					for(int i = 0; i < max; i++){
						String value = rowStrings.get(i);
						// Empty cells are left out of the object instead of being stored as empty
						// strings.
						if(value != null && value.length() > 0){
							retRow.put(self.headerRow.get(i),rowStrings.get(i));
						}
					}
				}
				return retRow;
			}
			
		};
		return parseRowsNoConversion(fileContent, response);
	}

	ArrayEx<A> parseRows(String fileContent, Dsv.Response<A, ArrayEx<String>> resp) {
		ArrayEx<A> rows = new ArrayEx<A>();
		A row = null;

		// Resets the cursor and the row counter, since one instance may be parsed more than once.
		N = fileContent.length();
		I = 0;
		n = 0;
		text = fileContent;

		String t = token();
		while (t != null) {
			ArrayEx<String> a = new ArrayEx<String>();
			while (t != null && !EOL.equals(t)) {
				a.push(t);
				t = token();
			}
			row = null;
			if ((row = resp.response(a, n++)) != null)
				rows.push(row);
			t = token();
		}

		return rows;
	}

	ArrayEx<ArrayEx<String>> parseRows(String fileContent){
		ArrayEx<ArrayEx<String>> rows = new ArrayEx<ArrayEx<String>>();
		
		N = fileContent.length();
		I = 0;
		n = 0;
		text = fileContent;
		
		String t = token();
		while(t != null){ 
			ArrayEx<String> a = new ArrayEx<String>();
			while(t != null && !EOL.equals(t)){ 
				a.push(t);
				t = token(); 
			}
			rows.push(a);
			t = token();
		}
		
		return rows;
	}
	
	@SuppressWarnings("null")
	private ArrayEx<JSONObject> parseRowsNoConversion(String fileContent, Dsv.Response<JSONObject, ArrayEx<String>> resp){
		ArrayEx<JSONObject> rows = new ArrayEx<JSONObject>();
		JSONObject row = null;
		String t = null;
		
		N = fileContent.length();
		I = 0;
		n = 0;
		text = fileContent;
		
		while((t = token()) != null){ 
			ArrayEx<String> a = new ArrayEx<String>();
			while(t != null && !EOL.equals(t)){ 
				a.push(t);
				t = token(); 
			}
			if((row = resp.response(a, n++)) != null){
				rows.push(row);
			}
		}
		
		return rows;
	}
	

	/**
	 * Returns the next cell, EOL, or null at the end of the text. An empty line yields one empty
	 * cell followed by EOL, and a trailing newline adds no extra row because the end check runs
	 * before the pending EOL.
	 */
	private String token() {
		if (I >= N)
			return null; // special case: end of file
		if (eol) {
			eol = false;
			return EOL; // special case: end of line
		}

		// special case: quotes
		int j = I, c;
		if (text.charAt(j) == 0x22) {
			int i = j;
			while (++i < N) {
				if (text.charAt(i) == 0x22) {
					if (i + 1 < N && text.charAt(i + 1) == 0x22)
						++i; // quote escape
					else
						break;
				}
			}
			I = i + 2;
			if (I > N) {
				eol = true;
			}
			else {
				c = text.charAt(i + 1);
				if (c == '\r') {
					eol = true;
					if (I < N && text.charAt(i + 2) == '\n')
						++I;
				}
				else if (c == '\n') {
					eol = true;
				}
			}
			return text.substring(j + 1, i).replaceAll("\"\"", "\\\"");
		}

		// common case: find next delimiter or newline
		while (I < N) {
			c = text.charAt(I++);
			int k = 1;
			if (c == '\n')
				eol = true; // \n
			else if (c == '\r') {
				eol = true;
				if (I < N && text.charAt(I) == '\n') {
					++I;
					++k;
				} // \r|\n
			}
			else if (c != delimiterCode) {
				continue;
			}
			return text.substring(j, I - k);
		}

		// special case: last token before EOF
		return text.substring(j);
	}
}
