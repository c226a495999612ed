/*
 * Models a flow diagram that holds one OPProcess plus a collection of links with ID 10000. The
 * process is written under JSON key 10. When loading, the process is read before the superclass
 * data, so getReferencedChild, which searches the process, has a process to search. Links are then
 * reconnected from the source and target IDs saved in properties 12 and 13. After that, element
 * states are updated starting from the process. Listeners added to the diagram are also added to
 * the process.
 */
package com.ibm.rave.openpages.model.flow;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.openpages.model.Diagram;
import com.ibm.rave.openpages.model.Element;
import com.ibm.rave.openpages.model.ElementFactory;
import com.ibm.rave.openpages.model.Link;
import com.ibm.rave.openpages.model.Linkable;
import com.ibm.rave.openpages.model.events.Listener;
import com.ibm.rave.openpages.model.nativeImpl.JSONUtility;

import java.util.List;
import java.util.Set;

public class FlowDiagram extends Diagram {
    
    public static final String FLOWDIAGRAM_SUBTYPE = "FlowDiagram";
    
    private OPProcess process;

    public FlowDiagram(int typeCategory, String subType) {
        super(typeCategory, subType);
    }

    public OPProcess getProcess() {
        return process;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = super.toJSON();
        // Requires a process to be set; a null process throws here.
        JSONUtility.put(jsonObject, String.valueOf(10), process.toJSON());
        return jsonObject;
    }

    @Override
    public void populateWithJSON(JSONObject jsonObject) {
        // Read first so the process exists before super.populateWithJSON runs and can resolve
        // references against it.
        JSONObject jProcess = (JSONObject)JSONUtility.getItem(jsonObject, String.valueOf(10));
        if (jProcess != null) {
            this.process = (OPProcess)ElementFactory.elementFromJSON(jProcess);
        }
        super.populateWithJSON(jsonObject);
        // Runs after the superclass load, because it reads the link collection filled there.
        updateLinkSourceAndTarget();
        updateElementState(getProcess());
        updateStates(getProcess());
    }
    
    public void setProcess(OPProcess process) {
        OPProcess oldValue = this.process;
        this.process = process;
        fireAttibuteEvent(10, oldValue, process);
    }
    
    public List<Element> getLinks() {
        return getCollection(10000);
    }
    
    public void addLink(Link link) {
        addElementToCollection(10000, link, true);
    }
    
    /**
     * Detaches the link from both endpoints before removing it from the collection; both source
     * and target must be non-null.
     */
    public void removeLink(Link link) {
        Linkable source = link.getSource();
        Linkable target = link.getTarget();
        source.removeSourceLink(link);
        target.removeTargetLink(link);
        removeElementFromCollection(10000, link);
    }
    
    @Override
    public boolean addListener(Listener listener) {
        boolean bRetVal = super.addListener(listener);
        // The process gets the listener only when the superclass accepted it, so the process is
        // not registered for a listener the diagram rejected.
        if (bRetVal && process != null) {
            process.addListener(listener);
        }
        return bRetVal;
    }
    
    @Override
    protected boolean isReference(Element element) {
        int elementType = element.getTypeCategory();
        // Elements of type categories 1, 7 and 6 are treated as references here; other types are
        // left to the superclass.
        if (elementType == 1 ||
            elementType == 7 ||
            elementType == 6) {
            return true;
        }
        return super.isReference(element);
    }
    
    private void updateLinkSourceAndTarget() {
        List<Element> links = getLinks();
        if (links.isEmpty()) {
            return;
        }
        String sourceIDAttribStr = String.valueOf(12);
        String targetIDAttribDStr = String.valueOf(13);
        // Each link carries its endpoints as ID properties; these are looked up with childWithID,
        // set as source and target, and then removed.
        for (Element link : links) {
            Link linkObject = (Link)link;
            String srcID = linkObject.getProperty(sourceIDAttribStr);
            String trgtID = linkObject.getProperty(targetIDAttribDStr);
            Linkable src = (Linkable)childWithID(srcID);
            Linkable target = (Linkable)childWithID(trgtID);
            linkObject.setSource(src);
            linkObject.setTarget(target);
            // remove the properties that were used to save the source/target 
            linkObject.removeProperty(sourceIDAttribStr);
            linkObject.removeProperty(targetIDAttribDStr);
        }
    }

    
    
    @Override
    protected Element getReferencedChild(String id) {
        // Lookup only searches the process; an unknown ID throws a RuntimeException with no
        // message instead of returning null.
        Element element = process.childWithID(id);
        if (element == null) {
            throw new RuntimeException();
        }
        return element;
    }

    
    
    @Override
    protected void addSupportedAttributes(Set<Integer> attributeIDs) {
        super.addSupportedAttributes(attributeIDs);
        attributeIDs.add(10);
    }
    
    @Override
    public Object getAttributeValue(int attributeID) {
        switch (attributeID) {
        case 10:
            return getProcess();
        }
        return super.getAttributeValue(attributeID);
    }

}
