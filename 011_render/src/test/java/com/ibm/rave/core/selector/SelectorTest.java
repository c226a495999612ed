/*
 * Drives selections over real scene nodes: data joins with and without keys, reordering, setting
 * and reading node state, listeners, transitions, extensions, mirroring and query filters. setUp
 * registers the query engine and node factory in the shared Configuration singleton and builds a
 * fresh self-owned root, so every test relies on it running first. Expected values come from the
 * assertions, which trace each result back to the data and calls made.
 */
package com.ibm.rave.core.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.Configuration;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.arrays.Sort;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.internal.selector.mirror.MirroredSelector;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.SceneItemFactory;
import com.ibm.rave.render.internal.nodes.RootSceneItem;
import com.ibm.rave.render.internal.query.SceneNodeSelectionQueryEngine;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * Selections over real scene nodes, set up as the AWT panel does: the render query engine and node
 * factory registered for the "awt" namespace, and a root that owns itself.
 */
public class SelectorTest {

	/**
	 * Rebuilt before each test, so nodes appended in one test never reach another.
	 */
	private RootSceneItem root;

	@Before
	public void setUp() {
		SceneNodeSelectionQueryEngine engine = new SceneNodeSelectionQueryEngine();
		Configuration.INSTANCE.setQueryEngine(null, engine);
		// The same engine goes under both the default (null) key and "awt", so lookups by either
		// key find it.
		Configuration.INSTANCE.setQueryEngine("awt", engine);
		Configuration.INSTANCE.setSceneNodeFactory("awt", new SceneItemFactory());
		root = new RootSceneItem("awt", null);
		// Self-ownership is what the data-join test checks when it expects appended nodes to
		// report this root as their owner.
		root.setOwner(root);
	}

	@Test
	public void dataJoinAppendsUpdatesAndRemovesNodes() {
		Selector chart = Rave.select(root).append("g").attr("class", "chart");
		Selector bars = chart.selectAll("rect").data(new Object[] { 1, 2, 3 });
		// The chart has no rects yet, so the update part of the join is empty and all three data
		// go to enter.
		assertEquals(0, bars.size());
		// Each id is built from its datum, giving bar1, bar2 and bar3.
		bars.enter().append("rect").attr("id", (ValueFunction<SceneNode, Object>) (node, d, i, j) -> "bar" + d);

		Selector all = Rave.select(root).selectAll(".chart rect");
		assertEquals(Arrays.asList(1, 2, 3), all.data());
		assertEquals("bar2", all.filter("#bar2").attr("id"));
		assertSame(root, all.node().getOwner());

		// Without a key the join goes by index: 7 binds to the first rect, which keeps id bar1,
		// and the other two rects go to exit.
		Selector update = chart.selectAll("rect").data(Arrays.asList(7));
		assertEquals(1, update.size());
		assertEquals(2, update.exit().size());
		assertTrue(update.enter().empty());
		update.exit().remove();
		assertEquals(Arrays.asList(7), chart.selectAll("rect").data());
		assertEquals("bar1", chart.select("rect").attr("id"));
	}

	@Test
	public void selectPassesTheParentDataToTheSelectedChild() {
		Selector g = Rave.select(root).append("g");
		g.append("text");
		g.datum("d");
		// The datum is set on the group after its child exists, yet select hands it down to the
		// child; a select that matches nothing gives a null node.
		assertEquals("d", g.select("text").datum());
		assertNull(g.select("circle").node());
	}

