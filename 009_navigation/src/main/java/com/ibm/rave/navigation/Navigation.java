package com.ibm.rave.navigation;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.core.context.RaveContextManager;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorDelegate;
import com.ibm.rave.navigation.keyboard.DefaultKeyboard;
import com.ibm.rave.navigation.keyboard.KeyBinding;
import com.ibm.rave.navigation.keys.Keys;
import com.ibm.rave.navigation.selector.NavigationSelector;

/**
 * Navigation is used to create keyboard navigation for your application. The extension library is
 * made available through the following classes: 
 * 
 * <ul>
 * <li>{@link Navigation} - API extension that adds navigation APIs to Rave</li>
 * <li>{@link com.ibm.rave.navigation.focus.FocusController} - Utility that provides methods for interacting with the navigation focus tree structure </li>
 * <li>{@link KeyBinding} - Provides key binding configurations</li>
 * </ul>
 */
public final class Navigation {

    private Navigation() {
    }

    /**
     * Returns a new instance of the {@link KeyBinding} utility.
     * @return a new instance of the {@link KeyBinding} utility
     */
    public static KeyBinding keybinding() {
        return new KeyBinding();
    }

    /**
     * Returns a new instance of the {@link DefaultKeyboard} utility.
     * @return a new instance of the {@link DefaultKeyboard} utility
     */
    public static DefaultKeyboard keyboard() {
        return new DefaultKeyboard();
    }
    
    /**
     * Holds keycode constants
     */
    public static final Keys keys = Keys.INSTANCE;
   
    
    /**
     * Same value as NavigationConstants.SELECTOR_ID.
     */
    public  static final String SELECTOR_ID = "raveNavigation" ;
    
    /**
     * Mutable holder, so the flag can live in the current Rave context and be updated in place
     * after lookup.
     */
    private static class RegistrationStatus {
        boolean registered = false;
    }
    
    
    @InlineStringConstant
    private static final String EXTENSION_REGISTRATION_STATUS_KEY = "NAVIGATION_EXTENSION_REGISTRATION_STATUS_KEY";
    
    
    /**
     * Fetches the status stored in the current Rave context, creating and storing one on first
     * access. Later calls in the same context then see the same object.
     */
    private static RegistrationStatus getRegistrationStatus() {
        RegistrationStatus registrationStatus = (RegistrationStatus)RaveContextManager.INSTANCE.getRaveContext().getData(EXTENSION_REGISTRATION_STATUS_KEY);
        if (registrationStatus == null) {
            registrationStatus = new RegistrationStatus();
            RaveContextManager.INSTANCE.getRaveContext().putData(EXTENSION_REGISTRATION_STATUS_KEY, registrationStatus);
        }
        return registrationStatus;
    }
    
    /**
     * Initialize the navigation extension.
     */
    public static void init(){        
        RegistrationStatus registrationStatus = getRegistrationStatus();        
        // Guards against registering the extension twice in one context. The flag takes the value
        // returned by Selector.extension, so a call that does not register leaves it false and the
        // next init tries again.
        if ( ! registrationStatus.registered){
            registrationStatus.registered = Selector.extension(SELECTOR_ID, new ExtensionFactory<SelectorDelegate>(){
                @Override
                public SelectorDelegate create(){
                    // Every create call yields a new NavigationSelector.
                    return new NavigationSelector();
                }
            });
        }
    }
}
