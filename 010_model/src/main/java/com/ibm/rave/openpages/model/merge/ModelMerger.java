/*
 * Updates an existing flow diagram in place from a newer copy. The diagram's label, description
 * and properties, and its process's label and description, are overwritten. The process's child
 * lists are then matched by element ID: old children with a match take the new values, old
 * children without one are marked deleted but stay in the list, and new children are appended and
 * flagged as new. Every kept old child stays the same object, so references to it held elsewhere
 * still point into the model.
 */
package com.ibm.rave.openpages.model.merge;

import com.ibm.rave.openpages.model.Element;
import com.ibm.rave.openpages.model.flow.FlowDiagram;
import com.ibm.rave.openpages.model.flow.GRCObject;
import com.ibm.rave.openpages.model.flow.OPProcess;
import com.ibm.rave.openpages.model.states.PredefinedStates;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelMerger {

	public static void merge(FlowDiagram oldmodel, FlowDiagram newModel) {
		oldmodel.setLabel(newModel.getLabel());
		oldmodel.setDescription(newModel.getDescription());
		oldmodel.setProperties(newModel.getProperties());

		OPProcess ouDatedProcess = oldmodel.getProcess();
		OPProcess latestPrcoess = newModel.getProcess();

		ouDatedProcess.setLabel(latestPrcoess.getLabel());
		ouDatedProcess.setDescription(latestPrcoess.getDescription());

		List<Element> outDataedChildren = ouDatedProcess.getChildren();
		List<Element> latestChildren = latestPrcoess.getChildren();

		compareAndUpdate(outDataedChildren, latestChildren);

	}

	/**
	 * Both maps are built before either list changes, so children appended by handleNew are never
	 * looked up here. Only GRCObject children enter the maps, so an old child of any other type
	 * never finds a match and is marked deleted.
	 */
	private static void compareAndUpdate(List<Element> outDataedChildren, List<Element> latestChildren) {

		Map<String, GRCObject> outdataedIDToElement = getIdToELement(outDataedChildren);
		Map<String, GRCObject> latestIDToElement = getIdToELement(latestChildren);

		for (Element outDated : outDataedChildren) {
			Element newVersion = latestIDToElement.get(outDated.getId());
			if (newVersion == null) {
				markDeleted(outDated);
			} else {
				// match found, copy new state to old
				synchronizeObjects((GRCObject) outDated, (GRCObject) newVersion);
			}
		}

		for (Element latest : latestChildren) {
			Element oldVersion = outdataedIDToElement.get(latest.getId());
			if (oldVersion == null) { // new Objects we must add to list
				if (latest instanceof GRCObject) {
					// The latest instance itself is appended to the old list, so both models now
					// share that object.
					handleNew(outDataedChildren,(GRCObject) latest);
				}
			} else {
				// Clears a new flag left by an earlier merge. A child appended as new last time
				// and still present now is no longer new.
				oldVersion.setNew(false);
			}

		}
	}

	
	private static void handleNew(List<Element> outDataedChildren, GRCObject latest) {
		outDataedChildren.add(latest);
		latest.setNew(true);
	}

	private static void synchronizeObjects(GRCObject outDated, GRCObject newVersion) {
		outDated.setLabel(newVersion.getLabel());
		outDated.setDescription(newVersion.getDescription());
		outDated.setIndexName(newVersion.getIndexName());
		outDated.setCollection(10001, newVersion.getRisks());
		outDated.setProperties(newVersion.getProperties());
		outDated.setState(newVersion.getState());
	}

	private static void markDeleted(Element outDated) {
		outDated.setState(PredefinedStates.DELETED);
		outDated.setNew(false);
	}

	private static Map<String, GRCObject> getIdToELement(List<Element> elements) {
		Map<String, GRCObject> idToElementMap = new HashMap<String, GRCObject>();
		for (Element element : elements) {
			if (element instanceof GRCObject) {
				idToElementMap.put(element.getId(), (GRCObject) element);
			}
		}
		return idToElementMap;

	}
}
