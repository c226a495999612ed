/*
 * Models a diagram of an entity hierarchy with a current root and a drill-down history of earlier
 * roots, so the view can step back toward the top. setRoot pushes the old root onto the history
 * and navigateBack pops it. Both rebuild the label as a " > " separated path and fire attribute 9
 * events. Serialization writes visible levels under key 8 and, under key 9, the top-most history
 * entry rather than the current root. Loading restores that entity as root, then resolves states
 * and summarized risk/control states from it.
 */
package com.ibm.rave.openpages.model.entity;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.openpages.model.ContainerElement;
import com.ibm.rave.openpages.model.Diagram;
import com.ibm.rave.openpages.model.ElementFactory;
import com.ibm.rave.openpages.model.Entity;
import com.ibm.rave.openpages.model.nativeImpl.JSONUtility;
import com.ibm.rave.openpages.model.states.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EntityDiagram extends Diagram {

	public static final String ENTITYDIAGRAM_SUBTYPE = "EntityDiagram";
	
	/**
	 * Property keys on a deserialized entity that hold the sub type of its summarized control (21)
	 * and risk (20) state; updateStates turns them into State objects and removes them.
	 */
	private static final String ENTITY_CONTROL_STATE_ATTRIBUTE = String.valueOf(21);
	private static final String ENTITY_RISK_STATE_ATTRIBUTE = String.valueOf(20);
	private Entity root;
    private int visibleLevels;
    /**
     * Earlier roots, oldest first: index 0 is the top-most entity, and the last entry is the root
     * navigateBack returns to.
     */
    private List<Entity> previousList = new ArrayList<Entity>();
    public EntityDiagram(int typeCategory, String subType) {
        super(typeCategory, subType);
    }
    
    public Entity getRoot() {
        return root;
    }
    
    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = super.toJSON();
        JSONUtility.put(jsonObject, String.valueOf(8), getVisibleLevels());
        // if we have previous elements we need to set the root to be the top (first) one
        Entity rootEntity = root;
        // With history [A, B] and root C, the JSON root is A, so reloading starts the view at the
        // top of the hierarchy.
        if (!previousList.isEmpty()) {
        	rootEntity = previousList.get(0);
        }
        // Needs a root or a history entry; with neither, rootEntity is null and the call throws.
        JSONUtility.put(jsonObject, String.valueOf(9), rootEntity.toJSON());
        return jsonObject;
    }
    
    
    @Override
    public void populateWithJSON(JSONObject jsonObject) {
        super.populateWithJSON(jsonObject);
        // A stored value below 1 goes through setVisibleLevels and is raised to 1.
        setVisibleLevels(((Number)JSONUtility.getItem(jsonObject, String.valueOf(8))).intValue());
        JSONObject jRoot = (JSONObject)JSONUtility.getItem(jsonObject, String.valueOf(9));
        if (jRoot != null) {
            this.root = (Entity)ElementFactory.elementFromJSON(jRoot);
        }
        // Entity state and summarized states are resolved from the top-most entity.
        updateElementState(getTopMostEntity());
        updateStates(getTopMostEntity());
    }
    
    
    /**
     * Example: root A, then setRoot(B), then setRoot(C) gives history [A, B] and label "A > B >
     * C". Setting the first root pushes nothing, because root is still null.
     */
    public void setRoot(Entity newRoot) {
        Entity oldValue = root;
        if (root != null) {
        	previousList.add(root);
        }
        root = newRoot;
        updateLabel();
        fireAttibuteEvent(9, oldValue, newRoot);
    }
    
    public int getVisibleLevels() {
        return visibleLevels;
    }

    private void updateLabel(){
    	String pathLabel=null;
    	// Builds the path from the history entries first, then appends the current root.
    	if(canNavigateBack()){
    		for(Entity entity:previousList)
    			if(pathLabel != null)
    				pathLabel += " > " + entity.getLabel();
    			else
    				pathLabel=entity.getLabel();
    	}
        if (root != null) {
        	if (pathLabel != null) {
        		pathLabel+=" > " + root.getLabel();
        	}
        	else {
        		pathLabel=root.getLabel();        		
        	}
        }
        // With no root and no history the existing label is kept.
        if(pathLabel != null)
        	setLabel(pathLabel);
    }
    
    public void setVisibleLevels(int visibleLevels) {
        int oldValue = this.visibleLevels;
        this.visibleLevels = visibleLevels;
        // Values of 0 or below, such as -3, become 1; the event reports the clamped value, not the
        // argument.
        if (this.visibleLevels < 1) {
            this.visibleLevels = 1;
        } 
        fireAttibuteEvent(8, oldValue, this.visibleLevels);
        
    }
    
    @Override
    protected void addSupportedAttributes(Set<Integer> attributeIDs) {
        super.addSupportedAttributes(attributeIDs);
        // Adds the attribute IDs for the root (9) and visible levels (8), matching the cases
        // getAttributeValue answers.
        attributeIDs.add(9);
        attributeIDs.add(8);
    }
    
    
    @Override
    public Object getAttributeValue(int attributeID) {
        switch (attributeID) {
        case 8:
            return getVisibleLevels();
            
        case 9:
            return getRoot();
        }
        return super.getAttributeValue(attributeID);
    }

    
    
    /**
     * Precondition: canNavigateBack() is true; with an empty history, get(-1) throws
     * IndexOutOfBoundsException. Example: history [A, B] with root C gives root B, history [A] and
     * label "A > B".
     */
    public void navigateBack(){
    	    Entity previous = previousList.get(previousList.size()-1);
    	    previousList.remove(previousList.size()-1);
    	    Entity oldValue = root;
    	    root = previous;
    	    updateLabel();
    	    fireAttibuteEvent(9, oldValue, previous);
    }
    
    public boolean canNavigateBack() {
    	return !previousList.isEmpty();
    }
    
    public Entity getTopMostEntity(){
    	Entity rootEntity = root;
        if (!previousList.isEmpty()) {
        	rootEntity = previousList.get(0);
        }
        return rootEntity;
    
    }
    
    
    // for hierarchy nodes with risk/control state we will 
    // set the summarized risk and control states
    // now that all elements are deserialized 
    @Override
    protected void updateStates(ContainerElement element) {
    	super.updateStates(element);    
    	// Only elements of type category 5 are cast to Entity and checked for the summarized-state
    	// properties.
    	if (element.getTypeCategory() == 5) {
    		Entity entity = (Entity)element;
    		String sumRiskStateSubType = entity.getProperty(ENTITY_RISK_STATE_ATTRIBUTE);
    		String sumControlStateSubType = entity.getProperty(ENTITY_CONTROL_STATE_ATTRIBUTE);
			if (sumRiskStateSubType != null) {
				State foundState = getSavedState(sumRiskStateSubType);			
				entity.setSummarizedRiskState(foundState);
				// Removing the key once it is resolved keeps the temporary property off the
				// entity.
				entity.removeProperty(ENTITY_RISK_STATE_ATTRIBUTE);
			}
			if (sumControlStateSubType != null) {
				State foundState = getSavedState(sumControlStateSubType);			
				entity.setSummarizedControlState(foundState);
				entity.removeProperty(ENTITY_CONTROL_STATE_ATTRIBUTE);
			}
    	}
    }  
    
    
}
