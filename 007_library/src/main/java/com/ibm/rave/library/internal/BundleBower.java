/*
 * Reads the dependencies, version and build from a bower definition, then turns each dependency
 * name into a script path under a library location. define must run first; until then, or when
 * there are no dependencies, getDependenciesPaths returns an empty map. Names already present in
 * the loaded-prereqs map are skipped, and so are rave and rave-library.
 */
package com.ibm.rave.library.internal;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

/**
 * The Rave bundle bower wrapper that identifies the dependencies and version of a bundle based on a module's bower.json file.
 */
public class BundleBower {

    private JSONObject dependencies;
    private String version;
    private String build;

    @InlineStringConstant private static final String DEPENDENCIES = "dependencies";
    @InlineStringConstant private static final String VERSION = "version";
    @InlineStringConstant private static final String BUILD = "build";
    
    @InlineStringConstant private static final String PATH_SEPARATOR = "/";
    @InlineStringConstant private static final String JS_EXT = ".js";
    @InlineStringConstant private static final String JS_EXT_MIN = ".min.js"; 
    
    private final ArrayEx<String> dependencyExceptions = new ArrayEx<String>();
   
    public BundleBower() {
        super();
        dependencyExceptions.add("rave");
        dependencyExceptions.add("rave-library");
    }

    /**
     * Reads the dependencies, version and build from the bower definition.
     */
    final void define( JSONObject bower ) {
        // A null definition leaves all three fields as they were.
        if(bower==null){
            return; //Nothing to define.
        }
        
        // The cast expects a JSON object here; later only its keys, the dependency names, are
        // read.
        dependencies = (JSONObject)bower.get(DEPENDENCIES); 
        version = ObjectConverter.toString(bower.get(VERSION));
        build = ObjectConverter.toString(bower.get(BUILD));        
    }
    
    public String getVersion(){
        return version;
    }
    
    public String getBuild() {
        return build;
    }
    
    final OMap<String,String> getDependenciesPaths(boolean minified, String libLocation, OMap<String,String> loadedPrereqs) {
        OMap<String,String> paths = new OMap<String, String>();
        if (dependencies != null) {
            Object[] entries = dependencies.keySet().toArray();
            for ( int i = 0; i < entries.length; i++ ) {
                String name = ObjectConverter.toString(entries[i]);

                if (canAddDependency(name, loadedPrereqs)) {
                    // For libLocation "lib" and name "d3", the path is "lib/d3.min.js" when
                    // minified is true and "lib/d3.js" when it is false.
                    String uri = libLocation.concat(PATH_SEPARATOR + name);
                    paths.put(name, uri.concat((minified)?JS_EXT_MIN:JS_EXT));
                }
            }
        }
        
        return paths;
    }
    
    private boolean canAddDependency(String name, OMap<String,String> loadedPrereqs) {
        if (!loadedPrereqs.containsKey(name) && !dependencyExceptions.contains(name)) {
            //The prereq is not already loaded, nor is it one of the path exceptions.
            return true;
        }
        return false;
    }
}