	@Test
	public void keyedJoinMatchesByKeyAndEnterInsertsBeforeTheNextNode() {
		// The key is the datum itself, so existing nodes are matched to new data by string.
		ValueFunction<Object, Object> key = (context, d, i, j) -> d;
		Selector g = Rave.select(root).append("g");
		g.selectAll("text").data(new Object[] { "a", "b", "c" }, key).enter().append("text");
		SceneNode a = g.select("text").node();

		Selector update = g.selectAll("text").data(new Object[] { "c", "d", "a", "a" }, key);
		// Of c, d, a, a only c and a match existing nodes, and a lands at index 2; d alone enters,
		// and the repeated a goes to neither update nor enter.
		assertEquals(2, update.size());
		assertSame(a, update.get(0).get(2));
		assertEquals(1, update.enter().size());
		// Exit keeps b at its old index 1, with empty slots where the nodes for a and c stayed.
		assertEquals(Arrays.asList(null, "b", null), update.exit().data());

		// insert places the new d before the next node of the update, the a node, which was the
		// first child, giving d, a, b, c.
		update.enter().insert("text");
		assertEquals(Arrays.asList("d", "a", "b", "c"), g.selectAll("text").data());
		update.exit().remove();
		// With b removed, order() moves the nodes into the new data order c, d, a.
		update.order();
		assertEquals(Arrays.asList("c", "d", "a"), g.selectAll("text").data());
	}

	@Test
	public void sortOrdersNodesByData() {
		Selector g = Rave.select(root).append("g");
		g.selectAll("text").data(new Object[] { 3, 1, 2 }).enter().append("text");
		// sort() with no comparator orders ascending; sort2 takes an explicit comparator.
		g.selectAll("text").sort();
		assertEquals(Arrays.asList(1, 2, 3), g.selectAll("text").data());
		g.selectAll("text").sort2(Sort.descending);
		assertEquals(Arrays.asList(3, 2, 1), g.selectAll("text").data());
	}

	@Test
	public void setsAndRemovesAttributesClassesPropertiesAndText() {
		Selector rect = Rave.select(root).append("rect").datum("D");
		// The xlink prefix stores href under the XLink namespace, read back below with
		// getAttributeNS; the title function gives "D" plus index 0, that is "D0".
		rect.attr("id", "r").attr("xlink:href", "#x").attr("title", (ValueFunction<SceneNode, Object>) (n, d, i, j) -> d + "" + i);
		rect.classed("a b", true).property("p", 5).text(3.0);
		SceneNode node = rect.node();
		assertEquals("r", node.getAttribute("id"));
		assertEquals("#x", node.getAttributeNS("http://www.w3.org/1999/xlink", "href"));
		assertEquals("D0", rect.attr("title"));
		// Class names may be queried in any order.
		assertTrue(rect.classed("b a"));
		assertEquals(5, rect.property("p"));
		// The number 3.0 reads back as the text "3".
		assertEquals("3", rect.text());

		// A false class flag removes just that class, and a null value removes the attribute or
		// property.
		rect.classed("a", false).attr("id", null).property("p", null);
		assertFalse(rect.classed("a b"));
		assertTrue(rect.classed("b"));
		assertNull(node.getAttribute("id"));
		assertFalse(node.hasProperty("p"));
	}

	@Test
	public void setsAndRemovesStyles() {
		Selector rect = Rave.select(root).append("rect").style("fill", "red");
		assertEquals("red", rect.node().getStyle("fill"));
		rect.style("fill", null);
		assertNull(rect.node().getStyle("fill"));
	}

	@Test
	public void callHandsTheSelectionAndArguments() {
		Selector selection = Rave.select(root);
		Object[] got = new Object[2];
		// The callback receives the selection first, then the extra arguments in order.
		selection.call((context, args) -> {
			got[0] = args[0];
			got[1] = args[1];
			return null;
		}, "x");
		assertSame(selection, got[0]);
		assertEquals("x", got[1]);
	}

