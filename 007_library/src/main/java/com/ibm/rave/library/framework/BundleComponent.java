package com.ibm.rave.library.framework;

/**
 * Handed to ComponentCallback. type() is how a callback tells component kinds apart.
 */
public interface BundleComponent {

    /**
     * return type of this component
     */
    public abstract String type();

}
