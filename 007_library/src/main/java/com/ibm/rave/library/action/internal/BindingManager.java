/*
 * Indexes bindings in a three-level map from action id to target to event name, so each action,
 * target and event triple holds at most one Binding. Adding creates the inner maps on demand,
 * removal returns what was stored, and the read methods flatten the nested maps into arrays.
 */
package com.ibm.rave.library.action.internal;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.arrays.ES6Map;

import java.util.Map;

public class BindingManager 
{
    private final ES6Map<String, ES6Map<String, ES6Map<String, Binding>>> bindingMap;
    
    public BindingManager()
    {
        bindingMap = ES6Map.create();
    }
    
    /**
     * Adding the same triple again replaces the stored Binding with a new one rather than adding a
     * second.
     */
    public void addBinding(String action, String target, String event) {
        ES6Map<String, ES6Map<String, Binding>> actionBinding = bindingMap.get(action);
        if (actionBinding == null) {
            actionBinding = ES6Map.create();
            bindingMap.set(action, actionBinding);
        }
        
        ES6Map<String, Binding> targetEvents = actionBinding.get(target);
        if (targetEvents == null) {
            targetEvents = ES6Map.create();
            actionBinding.set(target, targetEvents);
        }

        targetEvents.set(event, new Binding(action, target, event));
    }
    
    /**
     * Returns null when any level is absent. Emptied inner maps are left in place, so
     * getBindingsForAction simply yields nothing for them.
     */
    public Binding removeBinding(String action, String target, String event) {
        Binding existingBinding = null;
        ES6Map<String, ES6Map<String, Binding>> actionBinding = bindingMap.get(action);
        if (actionBinding != null) {
            ES6Map<String, Binding> targetEvents = actionBinding.get(target);
            if (targetEvents != null) {
                existingBinding = targetEvents.get(event);
                targetEvents.remove(event);
            }
        }
        return existingBinding;
    }
    
    public ArrayEx<Binding> getBindings() {
        ArrayEx<Binding> bindings = new ArrayEx<Binding>();
        for (String action : bindingMap.keys()) {
            bindings = bindings.concat(getBindingsForAction(action));
        }
        return bindings;
    }
    
    /**
     * An action with no entry yields an empty array, not null.
     */
    public ArrayEx<Binding> getBindingsForAction(String action) {
        ArrayEx<Binding> bindings = new ArrayEx<Binding>();
        
        ES6Map<String, ES6Map<String, Binding>> targets = bindingMap.get(action);
        if (targets != null) {
            for (Map.Entry<String, ES6Map<String, Binding>> target : targets.entries()) {
                for (Map.Entry<String, Binding> event : target.getValue().entries()) {
                    bindings.add(event.getValue());
                }
            }
        }
        return bindings;
    }
}
