/*
 * Registers the word cloud bundle with the library, once per bundle name. It installs a data
 * importer under the "wordCloud" key and registers a factory that builds one shared bundle
 * instance on first request, loading its resources and stylesheet at that point. The returned name
 * identifies the bundle to callers.
 */
package com.ibm.rave.bundles.wordCloudBundle;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;

public class WordCloudBundle extends RaveBundle {
    public static final String WORD_CLOUD_DATA_IMPORTER_KEY = "wordCloud";
    private static final String BUNDLE_NAME = "wordCloudBundle";

    private WordCloudBundle() {
    }

    public static String init() {
        if (!Library.bundle.isRegistered(BUNDLE_NAME)) {
            Library.registerDataImporter(WORD_CLOUD_DATA_IMPORTER_KEY, new WordCloudDataImporter());
            
            // The one-element array lets the anonymous factory store the instance it creates,
            // since captured locals must be effectively final. Every create call after the first
            // returns that same object.
            final WordCloudBundle[] bundle = new WordCloudBundle[1];
            ExtensionFactory<WordCloudBundle> factory = new ExtensionFactory<WordCloudBundle>() {                
                @Override
                public WordCloudBundle create() {
                    if (bundle[0] == null) {
                        bundle[0] = new WordCloudBundle();
                        bundle[0].loadResources();
                        bundle[0].loader.requireCSS("./vizlibrary-wordcloud.css");
                    }
                    return bundle[0];
                }
            };
            Library.bundle.extension(BUNDLE_NAME, factory);
        }
        return BUNDLE_NAME;
    }

    @Override
    protected String getName() {
        return BUNDLE_NAME;
    }

    protected AbstractView createView(BundleContext ctx) {
        return new WordCloudView(ctx);
    }

}
