/*
 * Base for ADD and DELETE events. It adds the ID of the affected collection and the position of
 * the element in it. The collection ID is set only from this package, while setIndex is public.
 */
package com.ibm.rave.openpages.model.events;

import com.ibm.rave.openpages.model.Element;

public class CollectionEvent extends Event {
	
	private int collectionID;
    /**
     * Stays 0 unless setIndex is called.
     */
    private int index = 0;
	
	public CollectionEvent(Element target) {
		super(target);
	}

	
    /**
     * The position of the element in the collection.
     */
    public void setIndex(int index) {
        this.index = index;
    }


	public int getTargetCollectionID() {
		return collectionID;
	}

	protected void setTargetCollectionID(int targetCollectionID) {
		this.collectionID = targetCollectionID;
	}

    public int getIndex() {
        return index;
    }
}
