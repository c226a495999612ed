package com.ibm.rave.navigation.internal;

import com.ibm.rave.core.behavior.FocusEventHandler;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.navigation.keyboard.KeyBinding;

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

    /**
     * @return the key binding, to which further keys can be added
     */
    public KeyBinding keyBinding();

    /**
     * Sets the focus event handler used for navigation.
     * @return this keyboard
     */
    public Keyboard focusEventHandler(FocusEventHandler eventHandler);
}
