/*
 * Value holder that ties one action id to one target and event name; the fields are set only in
 * the constructor.
 */
package com.ibm.rave.library.action.internal;

public class Binding {
	private String _action;
	private String _target;
	private String _event;
	
    public Binding(String action, String target, String event) {
        _action = action;
        _target = target;
        _event = event;
    }
        
    public String action() {
    	return _action;
    }
    
    public String target() {
    	return _target;
    }
    
    public String event() {
    	return _event;
    }
}
