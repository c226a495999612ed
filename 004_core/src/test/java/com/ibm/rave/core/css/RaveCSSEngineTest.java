/*
 * Feeds CSS text to RaveCSSEngine.importCSS and reads the result back two ways: as style sheets,
 * rules and declarations, and through CSSStyleSheetManager lookups of rules by id, class and tag.
 * The manager is a shared singleton that every import adds to, so it is emptied before each test.
 * Lookup keys keep their "#" or "." sign, and an empty lookup gives null rather than an empty
 * list.
 */
package com.ibm.rave.core.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.internal.css.CSSParser;
import com.ibm.rave.core.internal.css.CSSStyleSheetManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RaveCSSEngineTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets a fresh engine.
	 */
	private final RaveCSSEngine engine = new RaveCSSEngine();

	@Before
	public void clearManager() {
		// Without this, rules imported by an earlier test would show up in this test's lookups and
		// counts.
		CSSStyleSheetManager.INSTANCE.clear();
	}

	@Test
	public void importParsesRulesWithSelectorsAndDeclarations() {
		// The comment is dropped, "!important" becomes the priority rather than part of the value,
		// and spaces around the colon are trimmed.
		engine.importCSS("/* c */ #main .bar, rect { fill: red !important; stroke-width : 2px }\n"
				+ "text { font: 12px 'Times New Roman'; transform: rotate(45deg)  translate(1px, 2px) }");
		assertEquals(1, engine.styleSheets().size());
		List<CSSStyleRule> rules = engine.styleSheets().get(0).getCssRules();
		assertEquals(2, rules.size());
		assertEquals("#main .bar, rect", rules.get(0).getSelectorText());
		assertSame(engine.styleSheets().get(0), rules.get(0).getParentStyleSheet());

		CSSStyleDeclaration style = rules.get(0).getStyle();
		assertEquals(2, style.length());
		assertEquals("fill", style.item(0));
		assertEquals("red", style.getPropertyValue("fill"));
		assertEquals("important", style.getPropertyPriority("fill"));
		assertEquals("stroke-width", style.item(1));
		assertEquals("2px", style.getPropertyValue("stroke-width"));
		assertEquals("", style.getPropertyPriority("stroke-width"));
		// An absent property gives null, while an absent priority gives the empty string.
		assertNull(style.getPropertyValue("stroke"));

		style = rules.get(1).getStyle();
		assertEquals("12px 'Times New Roman'", style.getPropertyValue("font"));
		// Runs of spaces between transform functions collapse to one.
		assertEquals("rotate(45deg) translate(1px, 2px)", style.getPropertyValue("transform"));
	}

	@Test
	public void laterDeclarationReplacesEarlierInPlace() {
		// A repeated property keeps the slot of its first appearance and takes the last value, so
		// the count stays 2.
		engine.importCSS("a { fill: red; stroke: blue; fill: green }");
		CSSStyleDeclaration style = engine.styleSheets().get(0).getCssRules().get(0).getStyle();
		assertEquals(2, style.length());
		assertEquals("fill", style.item(0));
		assertEquals("green", style.getPropertyValue("fill"));
	}

	@Test
	public void unterminatedTextAddsNoSheet() {
		engine.importCSS("a { content: \"x }");
		engine.importCSS("a { transform: rotate(4 }");
		// The two broken imports together leave just one sheet, and it holds no rules.
		assertEquals(1, engine.styleSheets().size());
		assertTrue(engine.styleSheets().get(0).getCssRules().isEmpty());
	}

	@Test
	public void importedRulesAreFoundByIdClassAndTagInSpecificityOrder() {
		// Rules are indexed by their rightmost compound selector only. So "#main rect.bar" is
		// found under .bar but not under #main, and "g rect" under rect but not under g.
		// "rect.bar:hover" is found by tag but not by class, so the class lookup gives three and
		// the tag lookup four.
		engine.importCSS(".bar { fill: red } rect.bar { fill: blue } #main rect.bar { fill: green } rect.bar:hover { } g rect { }");
		CSSStyleSheetManager manager = CSSStyleSheetManager.INSTANCE;
		List<CSSStyleRule> byClass = manager.getPotentialMatchesByClass(".bar");
		// Class matches come back most specific first: id, class and tag, then class and tag, then
		// class alone.
		assertEquals(3, byClass.size());
		assertEquals("#main rect.bar", byClass.get(0).getSelectorText());
		assertEquals("rect.bar", byClass.get(1).getSelectorText());
		assertEquals(".bar", byClass.get(2).getSelectorText());
		assertEquals(4, manager.getPotentialMatchesByTag("rect").size());
		assertNull(manager.getPotentialMatchesByTag("g"));
		assertNull(manager.getPotentialMatchesById("#main"));
	}

	@Test
	public void removingASheetDropsOnlyItsRules() {
		engine.importCSS(".a, .b { fill: red } #main .b { }");
		engine.importCSS("#main, .b { fill: none }");
		CSSStyleSheetManager manager = CSSStyleSheetManager.INSTANCE;
		// Removing the first sheet drops its ".a", ".b" and "#main .b". The remaining ".b" and
		// "#main" entries come from the second sheet, whose comma list indexes each selector
		// separately.
		assertTrue(manager.remove(engine.styleSheets().get(0)));
		assertNull(manager.getPotentialMatchesByClass(".a"));
		assertEquals(1, manager.getPotentialMatchesByClass(".b").size());
		assertEquals(1, manager.getPotentialMatchesById("#main").size());
		assertTrue(manager.remove(engine.styleSheets().get(1)));
		assertNull(manager.getPotentialMatchesByClass(".b"));
	}

	@Test
	public void bracketsInASelectorEndAtTheirClosingBracketAndKeepTheirCommas() {
		// The attribute selector stays inside the first compound, so the rule is indexed once,
		// under rect.
		engine.importCSS("g[id=a] rect { fill: red }");
		assertEquals(1, CSSStyleSheetManager.INSTANCE.getPotentialMatchesByTag("rect").size());
		// The comma inside :not(...) does not split the list.
		assertEquals(Arrays.asList(":not(.a, .b)", "rect"), CSSParser.splitSelectorText(":not(.a, .b), rect"));
	}
}
