/*
 * Exercises the diagram model through ElementFactory: flow and entity diagrams are built,
 * serialised to JSON and read back, watched through listeners, and merged. The Flow fixture
 * supplies one complete flow diagram, and tests compare the ids, labels, properties and children
 * of the copy or the merged result with what was built. Events are collected in lists in arrival
 * order, so assertions by index also check the order of firing.
 */
package com.ibm.rave.openpages.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ibm.rave.openpages.model.entity.EntityDiagram;
import com.ibm.rave.openpages.model.events.AddEvent;
import com.ibm.rave.openpages.model.events.AttributeEvent;
import com.ibm.rave.openpages.model.events.DeleteEvent;
import com.ibm.rave.openpages.model.events.Event;
import com.ibm.rave.openpages.model.events.EventType;
import com.ibm.rave.openpages.model.events.PropertyEvent;
import com.ibm.rave.openpages.model.flow.FlowDiagram;
import com.ibm.rave.openpages.model.flow.GRCObject;
import com.ibm.rave.openpages.model.flow.Input;
import com.ibm.rave.openpages.model.flow.OPProcess;
import com.ibm.rave.openpages.model.flow.Output;
import com.ibm.rave.openpages.model.merge.ModelMerger;
import com.ibm.rave.openpages.model.nativeImpl.JSONUtility;
import com.ibm.rave.openpages.model.states.PredefinedStates;

public class DiagramModelTest {

	/**
	 * A fresh fixture for each use: an input and an output, each both a GRC object of the process
	 * and a diagram element, a link between them, a risk with one control and a notation on the
	 * input, and one property.
	 */
	private static class Flow {
		FlowDiagram diagram = ElementFactory.createFlowDiagram("Payments", "flow");
		OPProcess process = ElementFactory.createProcess("Pay", "process");
		Input input = ElementFactory.createInput("Invoice", "in");
		Output output = ElementFactory.createOutput("Receipt", "out");
		Link link = ElementFactory.createLink(input, output, LinkDirection.EAST);

		Flow() {
			diagram.setProcess(process);
			process.addGRCObject(input);
			process.addGRCObject(output);
			diagram.addElement(input);
			diagram.addElement(output);
			diagram.addLink(link);
			Risk risk = ElementFactory.createRisk("Fraud", "risk");
			risk.addControl(ElementFactory.createControl("Review", "control"));
			input.addRisk(risk);
			diagram.addNotation(ElementFactory.createNotation(input, 10, 20));
			input.setProperty("system", "ledger");
		}
	}

	@Test
	public void flowDiagramSurvivesJsonRoundTrip() throws IOException {
		Flow f = new Flow();
		f.diagram.setProperty("owner", "ops");
		// Because serialising the copy gives identical output, the round trip keeps everything
		// toJSON writes.
		String json = JSONUtility.serialize(f.diagram.toJSON());

		FlowDiagram back = (FlowDiagram) ElementFactory.elementFromJSONString(json);

		assertEquals(f.diagram.getId(), back.getId());
		assertEquals("Payments", back.getLabel());
		assertEquals("ops", back.getProperty("owner"));
		assertEquals(2, back.getProcess().getGRCObjects().size());
		// Link ends are compared by id, since the copy is built from parsed text.
		Link link = (Link) back.getLinks().get(0);
		assertEquals(f.input.getId(), link.getSource().getId());
		assertEquals(f.output.getId(), link.getTarget().getId());
		// The source element in the copy reports links of its own.
		assertTrue(link.getSource().hasInOrOutLinks());
		assertEquals(1, ((GRCObject) back.getProcess().getGRCObjects().get(0)).getRisks().size());
		assertEquals(json, JSONUtility.serialize(back.toJSON()));
	}

