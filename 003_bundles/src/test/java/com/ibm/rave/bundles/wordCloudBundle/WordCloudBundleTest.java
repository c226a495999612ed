/*
 * Tests the word cloud chart through Charts.chart, whose first callback sets up the chart and
 * whose second checks the rendered SVG and image. One test binds three rows to the label, size and
 * color slots and checks that the drawn words keep row order and shrink with their counts. The
 * other gives raw text to the registered word-cloud importer and checks the per-word counts it
 * stores in the named data set.
 */
package com.ibm.rave.bundles.wordCloudBundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.rave.bundles.Charts;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.datamodel.DataSet;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class WordCloudBundleTest {

	/** The font size of each word by its text. */
	static Map<String, Double> sizes(Selector svg) {
		// A LinkedHashMap keeps the selection order, which the key-order assertion relies on.
		Map<String, Double> sizes = new LinkedHashMap<String, Double>();
		// The px unit is stripped so the inline font-size parses as a double; a word drawn twice
		// would overwrite its earlier size.
		svg.selectAll(".word").each((node, d, i, j) -> sizes.put(node.getText(), Double.valueOf(node.getStyle("font-size").toString().replace("px", ""))));
		return sizes;
	}

	@Test
	public void wordsAreSizedByTheSizeSlot() {
		Charts.chart("wordcloud", c -> Charts.data(c, "data", Charts.rows("word,count,lang;java,40,code;chart,30,viz;axis,10,viz"),
				"label=word", "size=count", "color=lang"), (c, svg, image) -> {
					Map<String, Double> sizes = sizes(svg);
					assertEquals(List.of("java", "chart", "axis"), List.copyOf(sizes.keySet()));
					// Counts 40, 30 and 10 must give strictly decreasing font sizes.
					assertTrue(sizes.get("java") > sizes.get("chart") && sizes.get("chart") > sizes.get("axis"));
					assertFalse(Charts.blank(image));
				});
	}

	@Test
	public void theImporterCountsTheWordsOfATextLeavingOutExcludedWordsAndCharacters() {
		Charts.chart("wordcloud", c -> {
			WordCloudDataImporter.ImportData text = new WordCloudDataImporter.ImportData();
			text.dataString = "The cat saw the hat.\nThe cat ran; a hat fell!";
			text.dataSetId = "data";
			text.excludedWords = new JSONArray();
			text.excludedWords.add("a");
			text.excludedCharacters = new JSONArray();
			text.excludedCharacters.add(".");
			text.excludedCharacters.add(";");
			text.excludedCharacters.add("!");
			assertTrue(Library.dataImporter(WordCloudBundle.WORD_CLOUD_DATA_IMPORTER_KEY).importData(c.dataModel(), text));
			DataSet data = c.dataModel().dataset("data");
			Map<Object, Object> counts = new LinkedHashMap<Object, Object>();
			for (Object row : (List<?>) data.data()) {
				counts.put(data.slot("label").entry().getValue(row), data.slot("size").entry().getValue(row));
			}
			// The expected counts need 'The' and 'the' to count as one word, 'hat.' to lose its
			// excluded '.', and 'a' to be dropped, with keys in first-seen order.
			assertEquals("{the=3, cat=2, saw=1, hat=2, ran=1, fell=1}", counts.toString());
			text.dataSetId = "none";
			// The same text aimed at an unknown data set id must make the import report failure.
			assertFalse(Library.dataImporter(WordCloudBundle.WORD_CLOUD_DATA_IMPORTER_KEY).importData(c.dataModel(), text));
		}, (c, svg, image) -> assertEquals(6, svg.selectAll(".word").size()));
	}
}
