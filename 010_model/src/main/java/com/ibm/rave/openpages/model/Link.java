/*
 * Connects two Linkable endpoints with a direction code and writes them to JSON and reads them
 * back under attribute keys 11, 12 and 13. Setting an endpoint also registers the link in that
 * endpoint's source or target collection, so each end can find its links. Reading JSON restores
 * the direction but keeps the endpoint ids only as string properties, leaving source and target
 * unset until something resolves them.
 */
package com.ibm.rave.openpages.model;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.openpages.model.nativeImpl.JSONUtility;

import java.util.Set;

public class Link extends NamedElement{
	public static final String LINK_SUBTYPE = "Link";
	
private Linkable source;
private Linkable target;
private int direction ; 

public Link(int typeCategory, String subType) {
	super(typeCategory, subType);
}


public Linkable getSource() {
	return source;
}

/**
 * The source must be non-null, because the link adds itself to the endpoint's source-link
 * collection.
 */
public void setSource(Linkable source) {
	this.source = source;
	source.addSourceLink(this);
}

public Linkable getTarget() {
	return target;
}

public void setTarget(Linkable target) {
	this.target = target;
	target.addTargetLink(this);
}

public int getDirection() {
	return direction;
}

public void setDirection(int direction) {
	this.direction = direction;
}

/**
 * Both endpoints must be set, since their ids are read here; a direction of 2, for example, is
 * written under key "11".
 */
@Override
public JSONObject toJSON() {
	JSONObject jsonObject = super.toJSON();
	JSONUtility.put(jsonObject, String.valueOf(11), this.getDirection());
	JSONUtility.put(jsonObject, String.valueOf(12), this.source.getId());
	JSONUtility.put(jsonObject, String.valueOf(13), this.target.getId());
	return jsonObject;
}
@Override
public void populateWithJSON(JSONObject jsonObject) {
	super.populateWithJSON(jsonObject);
	Integer DirectionValue = ((Number)JSONUtility.getItem(jsonObject, String.valueOf(11))).intValue();
	this.setDirection(DirectionValue);
	String sourceIDAttribStr = String.valueOf(12), 
			targetIDAttribDStr =  String.valueOf(13);
	String srcID = (String)JSONUtility.getItem(jsonObject,sourceIDAttribStr );
	String targetID = (String)JSONUtility.getItem(jsonObject, targetIDAttribDStr);
	
	this.setProperty(sourceIDAttribStr,srcID );
	this.setProperty(targetIDAttribDStr, targetID);
}

@Override
protected void addSupportedAttributes(Set<Integer> attributeIDs){
	super.addSupportedAttributes(attributeIDs);
	attributeIDs.add(11);
	attributeIDs.add(12);
	attributeIDs.add(13);
}

@Override
public Object getAttributeValue(int attributeID){
	switch (attributeID) {
	case 11:
			return this.getDirection();
	case 12:
			return this.getSource();
	case 13:
			return this.getTarget();	
	default:
		break;
	}
	return super.getAttributeValue(attributeID);

}


}