	@Test
	public void unreadableJsonIsAnIOException() {
		try {
			// Truncated JSON must surface as an IOException; fail() runs if parsing returns
			// normally.
			ElementFactory.elementFromJSONString("{\"5\": ");
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void entityDiagramKeepsRootHistoryAndLevels() throws IOException {
		EntityDiagram diagram = ElementFactory.createEntityDiagram("Entities", "d");
		Entity top = ElementFactory.createEntity("Group", "top");
		Entity child = ElementFactory.createEntity("Unit", "child");
		top.addChild(child);
		child.addRisk(ElementFactory.createRisk("Loss", "r"));
		// Setting the root twice keeps top in the history, which navigateBack returns to at the
		// end.
		diagram.setRoot(top);
		diagram.setRoot(child);
		// A level count of 0 reads back as 1.
		diagram.setVisibleLevels(0);

		assertEquals("Group > Unit", diagram.getLabel());
		assertEquals(1, diagram.getVisibleLevels());
		assertEquals(2, top.getDeepestLevel());

		// The copy's root is top, not the current root child, and it still reaches depth 2 through
		// its child.
		EntityDiagram back = (EntityDiagram) ElementFactory.elementFromJSONString(diagram.toJSON().serialize());
		assertEquals(top.getId(), back.getRoot().getId());
		assertEquals(2, back.getRoot().getDeepestLevel());

		diagram.navigateBack();
		assertSame(top, diagram.getRoot());
		assertFalse(diagram.canNavigateBack());
	}

	@Test
	public void listenersHearAddDeleteAttributeAndPropertyChanges() {
		OPProcess process = ElementFactory.createProcess("P", "d");
		List<Event> events = new ArrayList<Event>();
		// Listening on the process also catches the label change made on the input after it joined
		// the process.
		process.addListener(events::add);
		Input input = ElementFactory.createInput("I", "d");

		process.addGRCObject(input);
		input.setLabel("renamed");
		process.setProperty("k", "v");
		process.removeChild(input);

		assertTrue(events.get(0) instanceof AddEvent);
		AttributeEvent label = (AttributeEvent) events.get(1);
		assertEquals(EventType.CHANGE, label.getType());
		assertSame(input, label.getTarget());
		assertEquals("I", label.getOldValue());
		assertEquals("renamed", label.getNewValue());
		PropertyEvent property = (PropertyEvent) events.get(2);
		assertEquals("k", property.getKey());
		assertEquals(22, property.getAttributeID());
		assertTrue(events.get(3) instanceof DeleteEvent);
		// Exactly four events arrive, in this order: add, label change, property, delete.
		assertEquals(4, events.size());
	}

	@Test
	public void aSetCollectionCanBeRemovedFromAndAnAddAtAnIndexReportsThatIndex() {
		OPProcess process = ElementFactory.createProcess("P", "d");
		Input first = ElementFactory.createInput("A", "a");
		process.setCollection(CollectionsID.CHILDREN_COLLECTION, new ArrayList<Element>(List.of(first)));
		// A collection filled by setCollection rather than addChild can still be removed from, and
		// the removal empties getChildren.
		assertTrue(process.removeElementFromCollection(CollectionsID.CHILDREN_COLLECTION, first));
		assertTrue(process.getChildren().isEmpty());

		process.addChild(ElementFactory.createInput("B", "b"));
		List<Event> events = new ArrayList<Event>();
		// The listener is added after the setup, so events.get(0) is the indexed add.
		process.addListener(events::add);
		Input head = ElementFactory.createInput("C", "c");
		process.addElementToCollectionAtIndex(CollectionsID.CHILDREN_COLLECTION, head, 0, true);
		assertSame(head, process.getChildren().get(0));
		assertEquals(0, ((AddEvent) events.get(0)).getIndex());
	}

	@Test
	public void clearingAListenedRootFiresTheChange() {
		ModelResource resource = new ModelResource();
		List<Event> events = new ArrayList<Event>();
		resource.addListener(events::add);
		Input root = ElementFactory.createInput("A", "a");
		resource.setRoot(root);
		// The assertions read the last event, without assuming how many events came before it.
		resource.setRoot(null);
		assertNull(resource.getRoot());
		AttributeEvent cleared = (AttributeEvent) events.get(events.size() - 1);
		assertSame(root, cleared.getOldValue());
		assertNull(cleared.getNewValue());
	}

	@Test
	public void internalPropertiesStayHiddenAndCannotBeExposed() {
		Input input = ElementFactory.createInput("I", "d");
		// true hides the property: getProperty still returns it, but getVisibleProperties omits
		// it.
		input.setProperty("secretKeyForTest", "x", true);
		input.setProperty("shown", "y", false);
		assertEquals("x", input.getProperty("secretKeyForTest"));
		assertFalse(input.getVisibleProperties().containsKey("secretKeyForTest"));
		assertTrue(input.getVisibleProperties().containsKey("shown"));
		// A key's hidden flag cannot be changed once set: switching it either way throws a
		// RuntimeException.
		try {
			input.setProperty("secretKeyForTest", "z", false);
			fail();
		} catch (RuntimeException expected) {
		}
		try {
			input.setProperty("shown", "z", true);
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void mergeUpdatesMatchedMarksMissingAndAppendsNew() throws IOException {
		Flow old = new Flow();
		// latest starts as a JSON copy of old, so its elements carry the old ids and can be
		// matched by id during the merge.
		FlowDiagram latest = (FlowDiagram) ElementFactory.elementFromJSONString(old.diagram.toJSON().serialize());
		latest.setLabel("Payments v2");
		latest.setProperty("owner", "audit");
		OPProcess process = latest.getProcess();
		// Of the two original GRC objects, only this one survives the edits below; the other is
		// removed and a new input is added.
		Element input = process.getGRCObjects().get(0);
		((NamedElement) input).setLabel("Invoice v2");
		process.removeChild(process.getGRCObjects().get(1));
		Input added = ElementFactory.createInput("New", "n");
		process.addGRCObject(added);
		process.addChild(ElementFactory.createDecision("Approve?", "decision"));

		// merge writes latest's changes into old.diagram.
		ModelMerger.merge(old.diagram, latest);

		assertEquals("Payments v2", old.diagram.getLabel());
		assertEquals("audit", old.diagram.getProperty("owner"));
		List<Element> children = old.process.getChildren();
		assertEquals(3, children.size());
		// The assertions do not assume whether the matched or the deleted element comes first.
		Element matched = children.get(0).getId().equals(input.getId()) ? children.get(0) : children.get(1);
		assertEquals("Invoice v2", ((NamedElement) matched).getLabel());
		assertFalse(matched.isNew());
		Element missing = matched == children.get(0) ? children.get(1) : children.get(0);
		// The output missing from latest stays in old's children, marked DELETED.
		assertSame(PredefinedStates.DELETED, missing.getState());
		// The new input is appended as the same instance and flagged new, while the matched
		// element is not.
		assertSame(added, children.get(2));
		assertTrue(added.isNew());
	}
}
