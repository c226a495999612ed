/*
 * Sorts the entries of a bundle manifest's manifest array by role into stylesheet paths and
 * configuration paths. Entries with a missing or empty path, or with any other role, are skipped.
 * Each configuration path gets a slot at the same index in configurationResources. That slot holds
 * the shared empty object until setConfigurationResource replaces it.
 */
package com.ibm.rave.library.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

/**
 * The Rave bundle manifest wrapper that represents a bundle based on a bundle.json file.
 */
public final class BundleManifest {
    
    @InlineStringConstant private static final String MANIFEST = "manifest";
    @InlineStringConstant private static final String PATH = "path";
    @InlineStringConstant private static final String ROLE = "role";
    @InlineStringConstant private static final String CONFIGURATION = "configuration";
    @InlineStringConstant private static final String CSS = "stylesheet";
    
    @InlineStringConstant private static final String PATH_SEPARATOR = "/";
    
    private final ArrayEx<String> configurationPaths = new ArrayEx<String>();
    private final ArrayEx<JSONObject> configurationResources = new ArrayEx<JSONObject>();
    private final ArrayEx<String> stylesheetPaths = new ArrayEx<String>();
    /**
     * One instance is shared by every manifest and every empty slot, so anything written into it
     * would appear in all of them.
     */
    private static final JSONObject EMPTY_OBJECT = new JSONObject();
    
    BundleManifest(){
        super();
    }

    /**
     * Collects the stylesheet and configuration paths listed in the manifest.
     */
    final void define( JSONObject manifest ) {
        if(manifest==null){
            return; //Nothing to define.
        }
        
        JSONArray resources = (JSONArray)manifest.get(MANIFEST); 
        if(resources!=null){
            int size = resources.size();
            for(int i=0;i<size;i++){
                JSONObject resource = (JSONObject)resources.get(i); 
                String path = ObjectConverter.asString(resource.get(PATH));
                if(path!=null && path.length()>0){
                    String role = ObjectConverter.toString(resource.get(ROLE));
                    
                    if(CSS.equals(role)){
                        stylesheetPaths.add(path);
                    }else if(CONFIGURATION.equals(role)){
                        configurationPaths.add(path);
                        // Adding the placeholder along with the path keeps both lists the same
                        // length. An index into getConfigurationPaths therefore also addresses
                        // that path's resource slot.
                        configurationResources.add(EMPTY_OBJECT);
                    }
                }
            }
        }
    }

    final ArrayEx<String> getConfigurationPaths(){
        return configurationPaths;
    }
    
    final void setConfigurationResource(int index, JSONObject resource){
        if(index>=0){
            // Negative indexes are ignored, and a null resource stores the shared empty object, so
            // a slot never holds null.
            configurationResources.set(index, (resource!=null)?resource:EMPTY_OBJECT);
        }
    }
    
    public final ArrayEx<JSONObject> getConfigurationResources(){
        return configurationResources;
    }
    
    final ArrayEx<String> getStylesheetPaths(){
        return stylesheetPaths;
    }
    
    
    
}
