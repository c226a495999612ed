/*
 * Base class for chart bundles: the constructor initializes the text, layout, legend, position,
 * axis and symbol extensions and builds a resource loader rooted under the bundle's name.
 * loadResources, which a subclass calls after construction, installs the English message catalog
 * for the default locale, passes each entry of the configuration array to initialize, and requires
 * the shared library stylesheet.
 */
package com.ibm.rave.bundles;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.bundles.internal.nativeImpl.RaveBundleResourceLoader;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.ext.axis.RaveAxis;
import com.ibm.rave.ext.layout.RaveLayout;
import com.ibm.rave.ext.legend.RaveLegend;
import com.ibm.rave.ext.position.RavePosition;
import com.ibm.rave.ext.symbol.RaveSymbol;
import com.ibm.rave.ext.text.TextExtensions;
import com.ibm.rave.library.framework.Bundle;
import com.ibm.rave.library.internal.nativeImpl.RaveLibraryResourceLoader;

public abstract class RaveBundle extends Bundle {
    
    @InlineStringConstant
    private static final String CONFIGURATION_FILE = "./configuration/configuration.json";

    protected final RaveBundleResourceLoader loader;
    
    protected RaveBundle() {
        super();
        TextExtensions.init();
        RaveLayout.init();
        RaveLegend.init();
        RavePosition.init();
        RaveAxis.init();
        RaveSymbol.init();
        
        // getName() is called from this constructor before any subclass constructor body has run,
        // so an override must not depend on subclass instance fields.
        loader = new RaveBundleResourceLoader("/com/ibm/rave/bundles/" + getName());
    }
    
    protected void loadResources() {
        JSONObject messageCatalog = (JSONObject) loader.requireJSON("./i18n/messages_en.json");
        setMessageCatalog(DEFAULT_LOCALE, messageCatalog);

        JSONArray configurations = (JSONArray) loader.requireJSON(CONFIGURATION_FILE);
        // A null configuration result skips initialization instead of failing.
        if (configurations != null) {
            for (Object obj : configurations) {
                initialize((JSONObject)obj);
            }
        }
        
        RaveLibraryResourceLoader libraryLoader = new RaveLibraryResourceLoader("/resources/");
        libraryLoader.requireCSS("./vizlibrary.css");
    }
    
}
