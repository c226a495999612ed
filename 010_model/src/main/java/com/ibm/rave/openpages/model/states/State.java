/*
 * A model element carrying a display label. The label is added to the supported attribute IDs,
 * written by toJSON, read back by populateWithJSON and returned by getAttributeValue. Equality and
 * hashing use only the subtype ID, so two states with the same subtype but different labels are
 * equal and hash alike.
 */
package com.ibm.rave.openpages.model.states;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.openpages.model.Element;
import com.ibm.rave.openpages.model.nativeImpl.JSONUtility;

import java.util.Set;

public class State extends Element {

	private String label;

	public State(int typeCategory, String subType) {
		super(typeCategory, subType);
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Null or empty labels are ignored, so populating from JSON that lacks key "7" keeps the
	 * current label instead of clearing it.
	 */
	public void setLabel(String label) {
		if (!(label == null || label.isEmpty()))
			this.label = label;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject object = super.toJSON();
		// attribute 7 holds the label
		JSONUtility.put(object, String.valueOf(7).toString(), getLabel());
		return object;
	}

	@Override
	public void populateWithJSON(JSONObject jsonObject) {
		super.populateWithJSON(jsonObject);
		setLabel((String) JSONUtility.getItem(jsonObject, String.valueOf(7)));

	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof State) {
			State other = (State) obj;
			result = (this.getSubTypeID().equals(other.getSubTypeID()));
			return result;
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return getSubTypeID().hashCode();
	}

	@Override
	protected void addSupportedAttributes(Set<Integer> attributeIDs) {
		super.addSupportedAttributes(attributeIDs);
		attributeIDs.add(7);
	}

	@Override
	public Object getAttributeValue(int attributeID) {
		switch (attributeID) {
		case 7:
			return getLabel();
		default:
			return super.getAttributeValue(attributeID);
		}

	}

}
