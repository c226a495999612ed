package com.ibm.rave.ext.position;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.context.RaveContextManager;
import com.ibm.rave.ext.position.drop.DropOverlap;
import com.ibm.rave.ext.position.place.LabelPositioning;

/**
 * Positioning extension for RAVE.
 */
public final class RavePosition {
    
    @InlineStringConstant
    private static final String POSITION_EXT = "position"; // extension id
    
    private static final RavePosition INSTANCE = new RavePosition();
    
    @InlineStringConstant
    private static final String EXTENSION_REGISTRATION_STATUS_KEY = "RAVEPOSITION_EXTENSION_REGISTRATION_STATUS_KEY";
    
    /**
     * Constructor for rave-position-ext.
     */
    private RavePosition(){}
    
    /**
     * Places labels.
     * 
     * @return the positioning object
     */
    public LabelPositioning place(){
        // A new object on each call, so settings and state are never shared between callers.
        return new LabelPositioning();
    }
    
    /**
     * Drops overlapping labels.
     * 
     * @return the overlapping object
     */
    public DropOverlap drop(){
        return new DropOverlap();
    }

    /**
     * Get the position registration status from the rave context.
     * 
     * @return the registration status
     */
    private static RegistrationStatus getRegistrationStatus(){
        
        // Status lives in the current rave context, so each context registers the extension once.
        // Anything stored under this key must be a RegistrationStatus or the cast fails.
        RegistrationStatus registrationStatus = (RegistrationStatus) RaveContextManager.INSTANCE.getRaveContext().getData(EXTENSION_REGISTRATION_STATUS_KEY);
        
        if(registrationStatus == null){
            registrationStatus = new RegistrationStatus();
            RaveContextManager.INSTANCE.getRaveContext().putData(EXTENSION_REGISTRATION_STATUS_KEY, registrationStatus);
        }
        
        return registrationStatus;
    }
    
    /**
     * Holder for the registration status.
     */
    private static class RegistrationStatus {
        
        boolean registered = false;
    }
    
    /**
     * Registers this extension with Rave.
     * 
     * @return boolean value specifying if this extension is registered with Rave
     */
    public static boolean init(){
        
        RegistrationStatus registrationStatus = getRegistrationStatus();
        
        if(!registrationStatus.registered){
            // If registration returns false the flag stays false, and the next init() call tries
            // again.
            registrationStatus.registered =  Rave.capabilities.extension(POSITION_EXT, new ExtensionFactory<RavePosition>() {

                @Override
                public RavePosition create() {
                    // Every context gets this same instance. Per-use state lives in the objects
                    // that place() and drop() return.
                    return INSTANCE;
                }
            });
        }
        
        return registrationStatus.registered;
    }
}
