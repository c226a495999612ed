/*
 * Builds a table of actions keyed by id from action metadata and registers each action's default
 * target and event bindings. It later runs the bind callback of every action whose auto-binding is
 * on. populate fills the table and rebuilds the metadata list. Each ActionImpl starts with a no-op
 * bind callback, so applyBindings does nothing useful until bind callbacks have been set on the
 * objects returned by action.
 */
package com.ibm.rave.library.action.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.library.framework.meta.ActionMeta;
import com.ibm.rave.library.i18n.MessagesRegistry;

public class ActionsManager {
	private OMap<String, ActionImpl> actionMap = new OMap<String, ActionImpl>();
    private ArrayEx<ActionMeta> _meta = new ArrayEx<ActionMeta>();
    private BindingManager bindingManager = new BindingManager();
    
    private ArrayEx<Binding> bindingsToRemove = new ArrayEx<Binding>();
    
	/**
	 * Parses each array element as a JSON object into ActionMeta, using the messages registry,
	 * then hands the whole list to the other populate.
	 */
	public void populate(JSONArray json, MessagesRegistry messages) {
        ArrayEx<ActionMeta> actionList = new ArrayEx<ActionMeta>();
        for (int i = 0; i < json.size(); ++i) {
            actionList.add(ActionMeta.parse((JSONObject) json.get(i), messages));
        }
        populate(actionList);
    }
    
    private void populateFromMeta(ActionMeta info) {
        actionMap.put(info.id(), new ActionImpl(info));
        if (info.defaultBindings() != null) {
            for (int j = 0; j < info.defaultBindings().size(); j++) {
                ActionMeta.BindingMeta b = info.defaultBindings().get(j);
                bindingManager.addBinding(info.id(), b.target(), b.event());
            }
        }
    }
    
	public void populate(ArrayEx<ActionMeta> actions) {
        for (ActionMeta action : actions) {
            populateFromMeta(action);
        }
        
        // Rebuilt from the map rather than from the argument, so it also covers actions added by
        // earlier populate calls.
        _meta = new ArrayEx<ActionMeta>();        
        for (String key : actionMap.keySet()) {
            _meta.add(actionMap.get(key).meta());
        }
	}
	
	public void configure(JSONObject json) {
		json.get("actions");
	}

    public final ArrayEx<ActionMeta> meta() {
        return _meta;
    }
    
    public ActionImpl action(String id) {
        return actionMap.get(id);
    }
    
    public void applyBindings() {
    	for(String actionKey: actionMap.keySet()) {
    		if(actionMap.get(actionKey).autoBind()) {
    			actionMap.get(actionKey).getBinding().call();
    		}
    	}
    }
}
