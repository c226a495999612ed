/*
 * Builds model elements in two ways. The create methods construct each kind with a fixed type
 * category and subtype string, then set its label and description, or its link or notation fields.
 * elementFromJSON reads the category from key "5", constructs the matching class the same way,
 * then calls populateWithJSON on it to load the rest. State entries resolve to shared
 * PredefinedStates instances when their subtype is known.
 */
package com.ibm.rave.openpages.model;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.openpages.model.entity.EntityDiagram;
import com.ibm.rave.openpages.model.flow.Decision;
import com.ibm.rave.openpages.model.flow.FlowDiagram;
import com.ibm.rave.openpages.model.flow.Input;
import com.ibm.rave.openpages.model.flow.OPProcess;
import com.ibm.rave.openpages.model.flow.Output;
import com.ibm.rave.openpages.model.flow.SubProcess;
import com.ibm.rave.openpages.model.nativeImpl.JSONUtility;
import com.ibm.rave.openpages.model.states.PredefinedStates;
import com.ibm.rave.openpages.model.states.State;

import java.io.IOException;

public class ElementFactory {
	
	
	/**
	 * Each create method uses the same subtype string as the matching elementFromJSON case, so
	 * built and reloaded elements report the same getType. Change both together.
	 */
	public static OPProcess createProcess(String text, String description){
		OPProcess element = new OPProcess(ElementTypes.PROCESS, "OPProcess");
		element.setLabel(text);
		element.setDescription(description);
		return element;
	}
	
	public static SubProcess createSubProcess(String text, String description){
		SubProcess element = new SubProcess(ElementTypes.SUB_PROCESS, "SubProcess");
		element.setLabel(text);
		element.setDescription(description);
		return element;
	}
	
	public static Input createInput(String text, String description){
		Input element = new Input(ElementTypes.INPUT, "INPUT");
		element.setLabel(text);
		element.setDescription(description);
		return element;
	}
	
	public static Output createOutput(String text, String description){
		Output element = new Output(ElementTypes.OUTPUT, "Output");
		element.setLabel(text);
		element.setDescription(description);
		return element;
	}
	
	public static FlowDiagram createFlowDiagram(String text, String description){
		FlowDiagram element = new FlowDiagram(ElementTypes.FLOW_DIAGRAM, "FlowDiagram");
		element.setLabel(text);
		element.setDescription(description);
		return element;
	}
	
	public static EntityDiagram createEntityDiagram(String text, String description){
		EntityDiagram element = new EntityDiagram(ElementTypes.ENTITY_DIAGRAM, "EntityDiagram");
		element.setLabel(text);
		element.setDescription(description);
		return element;
	}
	
	public static Decision createDecision(String text, String description){
		Decision element = new Decision(ElementTypes.DECISION, "Decision");
		element.setLabel(text);
		element.setDescription(description);
		return element;
	}
	
	public static Control createControl(String text, String description){
		Control element = new Control(ElementTypes.CONTROL, "Control");
		element.setLabel(text);
		element.setDescription(description);
		return element;
	}
	public static Risk createRisk(String text, String description){
		Risk element = new Risk(ElementTypes.RISK, "Risk");
		element.setLabel(text);
		element.setDescription(description);
		return element;
	}
	public static Entity createEntity(String text, String description){
		Entity element = new Entity(ElementTypes.ENTITY, "Entity");
		element.setLabel(text);
		element.setDescription(description);
		return element;
	}

	public static Link createLink(Linkable source,	Linkable target, int direction) {
		Link link = new Link(ElementTypes.LINK, "Link");
		link.setSource(source);
		link.setTarget(target);
		link.setDirection(direction);
		return link;
	}

	public static Notation createNotation(Element dArgument, int cx, int cy) {
		Notation notation = new Notation(ElementTypes.NOTATION, "Notation");
		notation.setXPosition(cx);
		notation.setYPosition(cy);
		notation.setElement(dArgument);
		return notation;
	}

	/**
	 * Unlike elementFromJSON, this always makes a new State, even for a predefined subtype. A null
	 * label leaves the label unset.
	 */
	public static State createState(String state, String label) {
		State notation = new State(ElementTypes.STATE, state);
		if(label != null){
			notation.setLabel(label);
		}
		return notation;
	}
	
