/*
 * Checks the parser and formatter for delimiter-separated text with comma, tab and a custom pipe
 * delimiter. parse gives JSONObjects keyed by the header row, parseRows gives lists of strings,
 * and formatting must quote fields that need it.
 */
package com.ibm.rave.core.nativeImpl.dsv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;

import org.junit.Test;

public class DsvTest {
	@Test
	public void parsesAndFormatsCsv() {
		// The first row's second field is quoted and holds doubled quotes and a comma; Bo's row
		// ends in an empty field, and the text ends with a newline.
		String text = "a,b\nAl,\"says \"\"hi\"\", ok\"\nBo,\n";
		ArrayEx<JSONObject> rows = Rave.csv.parse(text);
		assertEquals(2, rows.size());
		assertEquals("says \"hi\", ok", rows.get(0).get("b"));
		// empty cells are left out of the row
		assertFalse(rows.get(1).containsKey("b"));
		// Formatting writes the header and quotes the field that holds quotes and a comma, giving
		// back the input without its final newline.
		assertEquals(text.trim(), Rave.csv.format(rows));
	}

	@Test
	public void tabsAndCustomDelimiters() {
		// CRLF line ends are accepted.
		ArrayEx<ArrayEx<String>> rows = Rave.tsv.parseRows("a\tb\r\n1\t2");
		assertEquals(2, rows.size());
		assertEquals("2", rows.get(1).get(1));
		Dsv pipes = Rave.dsv.create("|", "text/plain");
		assertEquals("x|\"a|b\"\n1|2", pipes.formatRows(new ArrayEx<ArrayEx<String>>(new ArrayEx<String>("x", "a|b"), new ArrayEx<String>("1", "2"))));
		// The mapper receives each row and its index, and a null return drops the row; the first
		// data row has index 1 and is dropped, and the second gives "4@2".
		ArrayEx<String> mapped = pipes.parse("x|y\n1|2\n3|4", (row, index) -> index == 1 ? null : row.get("y") + "@" + index);
		assertEquals(1, mapped.size());
		assertEquals("4@2", mapped.get(0));
	}

	@Test
	public void aLastFieldWithAnUnclosedQuoteRunsToTheEndOfTheText() {
		ArrayEx<ArrayEx<String>> rows = Rave.csv.parseRows("a,\"b c");
		assertEquals(1, rows.size());
		assertEquals("b c", rows.get(0).get(1));
	}
}
