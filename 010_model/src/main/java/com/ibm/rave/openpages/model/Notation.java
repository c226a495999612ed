/*
 * Places a marker at an x/y position on behalf of an owning element, and serializes the position
 * together with the owner's id. Position setters update the field, then fire an attribute event
 * with the old and new values (ids 3 and 4), while setIntValueForAttribute writes a position
 * without an event. Loading from JSON goes through the setters, so listeners see the changes, and
 * keeps the owner id only as property "18".
 */
package com.ibm.rave.openpages.model;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.openpages.model.nativeImpl.JSONUtility;

import java.util.Set;

public class Notation extends Element{
	public static final String NOTATION_SUBTYPE = "Notation";
	
	//Hold the owner of notations
	private Element element;
	private int xPosition;
	private int yPosition;
	
	public Notation(int typeCategory, String subType) {
		super(typeCategory, subType);
	}

	public Element getElement() {
		return element;
	}

	/**
	 * Fires no event; the owner must be set before toJSON, which reads its id.
	 */
	public void setElement(Element element) {
		this.element = element;
	}

	
	public int getXPosition() {
		return xPosition;
	}


	public void setXPosition(int xPosition) {
		int oldValue = this.xPosition;
		this.xPosition = xPosition;
		this.setIntValueForAttribute(3, xPosition);
		this.fireAttibuteEvent(3, oldValue, xPosition);
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject jsonObject = super.toJSON();
		JSONUtility.put(jsonObject, String.valueOf(3), this.getXPosition());
		JSONUtility.put(jsonObject, String.valueOf(4), this.getYPosition());
		JSONUtility.put(jsonObject, String.valueOf(18), this.getElement().getId());
		return jsonObject;
	}
	@Override
	public void populateWithJSON(JSONObject jsonObject) {
		super.populateWithJSON(jsonObject);
		// Numbers are read via Number.intValue, so a stored 12.7 becomes 12.
		this.setXPosition(((Number)JSONUtility.getItem(jsonObject, String.valueOf(3))).intValue());
		this.setYPosition(((Number)JSONUtility.getItem(jsonObject, String.valueOf(4))).intValue());
		this.setProperty(String.valueOf(18),(String)JSONUtility.getItem(jsonObject, String.valueOf(18)));
	}
	public int getYPosition() {
		return yPosition;
	}

	public void setYPosition(int yPosition) {
		int oldValue = this.yPosition;
		this.yPosition = yPosition;
		this.setIntValueForAttribute(4, yPosition);
		this.fireAttibuteEvent(4, oldValue, yPosition);
	}
	
	@Override
	public void setIntValueForAttribute(int attributeID, int value) {
		switch(attributeID){
		case 3:
			xPosition = value;
			break;
		case 4:
			yPosition = value;
			break;	
		default:
			super.setIntValueForAttribute(attributeID, value);
		}
	}

	@Override
	protected void addSupportedAttributes(Set<Integer> attributeIDs) {
		super.addSupportedAttributes(attributeIDs);
		attributeIDs.add(3);
		attributeIDs.add(4);
		attributeIDs.add(13);
	}

	
	@Override
	public Object getAttributeValue(int attributeID) {
		
		switch (attributeID) {
		case 3:
				return this.getXPosition();
		case 4:
				return this.getYPosition();
		case 18:
			return this.getElement();
		default:
			break;
		}
		return super.getAttributeValue(attributeID);
	}
	
	

	


}
