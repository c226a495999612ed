package com.ibm.rave.accessibility.navigation;

/**
 * Module that enables users to navigate through given information using keyboard-based navigation. Provides
 * {@code AccessibleKeyboard} instances.
 * 
 */
public final class AccessibleNavigation {
    
    /**
     * The single shared instance, exposed as Accessibility.navigation.
     */
    public static final AccessibleNavigation INSTANCE = new AccessibleNavigation();
    
    private AccessibleNavigation() {
        //Empty constructor
    }

    /**
     * Gets a new instance of the default {@code AccessibleKeyboard}.
     * 
     * @return A new {@code AccessibleKeyboard}
     */
    public AccessibleKeyboard keyboard() {
        // Each call builds a separate keyboard with its own key binding; only the focus listener
        // is shared.
        return new AccessibleKeyboard();
    }
}
