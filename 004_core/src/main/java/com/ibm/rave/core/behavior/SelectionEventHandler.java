package com.ibm.rave.core.behavior;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.event.SelectionEvent;
import com.ibm.rave.core.scene.SceneNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection event handler provides a convenient method to fire the selected and unselected events on specific nodes
 *
 * The selection event handler also keeps track of the currently selected nodes.
 */
public final class SelectionEventHandler {

    @InlineStringConstant
    public static final String SELECTED_EVENT_TYPE = "raveselected";

    @InlineStringConstant
    public static final String UNSELECTED_EVENT_TYPE = "raveunselected";

    /**
     * Pairs an event with its target so the selection list can be fully updated before any event
     * is dispatched.
     */
    private static final class EventContainer {
        final SelectionEvent event;
        final SceneNode target;

        EventContainer(SelectionEvent event, SceneNode target) {
            this.event = event;
            this.target = target;
        }
    };

    private ArrayEx<SceneNode> selectedNodes = new ArrayEx<>();

    /**
     * List of nodes are selected. It only contains nodes that were explicitly selected. Does not take into account unscoped selection
     * Use lastSelected() for the last node selected
     */ 
    public ArrayEx<SceneNode> selected() {
        // Returns the live list, not a copy; after fireUnselectAll the field holds a new list and
        // earlier references keep the old nodes.
        return selectedNodes;
    }

    /**
     * Append node to selectedNodes
     */
    public void selected(SceneNode node) {
        // No duplicate check; selecting a node twice lists it twice.
        selectedNodes.add(node);
    }
    
    /**
     * Append nodes to the list of nodes that are currently selected.
     * Use lastSelected() for the last node selected
     */
    public void selected(List<SceneNode> nodes) {
        for (SceneNode node : nodes) {
            selectedNodes.add(node);
        }
    }
	
    /**
     * Returns the scene node that was last selected
     */
    public SceneNode lastSelected() {
        // Null when nothing is selected.
        return selectedNodes.size() > 0 ? selectedNodes.get(selectedNodes.size()-1) : null;
    }
    
	public boolean isSelected(SceneNode node) {
		return selectedNodes.indexOf(node) != -1;
	}
	
	/**
	 * Fires a selected event on the provided node.
	 * If other nodes are already selected, then an unselected is fired first on them.
	 *
	 * @param node the node to select
	 */
	public void fireSelected(SceneNode node) {
	    fireSelected(node, true);
	}

    /**
     * Fires a selected event on the provided node.
     * If other nodes are already selected, then an unselected is fired first on them.
     * 
     * If "unselectPrevious" is set to false, then previous nodes will not be unselected, and
     * the node is moved to the end of the selection collection
     *
     * @param node the node to select
     */
    public void fireSelected(SceneNode node, boolean unselectPrevious) {
		
        List<EventContainer> events = new ArrayList<>();
        int idx = -1;
		
        if (unselectPrevious) {
        	SceneNode selectednode;
            // Drains the list; the node being selected gets no unselected event, and idx 0 only
            // marks that it was already selected.
            while(selectedNodes.size() > 0 && (selectednode = selectedNodes.shift()) != null) {
                if (selectednode == node) {
                    idx = 0;
                    continue;
                }

                events.add(createEventContainer(UNSELECTED_EVENT_TYPE, selectednode, false, true));
            }
        } else {
            // An already selected node is removed here and re-added at the end, so it becomes
            // lastSelected.
            idx = selectedNodes.indexOf(node);
            if (idx >= 0) {
                selectedNodes.remove(idx);
            }
        }

        selectedNodes.add(node);
        // previouslySelected is true when the node was in the list before this call.
        events.add(createEventContainer(SELECTED_EVENT_TYPE, node, true, idx >= 0));

        // Dispatch happens after the list is final, so every listener sees the same resulting
        // selection.
        fireEvents(events);
    }
	
    /**
     * Fires unselected event on all currently selected nodes
     */ 
    public void fireUnselectAll() {
        List<EventContainer> events = new ArrayList<>();
        for(int i=0, l=selectedNodes.size(); i < l; ++i) {
            events.add(createEventContainer(UNSELECTED_EVENT_TYPE, selectedNodes.get(i), false, true));
        }

        selectedNodes = new ArrayEx<>();
        fireEvents(events);
    }

