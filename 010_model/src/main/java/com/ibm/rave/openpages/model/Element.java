/*
 * Holds the data every model element shares: type category, subtype, state, a string property map,
 * a "new" flag and an id that starts as a fresh UUID. Callers read these through integer attribute
 * ids (5 type, 19 subtype, 6 state, 15 properties, 14 id, 16 new), and subclasses extend that set.
 * Property and attribute changes go out as events through dispatchEvent from ModelObservable.
 * toJSON and populateWithJSON write and read the same numeric string keys. The set of internal
 * property names is static, so every instance shares it, and serialisation carries it along.
 * Equality and hashing use the id alone.
 */
package com.ibm.rave.openpages.model;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.openpages.model.events.AddEvent;
import com.ibm.rave.openpages.model.events.DeleteEvent;
import com.ibm.rave.openpages.model.events.ElementAttributeEvent;
import com.ibm.rave.openpages.model.events.EventFactory;
import com.ibm.rave.openpages.model.events.Listener;
import com.ibm.rave.openpages.model.events.PropertyEvent;
import com.ibm.rave.openpages.model.nativeImpl.JSONUtility;
import com.ibm.rave.openpages.model.nativeImpl.UUIDUtility;
import com.ibm.rave.openpages.model.states.PredefinedStates;
import com.ibm.rave.openpages.model.states.State;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class Element extends ModelObservable{

	
	/**
	 * Static, so marking a name internal on one element makes it internal for every element.
	 * Nothing here removes names from it. It keeps insertion order, so toJSON writes names in the
	 * order they were first marked.
	 */
	private static final Set<String> INTERNAL_PROPERTIES = new LinkedHashSet<String>();

	private int typeCategory;
	private String subTypeID;
	/**
	 * Starts as NO_STATE rather than null, and toJSON leaves out key "6" while it stays NO_STATE.
	 */
	private State state = PredefinedStates.NO_STATE;
	/**
	 * Stays null until the first property write or setProperties call, so getProperties can return
	 * null.
	 */
	private Map<String, String> properties;
	private boolean isNew = false;

	private String id;

	public final String getId(){return this.id;}
	
	/**
	 * Each construction draws a new UUID. populateWithJSON or setID can replace it later.
	 */
	public Element(int type, String subType) {
		this.typeCategory = type;
		this.subTypeID = subType;
		this.id = UUIDUtility.generateUUID();
	}
	
	public void setStringValueForAttribute(int attribute, String value){
		//do nothing
	}
	
	/**
	 * Only attribute 15 is handled; it replaces the whole map through setProperties and fires an
	 * attribute event. The value goes through an unchecked cast, and every other id is ignored.
	 */
	public void setObjectValueForAttribute(int attributeID, Object value){
		switch(attributeID){
			case 15:{
				this.setProperties((Map<String, String>) value);
				break;
			}
			default:{
				//we don't know how to deal with this so dont.
			}
		}
	}

	public String getSubTypeID(){
		return subTypeID;
	}

	public Boolean isNew(){
		return isNew;
	}

	public void setNew(boolean isNew){
		this.isNew = isNew;
	}

	public void setSubTypeID(String subTypeID2) {
		this.subTypeID = subTypeID2;
	}
	
	public void setIntValueForAttribute(int attribute, int value){
		//do nothing
	};
	
	/**
	 * Unlisted ids return null. Subclasses such as Entity answer their own ids and then delegate
	 * here. Id 16 returns the boxed Boolean from isNew.
	 */
	public Object getAttributeValue(int attribute){
		switch(attribute){
			case 15:{
				return this.getProperties();
			}
			case 19:{
				return this.getSubTypeID();
			}
			case 5:{
				return this.getTypeCategory();
			}
			case 6:{
				return this.getState();
			}
			case 14:{
				return this.getId();
			}
			case 16:{
				return this.isNew();
			}
		}
		return null;
	};
	
	/**
	 * Should list the ids getAttributeValue answers. Subclasses call super and then add their own,
	 * as Entity does with 20 and 21.
	 */
	protected void addSupportedAttributes(Set<Integer> attributes){
		attributes.add(14);
		attributes.add(16);
		attributes.add(15);
		attributes.add(6);
		attributes.add(19);
		attributes.add(5);
	};
	
	/**
	 * Listeners are copied onto the added element after the add event is dispatched. The parent's
	 * listeners hear the add through the parent and the child's later changes through the child.
	 */
	public void fireAddEvent(int location, Element addedElement, int index) {
	 	AddEvent aEvent = EventFactory.createAddEvent(this, location, addedElement, index);
	 	dispatchEvent(aEvent);
	 	 for(Listener listener:this.getListeners()){
	 		 addedElement.addListener(listener);
	 	 }
	}
	
	public void fireDeleteEvent(int location, Element removedElement, int oldIndex) {
		DeleteEvent aEvent = EventFactory.createDeleteEvent(this, location, removedElement, oldIndex);
		dispatchEvent(aEvent);
	}

	public void fireAttibuteEvent(int attributeID, Object oldValue, Object newValue){
		ElementAttributeEvent aEvent = EventFactory.createAttributeEvent(this, attributeID, oldValue, newValue);
		dispatchEvent(aEvent);
	}
	
	public void firePropertyEvent(Object oldValue, Object newValue, String name){
		// Property events use attribute id 22 and carry the property name. A removal sends null as
		// the new value.
		PropertyEvent aEvent = EventFactory.createPropertyEvent(this, 22, oldValue, newValue, name);
		dispatchEvent(aEvent);
	}

	public int getTypeCategory() {
		return this.typeCategory;
	}

	public void setTypeCategory(int type) {
		this.typeCategory = type;
	}

	public State getState() {
		return this.state;
	}

	public void setState(State newState) {
		this.state = newState;
	}

	/**
	 * Sets a property. Does NO visibility checking
	 * @throws RuntimeException
	 */
	public void setProperty(String propName, String propValue) throws RuntimeException {
		// Skips INTERNAL_PROPERTIES entirely, so this overload never throws and can overwrite an
		// internal property's value.
		setPropertyNoInternalCheck(propName, propValue);
	}
	
	/**
	 * Fires an event even when the value is unchanged. The old value is null both when the key is
	 * absent and when null was stored.
	 */
	private void setPropertyNoInternalCheck(String propName, String propValue) {
		// allow null property values
		String oldValue = null;
		if (properties != null) {
			oldValue = properties.get(propName);
		}
		getOrCreateProperties().put(propName, propValue);
		this.firePropertyEvent(oldValue,  propValue, propName);
	}

	/**
	 * 
	 * @param internal If true, sets this property with the "internal" flag so that it is not returned with
	 * getVisibleProperties(). 
	 * @throws RuntimeException For trying to make an existing non-internal property internal or making an
	 * internal property visible.
	 * Internal properties are stored at the top level of the class!
	 */
	public void setProperty(String propName, String propValue, boolean internal) throws RuntimeException {
		// allow null property values
		String oldValue = null;
		if (properties != null) {
			oldValue = properties.get(propName);
		}
		// An internal name may only be written with internal=true, and a visible name holding a
		// non-null value cannot become internal. Example: setProperty("a","1") then
		// setProperty("a","2",true) throws, but after setProperty("b",null),
		// setProperty("b","x",true) succeeds because oldValue is null.
		boolean alreadyInternal = Element.INTERNAL_PROPERTIES.contains(propName);
		if (alreadyInternal) { // don't allow making a property public that is already internal
			if (!internal) {
				throw new RuntimeException("Attempting to expose internal property.");
			}
		} else { // Not already internal
			if (internal && oldValue != null) { 				
				throw new RuntimeException("Attempting to make existing property internal.");
			}
		}
		// If property is to be internal, add it.
		if (internal) {
			// Goes into the static set, which hides this name from getVisibleProperties on every
			// element.
			Element.INTERNAL_PROPERTIES.add(propName);
		}
		getOrCreateProperties().put(propName, propValue);
		this.firePropertyEvent(oldValue,  propValue, propName);
	}
	
	public String getProperty(String propName) {
		return (properties == null ? null : properties.get(propName));
	}

	/**
	 * Fires an event whenever the map exists, even if the key was absent, with a null old value.
	 */
	public void removeProperty(String propName) {
		if (properties != null) {
			String oldValue = properties.get(propName);
			properties.remove(propName);
			this.firePropertyEvent(oldValue,  null, propName);
		}
	}
	
	/**
	 * Stores the caller's map itself, so later changes to it bypass events. Only attribute event
	 * 15 fires, not per-property events. The assert is checked only when assertions are enabled.
	 */
	public void setProperties(Map<String, String> newProperties){
		Object oldValue = properties;
		assert(newProperties != null);
		this.properties = newProperties;
		this.fireAttibuteEvent( 15, oldValue, properties);
	}
	
	/**
	 * Returns ALL properties, public and internal. Callers should be aware of this.
	 * @return All properties, public and internal
	 */
	public Map<String, String> getProperties() {
		// Returns the live map or null. Edits made through it fire no events.
		return properties;
	}
	
	private Map<String, String> getOrCreateProperties() {
		if (this.properties == null) {
			this.properties = new HashMap<String, String>();
		}
		return properties;
	}
	
	/**
	 * Returns all properties that should be published to the user.
	 * @return All but the internal properties
	 */
	public Map<String, String> getVisibleProperties() {
		// Always builds a fresh map, which is empty when no properties exist.
		Map<String,String> publicProperties = new HashMap<String, String>();
		if (this.properties != null) {
			Set<Map.Entry<String, String>> entries = properties.entrySet();
			for (Map.Entry<String, String> entry : entries) {
				if (!isInternal(entry.getKey())) {
					publicProperties.put(entry.getKey(), entry.getValue());
				}
			}
			return publicProperties; 
		} else {
			return publicProperties;
		}
	}
	
	/**
	 * Whether this element has a property with the given name
	 * Note that properties that are internal can be used by this method
	 */
	public boolean hasProperty(String propName) {
		if (properties != null && properties.containsKey(propName)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Keys are attribute ids as strings: "16" only when new, "15" only for a non-empty map, "25"
	 * with every internal name in the shared set rather than just this element's, "6" unless
	 * NO_STATE.
	 */
	public JSONObject toJSON(){
		JSONObject valueObject = JSONUtility.createJSONObject();
		JSONUtility.put(valueObject, "5", this.getTypeCategory());
		JSONUtility.put(valueObject, "19", this.getSubTypeID());
		if(this.isNew()){
			JSONUtility.put(valueObject, "16", this.isNew());
		}
		if(this.properties != null && !properties.isEmpty()){
			JSONObject jProperties = JSONUtility.createJSONObject();
			Set<Map.Entry<String, String>> entries = properties.entrySet();
			for(Map.Entry<String, String> property : entries){
				JSONUtility.put(jProperties, property.getKey(), property.getValue());
			}
			JSONUtility.put(valueObject, "15", jProperties);
		}
		// Throw in the internal property names
		if (!INTERNAL_PROPERTIES.isEmpty()) {
			JSONArray array = JSONUtility.createJSONArray();
			for (String name : INTERNAL_PROPERTIES) {
				JSONUtility.add(array, name);
			}
			JSONUtility.put(valueObject, "25", array);
		}
		
		if(this.state != null && this.state!= PredefinedStates.NO_STATE){
			// Writes the state as its subtype string only. populateWithJSON stores such a string
			// as property "6" and leaves the state field unchanged.
			JSONUtility.put(valueObject, "6", state.getSubTypeID());
		}
		if(this.id != null){
			JSONUtility.put(valueObject, "14", this.getId());
		}
		return valueObject;
	}
	
	/**
	 * Any two Elements with the same id are equal, whatever their class. The id must be non-null
	 * here.
	 */
	public boolean equals(Object anObject){
		if(anObject instanceof Element){
			return this.id.equals(((Element)anObject).getId());
		}
		if (this == anObject) {
		    return true;
		}
		return false;
	}
	
	/**
	 * Matches equals. Changing the id through setID or populateWithJSON while the element sits in
	 * a hash set or map makes it unreachable there.
	 */
	public int hashCode(){
		return this.getId().hashCode();
	}
	
	public void setID(String idStr){
		this.id = idStr;
	}
	/**
	 * Builds a fresh insertion-ordered set on each call from the addSupportedAttributes chain.
	 */
	public final Set<Integer> getSupportedAttributes() {
		Set<Integer> attributeIDs = new LinkedHashSet<Integer>();
		addSupportedAttributes(attributeIDs);
		return attributeIDs;
	}
	

	/**
	 * Steps run in order: state, then properties merged into the existing map (one event each),
	 * then internal names, id and new flag. Property values must be Strings and "16" must be a
	 * Boolean, or the casts throw.
	 */
	public void populateWithJSON(JSONObject object) {
		Object oState = JSONUtility.getItem(object,"6");
		if(oState != null){
			if(!(oState instanceof String)){
				// A nested object is rebuilt through ElementFactory, which returns shared
				// PredefinedStates instances for known subtypes.
				this.state = (State)ElementFactory.elementFromJSON((JSONObject)oState);
			}else{
				this.setProperty("6", (String)oState);
			}
		}else{
			this.state = PredefinedStates.NO_STATE;
		}
		
		JSONObject oProperties = (JSONObject)JSONUtility.getItem(object,"15");
		if(oProperties != null){
			String[] keys = JSONUtility.keySet(oProperties);
			for(int i = 0; i < keys.length; i++){
				String key = keys[i];
				String value = (String)JSONUtility.getItem(oProperties, key);
				setPropertyNoInternalCheck(key, value);
			}
		}
		
		JSONArray oInternalProperties = (JSONArray)JSONUtility.getItem(object, "25");
		if (oInternalProperties != null) {
			for (int i = 0; i < JSONUtility.size(oInternalProperties); i++) {
				INTERNAL_PROPERTIES.add((String)JSONUtility.getArrayItem(oInternalProperties, i));
			}
		}
		 
		String oID = (String)JSONUtility.getItem(object, "14");
		if(oID != null){
			this.id = oID;
		}
		Boolean oIsNew = (Boolean)JSONUtility.getItem(object, "16");
		if(oIsNew != null){
			this.setNew(JSONUtility.parseBoolean(oIsNew));
		}
		
	}

	public String getType() {
		// Example: category 5 with subtype "Entity" gives "5:Entity".
		return String.valueOf(this.getTypeCategory()) + ":" + this.getSubTypeID();
	}
	
	/**
	 * Whether a given property is deemed internal
	 */
	public static boolean isInternal(String key) {
		return INTERNAL_PROPERTIES.contains(key);
	}
	
}
