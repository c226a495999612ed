/*
 * Checks the network chart. network loads nodes from NODES, with team as colour and weight as
 * size, and links from a given string, with strength as weight. symbols pairs each node's symbol
 * with its label, and radius reads a size from a symbol's path, so tests can compare nodes by
 * name. The cases are layout and link ends, a link to an unknown node, highlight and unhighlight,
 * and links whose ids read alike when joined.
 */
package com.ibm.rave.bundles.networkBundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.bundles.Charts;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.framework.Controller;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class NetworkBundleTest {

	static final String NODES = "name,team,weight;Ann,Red,5;Bob,Red,3;Cat,Blue,8;Dan,Blue,2;Eve,Green,6";
	static final String LINKS = "from,to,strength;Ann,Bob,2;Ann,Cat,1;Bob,Cat,3;Cat,Dan,1;Dan,Eve,2;Eve,Ann,1";

	/**
	 * Callers pass the link rows so a test can append extra links to LINKS.
	 */
	static void network(Controller c, String links) {
		Charts.data(c, "node", Charts.rows(NODES), "id=name", "color=team", "size=weight");
		Charts.data(c, "link", Charts.rows(links), "source=from", "target=to", "weight=strength");
	}

	/** Each node's symbol by its label. */
	static Map<String, SceneNode> symbols(Selector svg) {
		Map<String, SceneNode> symbols = new HashMap<String, SceneNode>();
		// Labels and symbols are paired by index i, so both selections must list nodes in the same
		// order. The array is sized for the five nodes of NODES.
		SceneNode[] labels = new SceneNode[5];
		svg.selectAll(".element-label").each((node, d, i, j) -> labels[i] = node);
		svg.selectAll(".element-shape.node .symbolShape").each((node, d, i, j) -> symbols.put(labels[i].getText(), node));
		return symbols;
	}

	static double radius(SceneNode symbol) {
		// Splitting on runs of M, A and commas leaves an empty string at index 0 for the leading
		// M, so index 2 is the path's second number. The tests compare it as the radius.
		return Double.parseDouble(((String) symbol.getAttribute("d")).split("[MA,]+")[2]);
	}

	@Test
	public void nodesAndLinksSettleSizedAndColouredBySlots() {
		Charts.chart("network", c -> network(c, LINKS), (c, svg, image) -> {
			assertEquals(5, svg.selectAll(".element-shape.node").size());
			Map<String, SceneNode> symbols = symbols(svg);
			// Ann and Bob are both Red while Cat is Blue, so fills follow team.
			assertEquals(symbols.get("Ann").getStyle("fill"), symbols.get("Bob").getStyle("fill"));
			assertNotEquals(symbols.get("Ann").getStyle("fill"), symbols.get("Cat").getStyle("fill"));
			// Weights Cat 8, Ann 5 and Dan 2 give the expected radius order.
			assertTrue(radius(symbols.get("Cat")) > radius(symbols.get("Ann")));
			assertTrue(radius(symbols.get("Ann")) > radius(symbols.get("Dan")));
			// the links end on the settled nodes, which keep apart from each other
			Map<String, String> at = new HashMap<String, String>();
			// Each node's translate(x,y) is cut to "x,y" and stored as a key, so link ends can be
			// matched as text. This needs link ends written exactly as node positions are.
			svg.selectAll(".element-shape.node").each((node, d, i, j) -> at.put(((String) node.getAttribute("transform")).replaceAll("translate\\(|\\)", ""), ""));
			svg.selectAll(".element-shape.link").each((node, d, i, j) -> {
				// A link path reads Mx1,y1Lx2,y2, so dropping the M and splitting on L leaves the
				// two end points.
				String[] ends = ((String) node.getAttribute("d")).substring(1).split("L");
				assertTrue(at.containsKey(ends[0]) && at.containsKey(ends[1]));
				String[] a = ends[0].split(","), b = ends[1].split(",");
				double length = Math.hypot(Double.parseDouble(a[0]) - Double.parseDouble(b[0]), Double.parseDouble(a[1]) - Double.parseDouble(b[1]));
				// A length between 20 and 120 means the nodes neither overlap nor drift apart. The
				// length itself is the failure message.
				assertTrue(String.valueOf(length), length > 20 && length < 120);
			});
		});
	}

	@Test
	public void aLinkToAnUnknownNodeDrawsNothing() {
		// The appended row Eve to Zed names no node, making seven link rows in all.
		Charts.chart("network", c -> network(c, LINKS + ";Eve,Zed,1"), (c, svg, image) -> {
			Selector links = svg.selectAll(".element-shape.link");
			assertEquals(7, links.size());
			SceneNode[] last = new SceneNode[1];
			// Keeps the node at index 6, the seventh and unknown link, which must have no d
			// attribute.
			links.each((node, d, i, j) -> last[0] = i == 6 ? node : last[0]);
			assertNull(last[0].getAttribute("d"));
		});
	}

	@Test
	public void aNodeLosesItsHighlightWhenUnhighlighted() {
		Charts.chart("network", c -> network(c, LINKS), (c, svg, image) -> {
			Selector node = Rave.select(svg.selectAll(".element-shape.node").get(0).get(0));
			SceneNode symbol = node.select(".symbolShape.symbol_0").node();
			// 2.0px is the stroke width before highlighting. Unhighlight must restore exactly that
			// value.
			assertEquals("2.0px", symbol.getStyle("stroke-width"));
			c.action("highlight").call(node);
			assertNotEquals("2.0px", symbol.getStyle("stroke-width"));
			c.action("unhighlight").call(node);
			assertEquals("2.0px", symbol.getStyle("stroke-width"));
		});
	}

	@Test
	public void linksWhoseIdsJoinAlikeAreBothDrawn() {
		Charts.chart("network", c -> {
			Charts.data(c, "node", Charts.rows("name,team,weight;a,Red,5;bc,Red,3;ab,Blue,8;c,Blue,2"), "id=name", "color=team", "size=weight");
			// The two links' endpoint ids join to the same text: a with bc, and ab with c, both
			// give abc. The test expects each link to still get its own path.
			Charts.data(c, "link", Charts.rows("from,to,strength;a,bc,1;ab,c,1"), "source=from", "target=to", "weight=strength");
		}, (c, svg, image) -> {
			Selector links = svg.selectAll(".element-shape.link");
			assertEquals(2, links.size());
			links.each((node, d, i, j) -> assertNotNull(node.getAttribute("d")));
		});
	}
}
