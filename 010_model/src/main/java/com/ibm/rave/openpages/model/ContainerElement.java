/*
 * An element that owns several ordered child lists, each keyed by an integer collection ID, plus
 * one index of every added child by its ID. Adding goes through addElementToCollectionAtIndex,
 * which rejects duplicates, records the child in the ID index, passes this container's listeners
 * on to it and fires an add event; removal undoes the list and index steps and fires a delete
 * event. Both maps are created lazily, and reads fall back to shared empty instances. toJSON and
 * populateWithJSON round-trip the collections under the COLLECTIONS key, and hooks let subclasses
 * skip collections or write children as ID references.
 */
package com.ibm.rave.openpages.model;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.openpages.model.events.Listener;
import com.ibm.rave.openpages.model.nativeImpl.JSONUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContainerElement extends NamedElement {
	
	/**
	 * Shared by all instances as the fallback of getAllCollections, so it must stay empty.
	 */
	private static final Map<Integer, List<Element>> EMPTY_CHILD_MAP = new HashMap<Integer, List<Element>>(0);
	/**
	 * Read-only list that getCollection returns for an unknown ID, so callers never get null;
	 * trying to add to it throws UnsupportedOperationException.
	 */
	private static final List<Element> EMPTY_CHILDREN = Collections
			.unmodifiableList(new ArrayList<Element>(0));
	
	/**
	 *	 Elements of all collections, keyed by element id
	 */
	private Map<String,Element> idToElementMap;


	/**
	 * Different collections of children
	 */
	private Map<Integer, List<Element>> childrenCollections;

	/**
	 * Replaces any list already stored under the ID, without removing that list's members from the
	 * ID index and without firing events.
	 */
	public List<Element> addCollection(int collectionID) {
		List<Element> elements = new ArrayList<Element>();
		getChildrenCollections().put(collectionID, elements);
		return elements;
	}

	/**
	 * Stores the caller's list itself, so later changes to it show up here; its elements are not
	 * added to the ID index and no events fire.
	 */
	public void setCollection(int collectionID, List<Element> collection) {
		getChildrenCollections().put(collectionID, collection);
	}

	public List<Element> getCollection(int collectionID) {
		List<Element> elements = null;
		if (childrenCollections != null)
			elements = childrenCollections.get(collectionID);
		return (elements == null) ? EMPTY_CHILDREN : elements;
	}

	/**
	 * Every container starts with an empty children collection, which also creates the collections
	 * map.
	 */
	public ContainerElement(int typeCategory, String subType) {
		super(typeCategory, subType);
		addCollection(CollectionsID.CHILDREN_COLLECTION);
	}

	public Map<Integer, List<Element>> getAllCollections() {
		if (childrenCollections == null)
			return EMPTY_CHILD_MAP;
		return childrenCollections;
	}
	
	/**
	 * An index of -1 means append.
	 */
	public boolean addElementToCollection(int collectionID, Element element, boolean create)
	{
		return addElementToCollectionAtIndex(collectionID,element,-1,create);
	}
	
	public boolean addElementToCollectionAtIndex(int collectionID, Element element, int index, boolean create) {

		boolean bRetVal = false;
		// With create false, a missing map or list makes the call return false rather than
		// creating one.
		Map<Integer, List<Element>> collections = create ? getChildrenCollections()
				: this.childrenCollections;
		if (collections != null) {
			List<Element> collection = collections.get(collectionID);
			if (collection == null && create)
				collection = addCollection(collectionID);
			// contains uses equals, so an element equal to one already in the list is rejected and
			// false is returned.
			if ((collection != null) && (!collection.contains(element))) {
				bRetVal = true;
				if(index!=-1)
					collection.add(index, element);
				else
					collection.add(element);

				// The ID index is shared by all collections, so a later child with the same ID in
				// any collection replaces the earlier entry.
				getIdToElementMap().put(element.getId(), element);			
				
				addCurrentListenersToElement(element);
				// Reports the actual position; for example, appending to a list that now holds 3
				// elements gives index 2.
				fireAddEvent(collectionID, element, (index != -1) ? index : collection.size() - 1);
			} 
		} 
		return bRetVal;
	}

	public boolean removeElementFromCollection(int collectionID, Element element) {
		boolean bRetVal = false;
		if (childrenCollections != null) {
			List<Element> collection = childrenCollections.get(collectionID);
			if (collection != null) {
				// The position is taken before removal so the delete event reports where the
				// element was; the ID index entry is dropped even if the element is still in
				// another collection.
				int elementIndex = collection.indexOf(element);
				if (elementIndex != -1) {
					bRetVal = true;
					collection.remove(elementIndex);
					getIdToElementMap().remove(element.getId());
					fireDeleteEvent(collectionID, element, elementIndex);
				}
			} 
		}
		return bRetVal;
	}

	public List<Element> getChildren() {

		return getCollection(CollectionsID.CHILDREN_COLLECTION);
	}

	/**
	 * Only when the superclass accepts the listener is it passed to every child of every
	 * collection; a child that is itself a ContainerElement passes it further down through this
	 * same override.
	 */
	@Override
	public boolean addListener(Listener listener) {
		boolean bRetVal = super.addListener(listener);
		if (bRetVal) {
			if (childrenCollections != null) {
				Set<Map.Entry<Integer, List<Element>>> enteries = childrenCollections
						.entrySet();
				for (Map.Entry<Integer, List<Element>> entry : enteries) {
					List<Element> childrenCollection = entry.getValue();
					for (Element child : childrenCollection) {
						child.addListener(listener);
					}
				}

			}
		}
		return bRetVal;
	}

	public void addChild(Element child) {
		addElementToCollection(CollectionsID.CHILDREN_COLLECTION, child,true);
	}

	public void removeChild(Element child) {
		removeElementFromCollection(CollectionsID.CHILDREN_COLLECTION, child);
	}
	@Override
	public JSONObject toJSON() {

		JSONObject jsonObject = super.toJSON();
		// No COLLECTIONS key is written when there are no collections, or when every serializable
		// collection is empty.
		if (childrenCollections == null || childrenCollections.isEmpty())
			return jsonObject;
		JSONObject collectionsObject = JSONUtility.createJSONObject();
		Set<Map.Entry<Integer, List<Element>>> enteries = childrenCollections
				.entrySet();
		boolean emptyCollections = true;
		for (Map.Entry<Integer, List<Element>> entry : enteries) {
			Integer key = entry.getKey();
			if (!isCollectionSerlizable(key))
				continue;
			if (!entry.getValue().isEmpty()) {
				List<Element> collection = entry.getValue();
				JSONArray jArray = JSONUtility.createJSONArray();
				for (Element element : collection) {
					// Children that isReference marks are written as their ID string alone;
					// populateCollection later resolves these through getReferencedChild.
					if(!isReference(element)){
						JSONObject jObject = element.toJSON();
						JSONUtility.add(jArray, jObject);
					} else {
						JSONUtility.add(jArray, element.getId());
					}
				}
				// The key is the collection ID in decimal, for example "10001" for the children
				// collection.
				JSONUtility.put(collectionsObject,
						key.toString(), jArray);
				emptyCollections = false;
			}
		}
		if(!emptyCollections)
			JSONUtility.put(jsonObject,
				String.valueOf(AttributeIDs.COLLECTIONS), collectionsObject);
		return jsonObject;
	}


	@Override
	public void populateWithJSON(JSONObject jsonObject) {
		super.populateWithJSON(jsonObject);
		JSONObject collectionsObject = (JSONObject) JSONUtility.getItem(jsonObject,
				String.valueOf(AttributeIDs.COLLECTIONS));
		if (collectionsObject == null)
			return;
		String[] keys = JSONUtility.keySet(collectionsObject);
		
		for (int index = 0; index < keys.length; index++) {
			String key = keys[index];
			JSONArray arrayValue = (JSONArray) JSONUtility.getItem(collectionsObject, key);
			// A non-numeric key throws NumberFormatException.
			int collectionID = Integer.parseInt(key);
			populateCollection(collectionID, arrayValue);
		}
	}
	
	/**
	 * addCollection first replaces any list under the ID, including the children list made by the
	 * constructor; create is false, so the adds below fill exactly that new list. String entries
	 * are references, and JSON objects are rebuilt through ElementFactory.
	 */
	protected void populateCollection(int collectionID,JSONArray jsonArray)
	{
		addCollection(collectionID);
		int len =  JSONUtility.getJSONArraySize(jsonArray);
		for (int index1 = 0; index1 < len; index1++) {
			Object jArrayObject = JSONUtility.getArrayItem(jsonArray, index1);
			if (jArrayObject instanceof String) { // unwind the reference	
				addElementToCollection(collectionID,
						getReferencedChild((String) jArrayObject), false);
			} else {
				addElementToCollection(collectionID, ElementFactory
						.elementFromJSON((JSONObject) jArrayObject), false);
			}
		}
	}
	
	/**
	 * Hook for subclasses; by default every collection is serialized.
	 */
	protected boolean isCollectionSerlizable(int collectionID)
	{
		return true;
	}
	
	/**
	 * Throws by default, so a subclass that loads string entries must override this.
	 */
	protected Element getReferencedChild(String jArrayObject)
	{
		throw new RuntimeException();
	}
	
	protected boolean isReference(Element element)
	{
		return false;
	}
	
	/**
	 * Searches the shared ID index, so it finds children of any collection, and returns null
	 * before anything has been added.
	 */
	public Element childWithID(String id)
	{
		return (idToElementMap == null)?null:idToElementMap.get(id);
	}

	private Map<String, Element> getIdToElementMap() {
		if (idToElementMap == null)
			this.idToElementMap = new HashMap<String, Element>();
		return idToElementMap;
	}
	
	private Map<Integer, List<Element>> getChildrenCollections() {
		if (childrenCollections == null)
			this.childrenCollections = new HashMap<Integer, List<Element>>();
		return childrenCollections;
	}
	
}
