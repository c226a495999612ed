package com.ibm.rave.render.internal.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.SceneItemFactory;
import com.ibm.rave.render.internal.nodes.RootSceneItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SceneNodeSelectionQueryEngineTest {

	private static SceneNode add(SceneNode parent, String name, String id, String classes) {
		SceneNode node = new SceneItemFactory().create(null, name, parent);
		parent.appendChild(node);
		node.setAttribute("id", id);
		node.setAttribute("class", classes);
		return node;
	}

	@Test
	public void selectorsFindTheMatchingNodesInDocumentOrder() {
		RootSceneItem root = new RootSceneItem(null, null);
		root.setOwner(root);
		SceneNode chart = add(root, "g", "chart", "chart legend");
		SceneNode bar = add(chart, "rect", "bar", "shape");
		SceneNode inner = add(chart, "g", null, null);
		SceneNode dot = add(inner, "circle", "dot", "shape");
		SceneNode label = add(root, "text", null, "label");
		SceneNodeSelectionQueryEngine engine = new SceneNodeSelectionQueryEngine();

		assertEquals(Arrays.asList(chart, inner), engine.querySelectorAll("g", root));
		assertSame(dot, engine.querySelector("#dot", root));
		assertEquals(Arrays.asList(bar, dot), engine.querySelectorAll(".shape", root));
		assertEquals(Arrays.asList(chart), engine.querySelectorAll("g.legend.chart", root));
		assertEquals(Arrays.asList(bar, dot), engine.querySelectorAll("#chart .shape", root));
		assertEquals(Arrays.asList(bar), engine.querySelectorAll("g#chart > .shape", root));
		assertEquals(Arrays.asList(dot), engine.querySelectorAll("g > g > circle", root));
		assertEquals(Arrays.asList(bar, dot, label), engine.querySelectorAll("text, .shape", root));
		assertEquals(Arrays.asList(dot), engine.querySelectorAll("*", inner));
		assertEquals(Arrays.asList(label), engine.querySelectorAll("[class=label]", root));
		List<SceneNode> none = engine.querySelectorAll("g > text, .other, circle:hover", root);
		assertTrue(none.isEmpty());
		assertEquals(Arrays.asList(chart, bar, dot), engine.querySelectorAll(":first-child", root));
		assertEquals(Arrays.asList(dot), engine.querySelectorAll("*:not(rect).shape", root));
		assertTrue(engine.matches(dot, "root circle"));
		assertFalse(engine.matches(dot, "root > circle"));
	}
}
