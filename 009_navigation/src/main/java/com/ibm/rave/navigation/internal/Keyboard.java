package com.ibm.rave.navigation.internal;

import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selector;

/**
 * Extends RunFunction so a keyboard can be passed wherever a RunFunction is expected, besides
 * direct bind.
 */
public interface Keyboard extends RunFunction<Object>{
    
    /**
     * internal method
     * @param selector the selection to bind keyboard navigation to
     */
    public void bind(Selector selector);
}
