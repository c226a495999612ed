/*
 * Checks which imported style rules collectAll returns for one node and in what order. The sheet
 * manager and the default query engine are shared state, so the test clears the manager before
 * importing and the after-method resets both, leaving no rules or engine behind for later tests.
 */
package com.ibm.rave.render.internal.css.collector;

import static com.ibm.rave.render.internal.nodes.AbstractSceneNodeTest.add;
import static com.ibm.rave.render.internal.nodes.AbstractSceneNodeTest.root;
import static org.junit.Assert.assertEquals;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.css.CSSStyleRule;
import com.ibm.rave.core.css.RaveCSSEngine;
import com.ibm.rave.core.internal.css.CSSStyleSheetManager;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.nodes.AbstractSceneNode;
import com.ibm.rave.render.internal.query.SceneNodeSelectionQueryEngine;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class CSSStyleRuleCollectorTest {

	@After
	public void dropSheet() {
		CSSStyleSheetManager.INSTANCE.clear();
		Rave.configuration.setQueryEngine(null, null);
	}

	@Test
	public void collectsTheImportedRulesThatMatchANode() {
		// Selector matching needs the scene-node query engine, so it is set before any rules are
		// collected.
		Rave.configuration.setQueryEngine(null, new SceneNodeSelectionQueryEngine());
		CSSStyleSheetManager.INSTANCE.clear();
		new RaveCSSEngine().importCSS("rect { } .bar { } text .bar { } g > .bar { } #r1 { } #r2 { } .bar, rect { }");
		// The rect sits directly inside a g with id r1 and class bar, so "g > .bar" matches and
		// "#r2" does not.
		SceneNode rect = add(add(root(), "g"), "rect", "id", "r1", "class", "bar");

		List<String> selectors = new ArrayList<String>();
		for (CSSStyleRule rule : CSSStyleRuleCollector.collectAll((AbstractSceneNode) rect)) {
			selectors.add(rule.getSelectorText());
		}
		// by id, then by class and tag, each in descending specificity; "text .bar" fails to match
		// and ".bar, rect" is kept only once
		assertEquals("#r1 | g > .bar | .bar, rect | .bar | rect", String.join(" | ", selectors));
	}
}
