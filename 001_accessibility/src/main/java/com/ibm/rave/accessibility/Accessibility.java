/*
 * Lazily records, per Rave context, whether the accessibility scene node extension and the
 * accessibility selector have been registered, so init performs both registrations at most once in
 * each context. The status object lives in the current context's data map under a fixed key and is
 * created on first lookup, so a second context starts unregistered and registers again.
 */
package com.ibm.rave.accessibility;

import com.ibm.rave.accessibility.internal.AccessibilityUtil;
import com.ibm.rave.accessibility.internal.AccessibleNavigationSceneNodeExtension;
import com.ibm.rave.accessibility.navigation.AccessibleNavigation;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.context.RaveContextManager;

/**
 * API for integration with platform accessibility technologies that enable users with disabilities to interact with and
 * process given information more comfortably.
 */
public final class Accessibility {

    /**
     * Same string values as the matching constants in AccessibilityConstants, which the internal
     * code reads.
     */
    public static final String ACCESSIBLE_INFO_KEY = "__accessibleInfo__";

    public static final String SHADOW_TREE_BUILDER_KEY = "__shadowTreeBuilder__";

    public static final String SELECTOR_ID = "raveAccessibility";

    private Accessibility() {
        // Empty constructor
    }

    public static final AccessibleNavigation navigation = AccessibleNavigation.INSTANCE;

    @InlineStringConstant
    private static final String EXTENSION_REGISTRATION_STATUS_KEY = "ACCESSIBILITY_EXTENSION_REGISTRATION_STATUS_KEY";

    private static class RegistrationStatus {
        boolean registered = false;
    }

    /**
     * Creates and stores a fresh status when the current context has none, so every lookup in one
     * context returns the same object.
     */
    private static RegistrationStatus getRegistrationStatus() {
        RegistrationStatus registrationStatus = (RegistrationStatus) RaveContextManager.INSTANCE.getRaveContext().getData(EXTENSION_REGISTRATION_STATUS_KEY);
        if( registrationStatus == null ) {
            registrationStatus = new RegistrationStatus();
            RaveContextManager.INSTANCE.getRaveContext().putData(EXTENSION_REGISTRATION_STATUS_KEY, registrationStatus);
        }
        return registrationStatus;
    }

    /**
        Initializes accessibility support once per Rave context.
    */
    public static void init() {
        RegistrationStatus registrationStatus = getRegistrationStatus();
        if (!registrationStatus.registered) {
            AccessibleNavigationSceneNodeExtension.register();
            AccessibilityUtil.registerSelector();
            // Set only after both registrations return, so if either throws, the next init call
            // retries both.
            registrationStatus.registered = true;
        }
    }
}
