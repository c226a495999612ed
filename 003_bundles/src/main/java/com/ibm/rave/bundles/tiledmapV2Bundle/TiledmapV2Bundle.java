/*
 * Registers a tiled map bundle whose single instance loads its resources and two stylesheets when
 * first created, and whose views receive the configured public map token. Configuration must run
 * before views are created for the token to reach them. _doConfigure stores the token, account
 * name and secret token in instance fields, and createView copies the token into the view's
 * tiledmap.token property. When both the account name and the secret token are present,
 * _doConfigure fetches the account's style list asynchronously, adds one option per style to the
 * tiledmap.style property and then calls the user callback.
 */
package com.ibm.rave.bundles.tiledmapV2Bundle;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.nativeImpl.xhr.Xhr;
import com.ibm.rave.core.nativeImpl.xhr.XhrResult;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.Bundle;
import com.ibm.rave.library.framework.Controller;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.meta.PropertyMeta;
import com.ibm.rave.library.i18n.Messages;
import com.ibm.rave.library.i18n.MessagesRegistry;
import com.ibm.rave.library.property.StringPropertyOption;

public class TiledmapV2Bundle extends RaveBundle {

	private static final String BUNDLE_NAME = "tiledmapV2Bundle";
	private String mapboxSecretToken = null;
	private String mapboxAccoutName = null;
	/**
	 * Starts empty, so a view created before configuration gets an empty token; configuring
	 * without a Mapbox.token key sets it to null.
	 */
	private String mapboxtoken = ""; 
	private TiledmapV2Bundle() {
		
	}
	
	 public static String init(){
		
		if (!Library.bundle.isRegistered(BUNDLE_NAME)){
			 // The one-element array lets the anonymous factory store the instance it creates, so
			 // every later create call returns that same instance.
			 final TiledmapV2Bundle[] bundle = new TiledmapV2Bundle[1];
			 Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<TiledmapV2Bundle>() {
				 
				   @Override public TiledmapV2Bundle create() {
				     if (bundle[0] == null) {
				       bundle[0] = new TiledmapV2Bundle();
				       bundle[0].loadResources();
				       
				       bundle[0].loader.requireCSS("./mapbox-gl.css");
				       bundle[0].loader.requireCSS("./vizlibrary-tiledmap.css");
				     }
				     return bundle[0];
				  }
			 });
		}
		return BUNDLE_NAME;
	 }
	
	
	
	@Override protected String getName() {
		return BUNDLE_NAME;
	}
	
	
	protected AbstractView createView(BundleContext ctx) {
		// The token is written into the context's properties before the view is constructed from
		// that context.
		ctx.properties.property("tiledmap.token").value(mapboxtoken);
 		return new TiledmapV2View(ctx); 
	}
	
	protected void _doConfigure(JSONObject configurations, final Controller.Callback userCallback, final Bundle bundle) {
	    // A null configuration leaves the values from any earlier call in place.
	    if(configurations != null){
	        mapboxSecretToken = (String) configurations.get("Mapbox.secretToken");
	        mapboxAccoutName = (String) configurations.get("Mapbox.accountName");
	        mapboxtoken = (String) configurations.get("Mapbox.token");
	    }
	    
	    if(mapboxSecretToken != null && mapboxAccoutName != null){
            // The base URL can be overridden with the tiledmap.stylesBaseUrl system property; with
            // account abc the request is the base, then abc?access_token= and the secret token.
            String requestURL = System.getProperty("tiledmap.stylesBaseUrl", "https://api.mapbox.com/styles/v1/") + mapboxAccoutName + "?access_token=" 
                + mapboxSecretToken;
            
            final TiledmapV2Bundle self = this;
            Rave.json.create(requestURL, new Xhr.Callback<JSONArtifact>() {

                @Override
                public void callback(XhrResult error, JSONArtifact response) {
                    // A null response skips option building but still reaches the user callback
                    // below; the error argument is not inspected.
                    if(response != null){
                        ArrayEx<PropertyMeta> properties = 
                            bundle.info().properties();
                        properties.forEach(new ArrayEx.ArrayValueFunction<PropertyMeta, Object>(){

                            @Override
                            public Object getValue(PropertyMeta currentValue ,int index, ArrayEx<PropertyMeta> array){
                                // Only the "tiledmap.style" property gets options. The response must be a
                                // JSON array of objects that each carry "id" and "name".
                                if(currentValue.id().equals("tiledmap.style")){
                                    JSONArray responseArray = (JSONArray) response;
                                    for(Object obj : responseArray){
                                        JSONObject style = (JSONObject) obj;
                                        String styleID = ObjectConverter.toString(style.get("id"));
                                        String styleName = ObjectConverter.toString(style.get("name"));
                                        String value = "mapbox://style/" + self.mapboxAccoutName + "/" + styleID; 
                                        JSONObject catalogEntry = new JSONObject();
                                        // Each style gets its own registry holding a one-entry
                                        // catalog that maps the style id to its name in the bundle
                                        // locale, so the option's id-keyed label shows the style
                                        // name.
                                        MessagesRegistry messages = new MessagesRegistry();
                                        Messages catalog = null;
                                        StringPropertyOption newOption = null;
                                        catalogEntry.put(styleID, styleName);
                                        
                                        catalog = Messages.createFromCatalog(catalogEntry, bundle.locale());
                                        messages.add(bundle.locale(), catalog);
                                        
                                        newOption = new StringPropertyOption(value, ObjectConverter.toString(style.get("id")), messages);
                                        currentValue.options().add(newOption);
                                        // The match is case-sensitive; if several styles are named
                                        // Default, the last one becomes the default value.
                                        if(styleName.equals("Default")){
                                            currentValue.setDefaultValue(value);
                                        }
                                    }
                                }
                                return currentValue;
                            }});
                    }
                    // Runs after all options are added, or straight away when the response is
                    // null.
                    if(userCallback != null){
                        userCallback.callback();
                    }
                }
            });
	    }else if(userCallback != null){
	        // Without both the account name and the secret token, no request is made and the
	        // callback runs at once.
	        userCallback.callback();
	    }
	}
	
	
}
