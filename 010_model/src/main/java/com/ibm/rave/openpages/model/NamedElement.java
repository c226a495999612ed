/*
 * Adds a label, description and index name to an element, each tied to an attribute id (1, 2 and
 * 28) that is used for generic get and set, JSON keys and change events. Every setter records the
 * old value and fires an attribute event, so populating from JSON notifies listeners once per
 * field.
 */
package com.ibm.rave.openpages.model;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.openpages.model.nativeImpl.JSONUtility;

import java.util.Set;

public abstract class NamedElement extends Element {
	/**
	 * Fields start empty, so getters return "" rather than null until a setter is given null.
	 */
	private String description = ""; 
	private String label = "";
	private String indexName = "";
	
	protected NamedElement(int typeCategory, String subType) {
		super(typeCategory, subType);
	}

	
	@Override
	public void setStringValueForAttribute(int attributeID, String value){
		// Ids other than 1, 2 and 28 are ignored here and are not passed to the superclass.
		switch (attributeID) {
		case 1:
			this.setLabel(value);
			break;
		case 2:
			this.setDescription(value);
			break;
		case 28:
			this.setIndexName(value);
			break;
		default:
			break;
		}
		
	}

	 
	public void setDescription(String description) {
		String oldValue = this.description;
		this.description = description;
		this.fireAttibuteEvent(2, oldValue ,this.description);
	}

	
	public String getDescription() {
		return description;
	}
	
	

	
	public void setIndexName(String indexName) {
		String oldValue = this.indexName;
		this.indexName = indexName;
		this.fireAttibuteEvent(28, oldValue, this.indexName);
	}


	public String getIndexName() {
		return indexName;
	}


	public void setLabel(String label) {
		String oldValue = this.label;
		this.label = label;
		this.fireAttibuteEvent(1, oldValue, this.label);
	}


	public String getLabel() {
		return label;
	}


	@Override
	public JSONObject toJSON() {
		JSONObject jsonObject = super.toJSON();
		JSONUtility.put(jsonObject, String.valueOf(1), this.getLabel());
		JSONUtility.put(jsonObject, String.valueOf(2), this.getDescription());
		JSONUtility.put(jsonObject, String.valueOf(28), this.getIndexName());
		return jsonObject;
	}
	@Override
	public void populateWithJSON(JSONObject jsonObject) {
		super.populateWithJSON(jsonObject);
		this.setLabel((String)JSONUtility.getItem(jsonObject, String.valueOf(1)));
		this.setDescription((String)JSONUtility.getItem(jsonObject, String.valueOf(2)));
		this.setIndexName((String)JSONUtility.getItem(jsonObject, String.valueOf(28)));
	}

	@Override
	protected void addSupportedAttributes(Set<Integer> attributeIDs) {
		super.addSupportedAttributes(attributeIDs);
		attributeIDs.add(2);
		attributeIDs.add(1);
		attributeIDs.add(28);
	}
	
	/**
	 * Unrecognised ids fall through to the superclass, so subclasses chain the same way.
	 */
	@Override
	public Object getAttributeValue(int attributeID){
		switch (attributeID) {
		case 1:
				return this.getLabel();
		case 2:
				return this.getDescription();
		case 28:
				return this.getIndexName();
		default:
			break;
		}
		return super.getAttributeValue(attributeID);

	}
}
