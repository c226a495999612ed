package com.ibm.rave.render.internal.nodes;

import static org.junit.Assert.assertEquals;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.css.RaveCSSEngine;
import com.ibm.rave.core.internal.css.CSSStyleSheetManager;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.SceneItemFactory;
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

	private static SceneNode add(SceneNode parent, String name, String classes) {
		SceneNode node = new SceneItemFactory().create(null, name, parent);
		parent.appendChild(node);
		node.setAttribute("class", classes);
		return node;
	}

	private static String color(SceneNode node, String style) {
		return Rave.rgb(node.getComputedStyle(style)).toString();
	}

	private static String color(String name) {
		return Rave.rgb(name).toString();
	}

	@Test
	public void stylesCascadeFromRulesInlineStylesAndParents() {
		RootSceneItem root = new RootSceneItem(null, null);
		root.setOwner(root);
		SceneNode g = add(root, "g", null);
		SceneNode byTag = add(g, "rect", null);
		SceneNode byClass = add(g, "rect", "a");
		SceneNode byId = add(g, "rect", "a");
		byId.setAttribute("id", "r2");
		SceneNode inline = add(g, "rect", "a");
		inline.setStyle("fill", "black");
		inline.setStyle("stroke", "black");
		SceneNode attribute = add(g, "rect", "a");
		attribute.setAttribute("fill", "black");

		assertEquals(color("red"), color(byTag, "fill"));
		assertEquals(color("blue"), color(byClass, "fill"));
		assertEquals(color("yellow"), color(byId, "fill"));
		assertEquals(color("black"), color(inline, "fill"));
		assertEquals(color("green"), color(inline, "stroke"));
		assertEquals(color("blue"), color(attribute, "fill"));

		// inherited styles: fill and the font longhands, unless a rule sets them
		g.setStyle("fill", "orange");
		g.setStyle("font", "bold 12px serif");
		SceneNode circle = add(g, "circle", null);
		SceneNode text = add(g, "text", null);
		assertEquals(color("orange"), color(circle, "fill"));
		assertEquals("bold", text.getComputedStyle("font-weight"));
		assertEquals("serif", text.getComputedStyle("font-family"));
		assertEquals("20px", text.getComputedStyle("font-size"));
		assertEquals("bold 20px serif", ((TextSceneItem) text).getFontStyle().toString());

		// a later change of the parent reaches the children; a class change brings its rules
		g.setStyle("fill", "purple");
		circle.addClass("a");
		assertEquals(color("purple"), color(text, "fill"));
		assertEquals(color("blue"), color(circle, "fill"));
	}
}
