/*
 * Checks where a node's computed style comes from: tag, class and id rules, !important, inline
 * styles, presentation attributes and inherited parent values. It also checks that removing an
 * inline style brings back the rule value. The sheet is imported into the shared manager before
 * each test and cleared afterwards, together with the query engine, so no test sees another's
 * rules.
 */
package com.ibm.rave.render.internal.nodes;

import static com.ibm.rave.render.internal.nodes.AbstractSceneNodeTest.add;
import static com.ibm.rave.render.internal.nodes.AbstractSceneNodeTest.root;
import static org.junit.Assert.assertEquals;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.css.RaveCSSEngine;
import com.ibm.rave.core.internal.css.CSSStyleSheetManager;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.query.SceneNodeSelectionQueryEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SceneNodeStyleManagerTest {

	@Before
	public void importSheet() {
		Rave.configuration.setQueryEngine(null, new SceneNodeSelectionQueryEngine());
		CSSStyleSheetManager.INSTANCE.clear();
		new RaveCSSEngine().importCSS("rect { fill: red; stroke: red }"
				+ " .a { fill: blue; stroke: green !important }"
				+ " #r2 { fill: yellow }"
				+ " g text { font-size: 20px }");
	}

	@After
	public void dropSheet() {
		CSSStyleSheetManager.INSTANCE.clear();
		Rave.configuration.setQueryEngine(null, null);
	}

	/**
	 * Both helpers pass colours through Rave.rgb so named colours compare equal to computed
	 * values.
	 */
	private static String color(SceneNode node, String style) {
		return Rave.rgb(node.getComputedStyle(style)).toString();
	}

	private static String color(String name) {
		return Rave.rgb(name).toString();
	}

	@Test
	public void stylesCascadeFromRulesInlineStylesAndParents() {
		SceneNode g = add(root(), "g");
		SceneNode byTag = add(g, "rect");
		SceneNode byClass = add(g, "rect", "class", "a");
		SceneNode byId = add(g, "rect", "class", "a", "id", "r2");
		SceneNode inline = add(g, "rect", "class", "a");
		inline.setStyle("fill", "black");
		inline.setStyle("stroke", "black");
		SceneNode attribute = add(g, "rect", "class", "a");
		attribute.setAttribute("fill", "black");

		assertEquals(color("red"), color(byTag, "fill"));
		assertEquals(color("blue"), color(byClass, "fill"));
		assertEquals(color("yellow"), color(byId, "fill"));
		assertEquals(color("black"), color(inline, "fill"));
		// The inline stroke loses to the class rule's stroke because that rule is marked
		// !important.
		assertEquals(color("green"), color(inline, "stroke"));
		// A fill attribute ranks below the class rule, so the rule's blue wins over the
		// attribute's black.
		assertEquals(color("blue"), color(attribute, "fill"));

		// inherited styles: fill and the font longhands, unless a rule sets them
		g.setStyle("fill", "orange");
		// The font shorthand on the group sets longhands that the text inherits, but font-size
		// comes from the "g text" rule instead; style and variant stay normal and are left out of
		// the font string.
		g.setStyle("font", "bold 12px serif");
		SceneNode circle = add(g, "circle");
		SceneNode text = add(g, "text");
		assertEquals(color("orange"), color(circle, "fill"));
		assertEquals("bold", text.getComputedStyle("font-weight"));
		assertEquals("serif", text.getComputedStyle("font-family"));
		assertEquals("20px", text.getComputedStyle("font-size"));
		assertEquals("bold 20px serif", ((TextSceneItem) text).getFontStyle().toString());

		// a later change of the parent reaches the children; a class change brings its rules
		g.setStyle("fill", "purple");
		circle.addClass("a");
		assertEquals(color("purple"), color(text, "fill"));
		// The parent change reaches the text, while the circle, now of class a, takes the rule's
		// blue over the inherited purple.
		assertEquals(color("blue"), color(circle, "fill"));
	}

	@Test
	public void removingAnInlineFillLetsTheClassRuleApplyAgain() {
		SceneNode g = add(root(), "g");
		SceneNode important = add(g, "rect", "class", "a");
		important.setStyle("fill", "black", "important");
		assertEquals(color("black"), color(important, "fill"));
		important.removeStyle("fill");
		// Once the important inline style is gone, the class rule applies again.
		assertEquals(color("blue"), color(important, "fill"));

		SceneNode attribute = add(g, "rect", "class", "a", "fill", "black");
		attribute.setStyle("fill", "green");
		assertEquals(color("green"), color(attribute, "fill"));
		attribute.removeStyle("fill");
		// After the inline green is removed the class rule's blue shows, not the attribute's
		// black, because rules outrank attributes.
		assertEquals(color("blue"), color(attribute, "fill"));
	}
}
