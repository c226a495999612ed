/*
 * Resolves a chart bundle identifier string to a RaveBundle. getBundle first maps the identifier
 * through the static Lookup table to a BundleID constant. It then switches on that constant, calls
 * the matching bundle class's static init() and hands the result to Library.bundle.extension.
 * Identifiers missing from Lookup fall back to CUSTOMER_BUNDLE and are resolved by
 * getBundleReflection, which loads a class named in ClassLookup and calls its init() by
 * reflection. getBundleIds reports the identifiers that Lookup knows, in sorted order.
 */
package com.ibm.rave.bundles.nativeImpl;

import com.ibm.rave.bundles.RaveBundle;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.library.Library;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class BundleLookup {

    /**
     * Maps a bundle identifier to a fully qualified class name for reflective loading; only
     * getBundleReflection reads it.
     */
    private static final HashMap<String, String> ClassLookup = buildClassLookup();

    /**
     * Returns a new map with no entries, so ClassLookup starts empty and nothing in this class
     * adds to it.
     */
    private static HashMap<String, String> buildClassLookup() {
        HashMap<String, String> lookup = new HashMap<String, String>();
        return lookup;
    }

    /**
     * Maps each known identifier to its BundleID; it is filled once during class initialization
     * and only read afterwards.
     */
    private static final HashMap<String, BundleID> Lookup = buildLookup();

    /**
     * One constant per bundle that the switch in getBundle creates directly, plus CUSTOMER_BUNDLE.
     * CUSTOMER_BUNDLE has no identifier in Lookup and serves as the fallback that routes to
     * reflection.
     */
    private static enum BundleID {
        AREA_BUNDLE,
        BOXPLOT_BUNDLE,
        BUBBLE_BUNDLE,
        BULLET_BUNDLE,
        CHORD_BUNDLE,
        COLUMN_BUNDLE,
        COMPOSITE_BUNDLE,
        DIAL_BUNDLE,
        HEATMAP_BUNDLE,
        LINE_BUNDLE,
        MAP_BUNDLE,
        NETWORK_BUNDLE,
        PIE_BUNDLE,
        RADAR_BUNDLE,
        TORNADO_BUNDLE,
        TREEMAP_BUNDLE,
        WATERFALL_BUNDLE,
        WORDCLOUD_BUNDLE,
        CATEGORICALPLOT_BUNDLE,
        CUSTOMER_BUNDLE,
        TILEDMAP_BUNDLE,
        TILEDMAPV2_BUNDLE,
    };

    /**
     * Registers 21 identifiers, one for every constant except CUSTOMER_BUNDLE. HashMap matches
     * keys exactly and case-sensitively, so "rave-library-tiledmapV2" reaches TILEDMAPV2_BUNDLE
     * while "rave-library-tiledmapv2" falls through to the customer path.
     */
    private static HashMap<String, BundleID> buildLookup() {
        HashMap<String, BundleID> lookup = new HashMap<String, BundleID>();
        lookup.put("rave-library-area", BundleID.AREA_BUNDLE);
        lookup.put("rave-library-boxplot", BundleID.BOXPLOT_BUNDLE);
        lookup.put("rave-library-bubble", BundleID.BUBBLE_BUNDLE);
        lookup.put("rave-library-bullet", BundleID.BULLET_BUNDLE);
        lookup.put("rave-library-chord", BundleID.CHORD_BUNDLE);
        lookup.put("rave-library-column", BundleID.COLUMN_BUNDLE);
        lookup.put("rave-library-composite", BundleID.COMPOSITE_BUNDLE);
        lookup.put("rave-library-dial", BundleID.DIAL_BUNDLE);
        lookup.put("rave-library-heatmap", BundleID.HEATMAP_BUNDLE);
        lookup.put("rave-library-line", BundleID.LINE_BUNDLE);
        lookup.put("rave-library-map", BundleID.MAP_BUNDLE);
        lookup.put("rave-library-network", BundleID.NETWORK_BUNDLE);
        lookup.put("rave-library-pie", BundleID.PIE_BUNDLE);
        lookup.put("rave-library-radar", BundleID.RADAR_BUNDLE);
        lookup.put("rave-library-treemap", BundleID.TREEMAP_BUNDLE);
        lookup.put("rave-library-tornado", BundleID.TORNADO_BUNDLE);
        lookup.put("rave-library-waterfall", BundleID.WATERFALL_BUNDLE);
        lookup.put("rave-library-wordcloud", BundleID.WORDCLOUD_BUNDLE);
        lookup.put("rave-library-tiledmap", BundleID.TILEDMAP_BUNDLE);
        lookup.put("rave-library-tiledmapV2", BundleID.TILEDMAPV2_BUNDLE);
        lookup.put("rave-library-categoricalplot", BundleID.CATEGORICALPLOT_BUNDLE);
        return lookup;
    }

    /**
     * Example: "rave-library-pie" gives PIE_BUNDLE, so PieBundle.init() is called, its result is
     * passed to Library.bundle.extension, and the returned object is cast to RaveBundle. An
     * unknown or null identifier makes HashMap.get return null.
     */
    public static RaveBundle getBundle(String bundleId) {
        BundleID id = Lookup.get(bundleId);
        if (id == null) {
            // This could be a customer bundle not in this deployment - try to find it based on its name
            id = BundleID.CUSTOMER_BUNDLE;
        }
        // The null replacement above is required, because a switch on a null enum reference throws
        // NullPointerException.
        switch (id) {
            case AREA_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.areaBundle.AreaBundle.init());
            case BOXPLOT_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.boxplotBundle.BoxplotBundle.init());
            case BUBBLE_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.bubbleBundle.BubbleBundle.init());
            case BULLET_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.bulletBundle.BulletBundle.init());
            case CHORD_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.chordBundle.ChordBundle.init());
            case COLUMN_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.columnBundle.ColumnBundle.init());
            case COMPOSITE_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.compositeBundle.CompositeBundle.init());
            case DIAL_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.dialBundle.DialBundle.init());
            case HEATMAP_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.heatmapBundle.HeatmapBundle.init());
            case LINE_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.lineBundle.LineBundle.init());
            case MAP_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.mapBundle.MapBundle.init());
            case NETWORK_BUNDLE:
               return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.networkBundle.NetworkBundle.init());
            case PIE_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.pieBundle.PieBundle.init());
            case RADAR_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.radarBundle.RadarBundle.init());
            case TORNADO_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.tornadoBundle.TornadoBundle.init());
            case TREEMAP_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.treemapBundle.TreemapBundle.init());
            case WATERFALL_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.waterfallBundle.WaterfallBundle.init());
            case WORDCLOUD_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.wordCloudBundle.WordCloudBundle.init());
            case TILEDMAP_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.tiledmapBundle.TiledmapBundle.init());
            case TILEDMAPV2_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.tiledmapV2Bundle.TiledmapV2Bundle.init());
            case CATEGORICALPLOT_BUNDLE:
                return (RaveBundle) Library.bundle.extension(com.ibm.rave.bundles.categoricalplotBundle.CategoricalplotBundle.init());
            // Only CUSTOMER_BUNDLE reaches this branch, since every other constant has its own
            // case; the original identifier string, not the enum, is passed on.
            default:
                return getBundleReflection(bundleId);
        }
    }

    /**
     * Lists the identifiers registered in Lookup; CUSTOMER_BUNDLE has no key, so bundles found by
     * reflection never appear here.
     */
    public static List<String> getBundleIds() {
        ArrayEx<String> result = new ArrayEx<String>();	
        result.addAll(Lookup.keySet());
        // The 21 keys are copied into a new ArrayEx and the result of sort() on that copy is
        // returned, so the order does not depend on HashMap iteration order.
        return result.sort();
    }

    /**
     * The named class needs a public static init() that takes no arguments and returns a String.
     * init is invoked with a null target, and its result is cast to String before it goes to
     * Library.bundle.extension.
     */
    static RaveBundle getBundleReflection(String bundleId) {
        /* Finds a bundle given its environment keyword.  */
        String className = ClassLookup.get(bundleId);
        try {
            @SuppressWarnings("PMD.AvoidImportInNativeCode") // Not an FW import - only used when class name specified
            Class<?> bundleClass = Class.forName(className);
            // Passing null as the parameter-type array asks getMethod for a public method with no
            // parameters.
            Method init = bundleClass .getMethod("init", (Class[])null);
            // A null receiver is valid only for a static method; an instance init() fails at this
            // call.
            String nameStr = (String)init .invoke(null, (Object[])null);
            return (RaveBundle)Library.bundle.extension(nameStr);
        }
        catch (Exception e) {
            // Any failure is caught as Exception, printed, and turned into a null result by the
            // return below. That includes a null class name, a class that is not found, no init(),
            // a non-String result, or an exception thrown inside init().
            e.printStackTrace();
        }
        return null;
    }

}