	@Test
	public void listenersGetDataIndexAndTheCurrentEvent() {
		Selector rects = Rave.select(root).selectAll("rect").data(new Object[] { "d0", "d1" });
		rects.enter().append("rect");
		Selector second = Rave.select(root).selectAll("rect");
		Object[] seen = new Object[3];
		SelectorEventListener<Event> listener = (node, data, i, j, event) -> {
			seen[0] = data;
			seen[1] = i;
			seen[2] = Rave.event.get();
		};
		// The .test namespace lets this exact listener be read back and later removed by
		// namespace.
		second.on("click.test", listener);
		assertSame(listener, second.on("click.test"));

		Event click = new Event("click");
		second.get(0).get(1).dispatchEvent(click);
		assertEquals("d1", seen[0]);
		assertEquals(1, seen[1]);
		assertSame(click, seen[2]);
		// Rave.event holds the click only while the listener runs and is null once dispatch
		// returns.
		assertNull(Rave.event.get());

		// Setting ".test" to null removes every listener in that namespace, here both click and
		// mouseover.
		second.on("mouseover.test", listener).on(".test", null);
		assertNull(second.on("click.test"));
		assertNull(second.on("mouseover.test"));
	}

	/** Started from a timer callback, as JavaScript-like code runs, so it is scheduled once built. */
	@Test
	public void transitionAnimatesToTheTargetValue() throws InterruptedException {
		Selector rect = Rave.select(root).append("rect").attr("title", 0);
		Rave.timer.addEvent(elapsed -> {
			rect.transition().duration(1).attr("title", 10);
			return true;
		});
		// Polls up to 500 times 10 ms, about five seconds, for the transition to reach its target.
		for (int k = 0; k < 500 && ObjectConverter.toDouble(rect.attr("title")) != 10; k++) {
			Thread.sleep(10);
		}
		assertEquals(10, ObjectConverter.toDouble(rect.attr("title")), 0);
	}

	@Test
	public void extensionWrapsTheSelectionInTheRegisteredDelegate() {
		// The delegate's create returns the selection unchanged, so appends through the wrapper
		// reach the root.
		Selector.extension("probe", () -> new SelectorDelegate() {
			@Override
			protected Selector create(Selector selector) {
				return selector;
			}
		});
		Selector wrapped = Rave.select(root).extension("probe");
		assertTrue(wrapped instanceof SelectorDelegate);
		wrapped.append("g");
		assertEquals(1, root.getChildNodes().size());
		assertNull(Rave.select(root).extension("unknown"));
	}

	@Test
	public void mirrorFlipsTheOwnerThroughAWrappingGroup() {
		Rave.select(root).append("rect").attr("width", 100).attr("height", 10);
		Selector mirrored = Rave.select(root).mirror(true);
		assertTrue(mirrored instanceof MirroredSelector);
		SceneNode group = (SceneNode) root.getProperty("__rave-group-node-property__");
		// The expected transform shifts right by 100, the width of the only child rect, and then
		// flips horizontally.
		assertEquals("translate(100.0,0) scale(-1,1)", group.getAttribute("transform"));

		SceneNode circle = mirrored.append("circle").node();
		assertTrue(group.getChildNodes().contains(circle));
		// The circle is stored among the group's children while still reporting the root as its
		// parent.
		assertSame(root, circle.getParentNode());
	}

	@Test
	public void registeredFiltersChainEachGettingThePreviousOutput() {
		Selector g = Rave.select(root).append("g");
		SceneNode first = g.append("rect").node(), second = g.append("rect").node();
		SceneNode[] seen = new SceneNode[1];
		Configuration.INSTANCE.registerFilter("swap", (item, query) -> item == first ? second : item);
		Configuration.INSTANCE.registerFilter("record", (item, query) -> seen[0] = item);
		try {
			// swap turns the first rect into the second and record then sees the second, so each
			// filter gets the previous filter's output.
			assertSame(second, g.select("rect").node());
			assertSame(second, seen[0]);
		} finally {
			// Filters live in the shared Configuration, so they are unregistered even when an
			// assertion fails.
			Configuration.INSTANCE.unregisterFilter("swap");
			Configuration.INSTANCE.unregisterFilter("record");
		}
	}
}
