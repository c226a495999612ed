/*
 * Registers a single shared map bundle with the library, loads its resources and two stylesheets
 * on first creation, and builds views that carry the configured access token. Configuration reads
 * three keys. When both the secret token and the account name are present, it fetches the
 * account's style list as JSON, adds each style as an option of the "tiledmap.style" property, and
 * then invokes the user callback. Otherwise the callback runs right away. Views created before
 * configuration receive an empty token, because createView reads the token field as it stands at
 * that moment.
 */
package com.ibm.rave.bundles.tiledmapBundle;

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

public class TiledmapBundle extends RaveBundle {
	private static final String BUNDLE_NAME = "tiledmapBundle";

    /**
     * Both stay null until a configuration supplies them, and the style fetch needs both.
     */
    private String mapboxSecretToken = null;
    private String mapboxAccoutName = null;

	private TiledmapBundle() {}
	/**
	 * When the configuration omits "Mapbox.token", this becomes null.
	 */
	private String mapboxtoken = "";

	/**
	 * Registers the bundle.
	 */
	public static String init() {
		// Later init calls skip registration and only return the name.
		if (!Library.bundle.isRegistered(BUNDLE_NAME)) {
			// The one-element array lets the anonymous factory keep one instance. The first
			// create() builds it and loads its resources and CSS, and every later call returns
			// that same object.
			final TiledmapBundle[] bundle = new TiledmapBundle[1];
			Library.bundle.extension(BUNDLE_NAME, new ExtensionFactory<TiledmapBundle>() {
				public TiledmapBundle create() {
					if (bundle[0] == null) {
						bundle[0] =  new TiledmapBundle();
						bundle[0].loadResources();
						bundle[0].loader.requireCSS("./mapbox-glv0.37.css");
						bundle[0].loader.requireCSS("./vizlibrary-tiledmap.css");

					}
					return bundle[0];
				}
			});
		}
		return BUNDLE_NAME;
	}

	protected String getName() {
		return BUNDLE_NAME;
	}
	
	protected AbstractView createView(BundleContext ctx) {
		// Copies the token into this context's properties before the view is constructed.
		ctx.properties.property("tiledmap.token").value(mapboxtoken);
		return new TiledmapView(ctx);
	}

	protected void _doConfigure(JSONObject configurations, Controller.Callback userCallback, final Bundle bundle) {
		//Retrieve map data from the configuration parameters
		if (configurations != null) {

			// A key missing from a non-null configuration sets its field to null. A non-string
			// value fails the cast.
			mapboxSecretToken = (String) configurations.get("Mapbox.secretToken");
			mapboxAccoutName = (String) configurations.get("Mapbox.accountName");
			mapboxtoken = (String) configurations.get("Mapbox.token");
		}


        if (mapboxSecretToken != null && mapboxAccoutName != null) {
            // Fetch the account's styles and offer them as options of the "style" property
            String requestURL = System.getProperty("tiledmap.stylesBaseUrl", "https://api.mapbox.com/styles/v1/") + mapboxAccoutName + "?access_token=" + mapboxSecretToken;

            // Lets the nested callback read the account name.
            final TiledmapBundle self = this;

            Rave.json.create(requestURL, new Xhr.Callback<JSONArtifact>() {
                public void callback(XhrResult error, final JSONArtifact response) {

                    // The error result is ignored, and a null response adds no options.
                    if (response != null) {

                        ArrayEx<PropertyMeta> properties = bundle.info().properties();
                        properties.forEach(new ArrayEx.ArrayValueFunction<PropertyMeta, Object>() {
                            @Override
                            public Object getValue(PropertyMeta currentValue, int index,
                                                   ArrayEx<PropertyMeta> array) {
                                // Only the "tiledmap.style" property receives options; every other property
                                // is returned untouched.
                                if (currentValue.id().equals("tiledmap.style")) {
                                    JSONArray responseArray = (JSONArray) response;

                                    // The response is treated as an array of objects with "id" and
                                    // "name".
                                    for (Object obj : responseArray) {
                                        JSONObject style = (JSONObject) obj;
                                        String styleID = ObjectConverter.toString(style.get("id"));
                                        String styleName = ObjectConverter.toString(style.get("name"));
                                        String value = "mapbox://style/" + self.mapboxAccoutName + "/" + styleID;

                                        JSONObject catalogEntry = new JSONObject();
                                        MessagesRegistry messages = new MessagesRegistry();
                                        Messages catalog;
                                        StringPropertyOption newOption;
                                        // The one-entry catalog maps the style id to its name, so
                                        // the option's label key resolves to the name in the
                                        // bundle's locale.
                                        catalogEntry.put(styleID, styleName);
                                        catalog = Messages.createFromCatalog(catalogEntry, bundle.locale());

                                        messages.add(bundle.locale(), catalog);
                                        newOption = new StringPropertyOption(value,
                                                ObjectConverter.toString(style.get("id")), messages);
                                        currentValue.options().add(newOption);

                                        // Only a name equal to exactly "Default" sets the default
                                        // value. If several styles match, the last one wins.
                                        if (styleName.equals("Default")) {
                                            currentValue.setDefaultValue(value);
                                        }
                                    }
                                }
                                return currentValue;
                            }
                        });
                    }
                    // Runs after the options are added, whether or not a response arrived.
                    if (userCallback != null) {
                        userCallback.callback();
                    }
                }
            });
        } else if (userCallback != null) {
            // Without both credentials, the callback runs synchronously.
            userCallback.callback();
        }
    }
}
