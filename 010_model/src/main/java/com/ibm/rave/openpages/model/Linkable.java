/*
 * A container element that tracks the links leaving it and the links arriving at it in collections
 * 10004 and 10005, which Link's endpoint setters fill. Those collections are kept out of
 * serialization, and the links are read to test adjacency and whether any link touches the
 * element.
 */
package com.ibm.rave.openpages.model;

import java.util.Iterator;
import java.util.List;

public class Linkable extends ContainerElement{
	
	public List<Element> getSourceLinks(){
		return this.getCollection(10004);
	}
	
	public List<Element> getTargetLinks(){
		return this.getCollection(10005);
	}
	 
	public Linkable(int typeCategory, String subType) {
		super(typeCategory, subType);
	}
	
	public void addSourceLink(Link sourceLink){
		this.addElementToCollection(10004, sourceLink, true);
	}
	
	public void addTargetLink(Link targetLink){
		this.addElementToCollection(10005, targetLink, true);
	}
	public void removeSourceLink(Link link){
		this.removeElementFromCollection(10004, link);
	}
	
	public void removeTargetLink(Link link){
		this.removeElementFromCollection(10005, link);
	}
	
	// Link collections are not serialized
	@Override
	protected boolean isCollectionSerlizable(int collectionID){
		switch (collectionID) {
		case 10004:
			return false;
		case 10005:
			return false;
		default:
			break;
		}
		return super.isCollectionSerlizable(collectionID);
	}

	/**
	 * Scans only outgoing links and returns true when one has the given direction and its target
	 * is the same object as current, compared by identity. Every entry must be a Link or the cast
	 * fails.
	 */
	public boolean isConnected(Element current,int direction) {
		List<Element> sources = this.getSourceLinks();
		for(Iterator<Element> iterator = sources.iterator();iterator.hasNext();){
			Link link = (Link) iterator.next();
			if(link.getDirection() == direction){
				Linkable target = link.getTarget();
				if(target == current)
					return true;
			}
			
		}
		return false;
	}
	
	public boolean hasInOrOutLinks(){
		if(this.getSourceLinks().isEmpty() && this.getTargetLinks().isEmpty())
			return false;
		
		return true;
	}
	
	

}