	/**
	 * Key "5" must hold a Number, or the lookup throws. The subtype in "19" is read only for
	 * states; every other kind gets its fixed subtype.
	 */
	public static Element elementFromJSON(JSONObject item){
		Element element = null;
		int category = ((Number)JSONUtility.getItem(item, "5")).intValue();
		switch(category){
			case ElementTypes.PROCESS:{
				element = new OPProcess(ElementTypes.PROCESS, "OPProcess");
				break;
			}
			case ElementTypes.FLOW_DIAGRAM:{
				element = new FlowDiagram(ElementTypes.FLOW_DIAGRAM, "FlowDiagram");
				break;
			}
			case ElementTypes.ENTITY_DIAGRAM:{
				element = new EntityDiagram(ElementTypes.ENTITY_DIAGRAM, "EntityDiagram");
				break;
			}
			case ElementTypes.DECISION:{
				element = new Decision(ElementTypes.DECISION, "Decision");
				break;
			}
			case ElementTypes.INPUT:{
				element = new Input(ElementTypes.INPUT, "INPUT");
				break;
			}
			case ElementTypes.OUTPUT:{
				element = new Output(ElementTypes.OUTPUT,  "Output");
				break;
			}
			case ElementTypes.SUB_PROCESS:{
				element = new SubProcess(ElementTypes.SUB_PROCESS, "SubProcess");
				break;
			}
			case ElementTypes.CONTROL:{
				element = new Control(ElementTypes.CONTROL, "Control");
				break;
			}
			case ElementTypes.RISK:{
				element = new Risk(ElementTypes.RISK, "Risk");
				break;
			}
			case ElementTypes.ENTITY:{
				element = new Entity(ElementTypes.ENTITY, "Entity");
				break;
			}
			case ElementTypes.LINK:{
				element = new Link(ElementTypes.LINK, "Link");
				break;
			}
			case ElementTypes.NOTATION:{
				element = new Notation(ElementTypes.NOTATION, "Notation");
				break;
			}
			case ElementTypes.STATE:{
				// Key "19" must be present for states, because the later comparisons call equals
				// on it.
				String subType = (String)JSONUtility.getItem(item, "19");
				if(ElementTypes.STATE_DELETED.equals(subType)){
					// Known subtypes return shared singletons. The populateWithJSON call below
					// then writes the loaded properties and id into that shared instance, which
					// every holder sees.
					element = PredefinedStates.DELETED;
				}else if(subType.equals(ElementTypes.STATE_VERY_HIGH)){
					element = PredefinedStates.VERY_HIGH;
				}else if(subType.equals(ElementTypes.STATE_HIGH)){
					element = PredefinedStates.HIGH;
				}else if(subType.equals(ElementTypes.STATE_LOW)){
					element = PredefinedStates.LOW;
				}else if(subType.equals(ElementTypes.STATE_MEDIUM)){
					element = PredefinedStates.MEDIUM;	
				}else if(subType.equals(ElementTypes.STATE_VERY_LOW)){
					element = PredefinedStates.VERY_LOW;
				}else if(subType.equals(ElementTypes.STATE_INACCESSIBLE)){
					element = PredefinedStates.INACCESSIBLE;
				}else if(subType.equals(ElementTypes.STATE_NO_STATE)){
					element = PredefinedStates.NO_STATE;
				}else if(subType.equals(ElementTypes.STATE_INEFFECTIVE)){
					element = PredefinedStates.INEFFECTIVE;
				}else if(subType.equals(ElementTypes.STATE_EFFECTIVE)){
					element = PredefinedStates.EFFECTIVE;
				}else if(subType.equals(ElementTypes.STATE_UNDETERMINED)){
					element = PredefinedStates.UNDETERMINED;
				}else if(subType.equals(ElementTypes.STATE_NEW)){
					element = PredefinedStates.NEW;
				}
				else{
					// Any other subtype gets a new State. This includes STATE_UNKNOWN, which the
					// chain does not test.
					element = new State(ElementTypes.STATE, subType);
				}
				break;
			}
		}
		// Categories outside the switch return null without populating.
		if(element != null){
			element.populateWithJSON(item);
		}
		return element;
	}
	
	public static Element elementFromJSONString(String string) throws IOException{
		// Parse failures in JSONObject.parse surface as the declared IOException.
		return elementFromJSON(JSONObject.parse(string));
	}
}
