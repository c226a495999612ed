/*
 * Builds a small scene tree and checks the selection engine's selectors against it, from plain
 * tag, id and class selectors through combinators, selector groups, attributes and pseudo-classes,
 * and finally matches(). Each expected list is in document order.
 */
package com.ibm.rave.render.internal.query;

import static com.ibm.rave.render.internal.nodes.AbstractSceneNodeTest.add;
import static com.ibm.rave.render.internal.nodes.AbstractSceneNodeTest.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.scene.SceneNode;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SceneNodeSelectionQueryEngineTest {

	@Test
	public void selectorsFindTheMatchingNodesInDocumentOrder() {
		SceneNode root = root();
		SceneNode chart = add(root, "g", "id", "chart", "class", "chart legend");
		SceneNode bar = add(chart, "rect", "id", "bar", "class", "shape");
		SceneNode inner = add(chart, "g");
		SceneNode dot = add(inner, "circle", "id", "dot", "class", "shape");
		SceneNode label = add(root, "text", "class", "label");
		SceneNodeSelectionQueryEngine engine = new SceneNodeSelectionQueryEngine();

		// The root passed as the scope is not itself returned, even where it might match.
		assertEquals(Arrays.asList(chart, inner), engine.querySelectorAll("g", root));
		assertSame(dot, engine.querySelector("#dot", root));
		assertEquals(Arrays.asList(bar, dot), engine.querySelectorAll(".shape", root));
		// The classes in a compound selector match in any order against the node's class list.
		assertEquals(Arrays.asList(chart), engine.querySelectorAll("g.legend.chart", root));
		// With a descendant combinator, dot still matches although it is a grandchild of #chart.
		assertEquals(Arrays.asList(bar, dot), engine.querySelectorAll("#chart .shape", root));
		// With the child combinator, only bar is a direct child of #chart.
		assertEquals(Arrays.asList(bar), engine.querySelectorAll("g#chart > .shape", root));
		assertEquals(Arrays.asList(dot), engine.querySelectorAll("g > g > circle", root));
		// Results come in document order, not in the order of the selector groups, and bar and dot
		// appear once each.
		assertEquals(Arrays.asList(bar, dot, label), engine.querySelectorAll("text, .shape", root));
		// The scope node itself is left out, so "*" on inner gives only dot.
		assertEquals(Arrays.asList(dot), engine.querySelectorAll("*", inner));
		assertEquals(Arrays.asList(label), engine.querySelectorAll("[class=label]", root));
		// Every group must find nothing: label's parent is the root rather than a g, no node has
		// class other, and no circle is hovered.
		List<SceneNode> none = engine.querySelectorAll("g > text, .other, circle:hover", root);
		assertTrue(none.isEmpty());
		// The root is not counted, and label is the second child, so only chart, bar and dot are
		// first children.
		assertEquals(Arrays.asList(chart, bar, dot), engine.querySelectorAll(":first-child", root));
		assertEquals(Arrays.asList(dot), engine.querySelectorAll("*:not(rect).shape", root));
		// The node from root() answers to the type root, and a descendant combinator accepts dot
		// two levels below it.
		assertTrue(engine.matches(dot, "root circle"));
		assertFalse(engine.matches(dot, "root > circle"));
	}
}
