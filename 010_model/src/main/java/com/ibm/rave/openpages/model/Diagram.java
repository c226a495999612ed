/*
 * A container whose children collection holds diagram elements and whose annotation collection
 * holds Notation objects, plus a map from each annotated element to its notation, kept in step by
 * overriding add and remove. On save, toJSON adds every state gathered by
 * ModelUtilties.fillAllStates under the STATES key. On load, populateWithJSON first relinks each
 * notation to its element by ID. It then reads the saved states by subtype ID and walks the
 * element tree, replacing each element's state property with the matching State.
 */
package com.ibm.rave.openpages.model;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.openpages.model.nativeImpl.JSONUtility;
import com.ibm.rave.openpages.model.states.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Diagram extends ContainerElement  {

	/**
	 * Keyed by the annotated element, so a second notation for the same element replaces the first
	 * in this map.
	 */
	private final Map<Element,Notation> elementToNotationMap = new HashMap<Element,Notation>();
	/**
	 * Filled only from JSON and keyed by subtype ID; a later state with the same subtype ID
	 * overwrites an earlier one.
	 */
	private Map<String, State> savedStates = new HashMap<String, State>();
	private static final String ELEMENT_STATE_ATTRIBUTE = String.valueOf(AttributeIDs.ELEMENT_STATE);

	public Diagram(int typeCategory, String subType) {
		super(typeCategory, subType);
	}
	
	protected State getSavedState(String subTypeID){
		return savedStates.get(subTypeID);
	}

	public void addElement(Linkable linkable){
		addChild(linkable);
	}

	
	public void removeElement(Linkable linkable){
		removeChild(linkable);
	}
	
	public void addNotation(Notation notation){
		addElementToCollection(CollectionsID.ANNOTATION_COLLECTION, notation, true);
	}
	
	@Override
	public boolean addElementToCollectionAtIndex(int collectionID,
			Element element, int index, boolean create) {
		// The map is updated even when super returns false; anything put in the annotation
		// collection must be a Notation or the cast throws ClassCastException.
		boolean bRetVal = super.addElementToCollectionAtIndex(collectionID,element,index,create);
		if (collectionID == CollectionsID.ANNOTATION_COLLECTION) {
			Notation notation = (Notation) element;
			this.elementToNotationMap.put(notation.getElement(), notation);
		}
		return bRetVal;
	}
	
	@Override
	public boolean removeElementFromCollection(int collectionID, Element element) {
		// The map entry is removed even if the notation was not in the collection.
		boolean bRetVal =  super.removeElementFromCollection(collectionID, element);
		if(collectionID==CollectionsID.ANNOTATION_COLLECTION){
			Notation notation = (Notation) element;
			this.elementToNotationMap.remove(notation.getElement());
		}
		return bRetVal;	
	}
	
	
	
	public void removeNotation(Notation notation){
		removeElementFromCollection(CollectionsID.ANNOTATION_COLLECTION, notation);
	}
	public List<Element> getElements(){
		return getChildren();
	}
	
	public List<Element> getNotationElements(){
		return getCollection(CollectionsID.ANNOTATION_COLLECTION);
	}
	
	
	public void clearAllNotations()
	{
		List<Element> notations = getCollection(CollectionsID.ANNOTATION_COLLECTION);
		// Walks backwards because each removal shrinks the live list being read.
		for(int index=notations.size()-1;index>=0;index--)
		{
			removeNotation((Notation)notations.get(index));
		}
	}
	
	public final Notation getNotationForElement(Element element) {
		return elementToNotationMap.get(element);
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject jsonObject =  super.toJSON();
		// The set drops duplicate states and has no fixed order, so the saved array order is not
		// defined.
		Set<State> states = new HashSet<State>();
		ModelUtilties.fillAllStates(this, states);
		if(states.isEmpty()) {
			return jsonObject;
		}
		JSONArray statesArray = JSONUtility.createJSONArray();
		for (State state : states) {
			JSONObject stateJSON = state.toJSON();
			JSONUtility.add(statesArray, stateJSON);
		}
		JSONUtility.put(jsonObject, String.valueOf(AttributeIDs.STATES), statesArray);
		return jsonObject;
	}
	
	@Override
	public void populateWithJSON(JSONObject jsonObject) {
		super.populateWithJSON(jsonObject);
		// Runs after super has loaded the children, because childWithID only finds elements
		// already in the ID index.
		List<Element> notations = getNotationElements();
		updateNotationReferences(notations);
		
		JSONArray statesArray = (JSONArray) JSONUtility.getItem(jsonObject, String.valueOf(AttributeIDs.STATES));
		if(statesArray==null)
			return;
		int arraySize = JSONUtility.getJSONArraySize(statesArray);
		for (int index=0;index<arraySize;index++) {
			JSONObject stateObject = (JSONObject)JSONUtility.getArrayItem(statesArray, index);
			State state = (State)ElementFactory.elementFromJSON(stateObject);
			savedStates.put(state.getSubTypeID(), state);
		}
		// Runs only after savedStates is filled, since updateElementState looks states up there.
		updateStates(this);
	}
	
	private void updateNotationReferences(List<Element> notations)
	{
		if(notations.isEmpty())
			return;
		// Iterates a copy because removeNotation and addNotation change the annotation list.
		List<Element> notationElementsCopy = new ArrayList<Element>();
		for(Element notation:notations)
			notationElementsCopy.add(notation);
		
		
		String elemAttribStr = String.valueOf(AttributeIDs.NOTATION_ELEMENT);
		for(Element notation:notationElementsCopy) { 
			Notation notationObject = (Notation)notation;
			// Removing and re-adding after setElement makes the element map use the resolved
			// element as key; re-adding in the original order keeps the list order.
			removeNotation(notationObject);
			String elementID = notationObject.getProperty(elemAttribStr);			
			// An ID not in the ID index gives null, so the notation is linked to null.
			Element referencedElement = childWithID(elementID);
			notationObject.setElement(referencedElement);
			notationObject.removeProperty(elemAttribStr);
			addNotation(notationObject);
		}
	}
	
	/**
	 * Walks depth-first through every collection of each container and skips entries that the
	 * container marks as references.
	 */
	protected void updateStates(ContainerElement element) {
		Map<Integer, List<Element>> collections = element.getAllCollections();
		Set<Map.Entry<Integer, List<Element>>> entries = collections.entrySet();
		for (Map.Entry<Integer, List<Element>> entry : entries) {
			List<Element> collection = entry.getValue();
			for (Element child : collection) {
				if(!element.isReference(child)) {
					updateElementState(child);
					if(child instanceof ContainerElement)
						updateStates((ContainerElement)child);
				}
			}
		}	
	}
	
	/**
	 * If no state was saved under the subtype ID, the element's state is set to null; in both
	 * cases the property is removed.
	 */
	protected void updateElementState(Element element) {
		String stateSubType = element.getProperty(ELEMENT_STATE_ATTRIBUTE);
		if(stateSubType!=null) {
			State foundState = getSavedState(stateSubType);
			element.setState(foundState);
			element.removeProperty(ELEMENT_STATE_ATTRIBUTE);
		}	
	}

}
