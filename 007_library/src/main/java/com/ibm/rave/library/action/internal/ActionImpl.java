/*
 * Wraps one action's metadata together with its operation and its bind and unbind callbacks, and
 * forwards call and get to the operation. The setters replace null with shared no-op instances, so
 * the stored operation and callbacks are never null. Turning auto-binding off runs the unbind
 * callback at once, while the bind callback is run from outside through getBinding.
 */
package com.ibm.rave.library.action.internal;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.library.action.Action;
import com.ibm.rave.library.action.ActionOperation;
import com.ibm.rave.library.action.BundleUtils;
import com.ibm.rave.library.framework.meta.ActionMeta;

@FunctionClass("call")


public class ActionImpl extends Action {
	private final ActionMeta	_meta;
    /**
     * Starts true, so an action takes part in automatic binding until autoBind(false) is called.
     */
    private boolean _autoBind = true;
    
    private ActionOperation _actionFunction = NO_OP_FUNCTION;
    
    private BundleUtils.BindingOperation _binding = NO_OP_BINDING_FUNCTION;
    
    private BundleUtils.BindingOperation _unbinding = NO_OP_BINDING_FUNCTION;
	
	protected ActionImpl(ActionMeta meta) {
		_meta = meta;
	}
	
	protected ActionMeta meta() {
		return _meta;
	}
    
    @Override
    public Action setOperation(ActionOperation f) {
        _actionFunction = null != f ? f : NO_OP_FUNCTION;
        return this;
    }
    
    public ActionImpl setBindFn(BundleUtils.BindingOperation f) {
        _binding = null != f ? f : NO_OP_BINDING_FUNCTION;
        return this;
    }
    
    public ActionImpl setUnbindFn(BundleUtils.BindingOperation f) {
        _unbinding = null != f ? f : NO_OP_BINDING_FUNCTION;
        return this;
    }
    
    public boolean autoBind() {
        return _autoBind;
    }
    
    /**
     * Only switching to false has a side effect: it runs the unbind callback each time it is
     * called. Setting true just records the flag and leaves running the bind callback to whoever
     * reads getBinding.
     */
    @Override
    public void autoBind(boolean bind) {
        _autoBind = bind;
        if (!_autoBind) {
            _unbinding.call();
        }
    }
    
    /**
     * Shared placeholder whose call does nothing and whose get answers null for every id.
     */
    private final static ActionOperation NO_OP_FUNCTION = new ActionOperation() {
        @Override
        public void call(Object... context) {
        }
    	
    	@Override
    	public Object get(String id) {
    		return null;
    	}
    };
    
    private final static BundleUtils.BindingOperation NO_OP_BINDING_FUNCTION = new BundleUtils.BindingOperation() {
        @Override
        public void call() {
        }
    };
    
    public BundleUtils.BindingOperation getBinding() {
        return _binding;
    }
    
    public BundleUtils.BindingOperation getUnBind() {
        return _unbinding;
    }
    
    public ActionOperation getOperation() {
        return _actionFunction;
    }
    
    @Override
    public Object get(String id) {
    	return _actionFunction.get(id);
    }
    
	@Override
    public void call(Object... context) {
		_actionFunction.call(context);
	}
}
