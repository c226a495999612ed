/*
 * A container element that holds risks in collection 10003 and carries summarised risk and control
 * states and counts. Attribute ids 20 and 21 expose the two states. toJSON and populateWithJSON
 * add keys 20, 21, 26 and 27 on top of Element's keys. Depth is computed by walking children
 * recursively, and every child must be an Entity.
 */
package com.ibm.rave.openpages.model;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.openpages.model.nativeImpl.JSONUtility;
import com.ibm.rave.openpages.model.states.PredefinedStates;
import com.ibm.rave.openpages.model.states.State;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Entity extends ContainerElement{

	public static final String ENTITY_SUBTYPE = "Entity";
	
	private State summarizedRiskState = PredefinedStates.NO_STATE; 
	private State summarizedControlState = PredefinedStates.NO_STATE;
	private int summarizedRiskCount = 0;
	private int summarizedControlCount = 0;

	/**
	 * Reads the same collection key that addRisk writes to.
	 */
	public List<Element> getRisks(){
		return this.getCollection(10003);
	}
	
	/**
	 * The level argument is passed down unchanged, so depth is counted purely from the children. A
	 * leaf returns level+1, and its parent returns level+2 (0+1+1 when level is 0). A non-Entity
	 * child fails the cast.
	 */
	protected int internalGetDeepestLevel(int level) {
		List<Element> children = getChildren();
		int maxDepth = 0;
		Iterator<Element> it = children.iterator();
		while (it.hasNext()) {
			Entity aChild = (Entity)it.next();
			int childDepth = aChild.internalGetDeepestLevel(level);
			if (childDepth > maxDepth) {
				maxDepth = childDepth;
			}
		}
		// The deepest level is one more than the level of its deepest child
		return level + maxDepth + 1;
	}

	/**
	 * Return number of levels in children
	 */
	public int getDeepestLevel() {
		// start at level 0
		int level = 0;
		// Does the same work as internalGetDeepestLevel(0). An entity with no children gives 1,
		// and one with only leaf children gives 2.
		List<Element> children = getChildren();
		int maxDepth = 0;
		Iterator<Element> it = children.iterator();
		while (it.hasNext()) {
			Entity aChild = (Entity)it.next();
			int childDepth = aChild.internalGetDeepestLevel(level);
			if (childDepth > maxDepth) {
				maxDepth = childDepth;
			}
		}
		return level + maxDepth + 1;
	}
	public Entity(int type, String subType) {
		super(type, subType);
	}

	public void addRisk(Risk element){
		this.addElementToCollection(10003, element, true);
	}
	
	public State getSummarizedRiskState() {
		return summarizedRiskState;
	}
	public void setSummarizedRiskState(State summarizedState) {
		this.summarizedRiskState = summarizedState;
	}
	
	public int getSummarizedRiskCount() {
		return summarizedRiskCount;
	}
	public void setSummarizedRiskCount(int summarizedRiskCount) {
		this.summarizedRiskCount = summarizedRiskCount;
	}
	public State getSummarizedControlState() {
		return summarizedControlState;
	}
	public void setSummarizedControlState(State summarizedState) {
		this.summarizedControlState = summarizedState;
	}
	
	public int getSummarizedControlCount() {
		return summarizedControlCount;
	}

	public void setSummarizedControlCount(int summarizedControlCount) {
		this.summarizedControlCount = summarizedControlCount;
	}
	
	/**
	 * Answers 20 and 21 here and delegates every other id, so Element's ids keep working.
	 */
	public Object getAttributeValue(int attribute){
		switch(attribute){
			case 20:{
				return this.getSummarizedRiskState();
			}
			case 21:{
				return this.getSummarizedControlState();
			}
		}
		return super.getAttributeValue(attribute);
	}
	
	/**
	 * Element's ids come first, then 20 and 21, preserving insertion order in
	 * getSupportedAttributes.
	 */
	protected void addSupportedAttributes(Set<Integer> attributes){
		super.addSupportedAttributes(attributes);
		attributes.add(20);
		attributes.add(21);
	};
	
	/**
	 * Both counts (26, 27) are written even when zero. The states are written only when not
	 * NO_STATE, and only as subtype strings.
	 */
	public JSONObject toJSON(){
		JSONObject jEntity = super.toJSON();
		if(summarizedRiskState != null && summarizedRiskState != PredefinedStates.NO_STATE){
			JSONUtility.put(jEntity, String.valueOf(20), this.summarizedRiskState.getSubTypeID());
		}
		JSONUtility.put(jEntity, String.valueOf(26), this.summarizedRiskCount);
		if(summarizedControlState != null && summarizedControlState != PredefinedStates.NO_STATE){
			JSONUtility.put(jEntity, String.valueOf(21), this.summarizedControlState.getSubTypeID());
		}
		JSONUtility.put(jEntity, String.valueOf(27), this.summarizedControlCount);
		return jEntity;
	}
	
	/**
	 * A missing key resets its field to NO_STATE or 0, so loading overwrites earlier summaries. A
	 * string state, the form toJSON writes, is stored as property "20" or "21" and leaves the
	 * field unchanged. Counts must be Numbers.
	 */
	public void populateWithJSON(JSONObject jEntity) {
		super.populateWithJSON(jEntity);
		Object jState = JSONUtility.getItem(jEntity, String.valueOf(20));
		if(jState != null){
			if(!(jState instanceof String)){
				this.setSummarizedRiskState((State)ElementFactory.elementFromJSON((JSONObject)jState));
			}else{
				this.setProperty(String.valueOf(20), (String)jState);
			}
		}else{
			this.setSummarizedRiskState(PredefinedStates.NO_STATE);
		}
		
		jState = JSONUtility.getItem(jEntity, String.valueOf(26));
		if(jState != null){
			this.setSummarizedRiskCount(((Number)jState).intValue());
		}else{
			this.setSummarizedRiskCount(0);
		}

		jState = JSONUtility.getItem(jEntity, String.valueOf(21));
		if(jState != null){
			if(!(jState instanceof String)){
				this.setSummarizedControlState((State)ElementFactory.elementFromJSON((JSONObject)jState));
			}else{
				this.setProperty(String.valueOf(21), (String)jState);
			}
		}else{
			this.setSummarizedControlState(PredefinedStates.NO_STATE);
		}
		

		jState = JSONUtility.getItem(jEntity, String.valueOf(27));
		if(jState != null){
			this.setSummarizedControlCount(((Number)jState).intValue());
		}else{
			this.setSummarizedControlCount(0);
		}
	}


}
