package com.ibm.rave.openpages.model;

import com.ibm.rave.openpages.model.entity.EntityDiagram;
import com.ibm.rave.openpages.model.flow.FlowDiagram;
import com.ibm.rave.openpages.model.flow.OPProcess;
import com.ibm.rave.openpages.model.states.State;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ModelUtilties {
	
	/**
	 * For flow and entity diagrams, the process or top-most entity hierarchy is walked first, and
	 * then the diagram itself. States reached twice collapse in the Set.
	 */
	protected static void fillAllStates(Diagram diagram, Set<State> states) {
		
		//In case of root being flow diagram - fill hierarchy start from the process level 
		if(diagram instanceof FlowDiagram){
			OPProcess prcocess = ((FlowDiagram)diagram).getProcess();
			fillAllStates(prcocess,states);	
		  
		//In case of root being entity diagram - fill hierarchy the top most entity level
		}else if(diagram instanceof EntityDiagram){
			Entity entity = ((EntityDiagram)diagram).getTopMostEntity();
			fillAllStates(entity,states);	
		}
		//run the recursive method fill all states from diagram 
		fillAllStates((Element)diagram,states);
		
	}

	//Run on hierarchy and add each element state to the given set of states
	protected static void fillAllStates(Element element, Set<State> states){
		states.add(element.getState()); //add to the state list
		if(element instanceof ContainerElement){
			ContainerElement container = (ContainerElement)element;
			Map<Integer,List<Element>> collections = container.getAllCollections();
			Set<Entry<Integer,List<Element>>> entries = collections.entrySet();
			for(Iterator<Entry<Integer,List<Element>>> iterator = entries.iterator();iterator.hasNext();){
				Entry<Integer,List<Element>> mapEntry = iterator.next();
				List<Element> elements = mapEntry.getValue();
				for(Iterator<Element> iterator2= elements.iterator();iterator2.hasNext();){
					Element child = iterator2.next();
					//Skip reference children
					if(!container.isReference(child))
						fillAllStates(child,states);
				}
			}
		}
		
		// Category 5 is treated as an Entity, and the cast fails otherwise. Summarized states are
		// added only when non-null, whereas getState is added unchecked.
		if(element.getTypeCategory() == 5){
			Entity entity = ((Entity)element);
			//Add the summarized states
			State sumControlState = entity.getSummarizedControlState();
			State sumRiskState = entity.getSummarizedRiskState();
			if(sumControlState != null)
				states.add(sumControlState);
			if(sumRiskState != null)
				states.add(sumRiskState);
		}
	}
}