	/**
	 * Fires a selected event on the provided nodes.
	 * If other nodes are already selected, then an unselected is fired first on them.
	 * 
	 * @param nodes Array of selected notes
	 */	
    public void fireSelected(List<SceneNode> nodes) {
        fireSelected(nodes, true);
    }	
	
	public void fireSelected(List<SceneNode> nodes, boolean unselectPrevious) {
		
		ArrayEx<EventContainer> events = new ArrayEx<>();
		
		if (unselectPrevious) {
			List<EventContainer> selectedEvents = new ArrayList<>();
			for(int i=0; i < nodes.size(); ++i) {
			    SceneNode node = nodes.get(i);
			    selectedEvents.add(createEventContainer(SELECTED_EVENT_TYPE, node, true,
								    selectedNodes.indexOf(node) >= 0));
			}

            for(int i=0; i < selectedNodes.size(); ++i) {
                SceneNode selectednode = selectedNodes.get(i);
                if (nodes.indexOf(selectednode) < 0) {
                    selectedNodes.remove(i--);
                    events.add(createEventContainer(UNSELECTED_EVENT_TYPE, selectednode, false, true));
                }
            }

            selectedNodes = new ArrayEx<SceneNode>();
            selectedNodes.addAll(nodes);
            events.addAll(selectedEvents);
			
		} else {
			// Each event records whether its node was selected before; the node is then removed so
			// the addAll below puts the given nodes at the end in their given order.
			for(int i=0; i < nodes.size(); ++i) {
			    SceneNode node = nodes.get(i);
			    int idx = selectedNodes.indexOf(node);
			    events.add(createEventContainer(SELECTED_EVENT_TYPE, node, true, idx >= 0));
			    if (idx >= 0) {
			        selectedNodes.remove(idx);
			    }
			}

			selectedNodes.addAll(nodes);
		}

		fireEvents(events);
	}
	
	/**
	 * Fires an unselected event on the provided node.
	 * If the node is currently not selected, then nothing happens.
	 * It is is selected, it is unselected ,and the {@link UNSELECTED_EVENT_TYPE} event gets fired.
	 *
	 * @param node node to be unselected
	 * @see {@link fireSelected}
	 */	
	public void fireUnselected(SceneNode node) {
		
        // Unlike the list methods, this event is dispatched directly and its selection field is
        // not filled in.
        int idx = selectedNodes.indexOf(node);
		if (idx >= 0) {
			selectedNodes.remove(idx);
            node.dispatchEvent(createEvent(UNSELECTED_EVENT_TYPE, false, true));
		}
	}

	/**
	 * Fires an unselected event on the provided nodes.
	 * If the node is currently not selected, then nothing happens.
	 * If it is is selected, it is unselected ,and the UNSELECTED_EVENT_TYPE event gets fired.
	 * 
	 * @param nodes node to be unselected
	 * @see fireSelected
	 */	
	public void fireUnselected(List<SceneNode> nodes) {
		List<EventContainer> events = new ArrayList<EventContainer>();
		// i-- after remove revisits the index the next entry shifted into; break stops at the
		// first match in nodes.
		for(int i=0; i < selectedNodes.size(); ++i) {
			for(int j=0; j < nodes.size(); ++j) {
				SceneNode selectednode = selectedNodes.get(i);
				if (nodes.get(j) == selectednode) {
					selectedNodes.remove(i--);
                    events.add(
                        createEventContainer(UNSELECTED_EVENT_TYPE, selectednode, false, true));
					break;
				}
			}
		}				
		fireEvents(events);
	}
	
	private void fireEvents(List<EventContainer> events) {
		// One slice result is shared as the selection of every event in the batch.
		ArrayEx<SceneNode> clone = selectedNodes.slice();
		for(EventContainer e : events) {
			e.event.selection = clone;
			e.target.dispatchEvent(e.event);
		}	
	}
		
	private static final SelectionEvent createEvent(String type, boolean selected, boolean previouslySelected) {
		SelectionEvent event = new SelectionEvent(type, true, false);
		event.selected = selected;
		event.previouslySelected = previouslySelected;
		return event;
	}
	
	private static final EventContainer createEventContainer(String type, SceneNode target, boolean selected, boolean previouslySelected) {
		return new EventContainer(createEvent(type, selected, previouslySelected), target);
	}
	
}
