/*
 * String keys for the navigation selector and the per-node navigation index.
 */
package com.ibm.rave.navigation;

public interface NavigationConstants {
    
    public  static final String SELECTOR_ID = "raveNavigation" ;
    
    public static final String NAVIGATION_INDEX_KEY = "__raveNavigationIndex__";

}
