package com.ibm.rave.library.palette;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.nativeImpl.arrays.ES6Map;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlot;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.internal.OrdinalCoordinateScaleDatum;
import com.ibm.rave.library.framework.internal.ScaleManager;

import java.util.List;

/**
 * Palette is used to theme visualizations using colors, labels, images, etc.
 *
 * The foundation of a Palette is a domain and a function used to access the data key that is used for detecting changes in the domain. For example, creating a Palette where the domain is
 * product category and a key function that accesses the category string would provide the ability to map a specific color to each category of product in the data model.
 *
 * As the Palette is based on a particular domain, changes to the data model may invalidate the support for a particular domain in which case the Palette should still be created, but it will be
 * in an invalid state.
 */
public abstract class Palette implements ValueFunction<SceneNode, Object> {

    @InlineStringConstant private static final String DATATYPE_NUMERIC = "numeric";
    @InlineStringConstant private static final String DATATYPE_STRING = "string";

    private final String _id;
    private final String _label;
    private final String _description;
    private final String _icon;

    /**
     * The color to use for null values
     */
    protected String nullColor;


    protected SingleValueFunction<Object, Object> dataAccessor;
    protected String type;

    private int _domainValidity;
    
    private List<Object> _originalDomain;

    private ValueFunction<Object,String> _originalDomainLabelAccessor;

    /**
     * Values of _domainValidity. Anything but VALID_DOMAIN means the last domain was rejected.
     */
    protected static int VALID_DOMAIN = 0;
    protected static int INVALID_DOMAIN_DATATYPE = 1;
    protected static int INVALID_DOMAIN_EMPTY  = 2;
    protected static int INVALID_DOMAIN_NULL = 3;

    /**
     * jsonPalette must not be null. Until setAccessor replaces it, the accessor returns data
     * unchanged.
     */
    public Palette(JSONObject jsonPalette) {
        // create the application managed properties.
        _id = ObjectConverter.asString(jsonPalette.get("id"));
        _label = ObjectConverter.asString(jsonPalette.get("label"));
        _description = ObjectConverter.asString(jsonPalette.get("description"));
        _icon = ObjectConverter.asString(jsonPalette.get("icon"));

        // create properties that only Rave modifies.
        nullColor = null;

        _domainValidity = VALID_DOMAIN;

        // create the data access function
        dataAccessor = new SingleValueFunction<Object, Object>() {
            @Override public Object getValue(Object data) {
                return data;
            }
        };
    }

    /**
     * Returns the ID of the palette
     * @return the ID of the palette
     */
    public final String getId() {
        return _id;
    }

    /**
     * Returns the label for the palette
     * @return the label for the palette
     */
    public final String getLabel() {
        return _label;
    }

    /**
     * Returns the description of the palette
     * @return the description of the palette
     */
    public final String getDescription() {
        return _description;
    }

    /**
     * Returns the icon of the palette
     * @return the icon of the palette
     */
    public final String getIcon() {
        return _icon;
    }

    /**
     * Returns the type for the palette
     * @return the type for the palette
     */
    public final String getType() {
        return type;
    }

    /**
     * Returns the outcome of the last setData call, or VALID_DOMAIN before any call.
     */
    public int getDomainValidity() {
        return _domainValidity;
    }
    
    /**
     * Sets the accessor for getting the domain from the data.
     *
     * @param single
     *            - what to use as the data accessor.
     */
    public final void setAccessor(SingleValueFunction<Object, Object> single) {
        // setData builds domains from the slot entry, not from this accessor. Without an accessor
        // (no slot mapped) every datum has a null key, which takes the null colour.
        this.dataAccessor = single != null ? single : new SingleValueFunction<Object, Object>() {
            @Override public Object getValue(Object data) {
                return null;
            }
        };
    }

    public void setData(List<Object> domain, DataSet dataSet, String slot) {
        DataSlot dataSlot = dataSet.slot(slot);
        // The given domain is used as is. A valid domain therefore clears originalDomain and its
        // label accessor to null. An unknown slot passes a null entry, so canHandleDataType sees a
        // null type.
        setDomain( domain, ( dataSlot != null ) ? dataSlot.entry() : null, null, null );
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void setData(DataSet dataSet, final String slot) {

        /**
         * The domain is built from the unique set of keys of the slot entry, so that each
         * key can be mapped to its own value.
         */

        DataSlot dataSlot = dataSet.slot(slot);
        DataSlotEntry colorAccessor = ( dataSlot != null ) ? dataSlot.entry() : null;

        // dataSet.data() must be a List; the cast is unchecked.
        List<Object> data = (List<Object>)dataSet.data();
        // The domain will be a list of categories/stacks/groups in their destination order.
        List<Object> domain = null;
        // Each domain key gets an OrdinalCoordinateScaleDatum holding the data rows that
        // share that key.
        ArrayEx<OrdinalCoordinateScaleDatum> originalDomain = null;
        ValueFunction<Object,String> originalDomainLabelAccessor = null;

        if( colorAccessor != null ) {
            // Any type other than numeric, including null, takes the false branch.
            if( DATATYPE_NUMERIC.equals( colorAccessor.type() ) ) {
                domain = ScaleManager.ordinalDomain(data, colorAccessor, true);
            } else {
                domain = ScaleManager.ordinalDomain(data, colorAccessor, false);
            }

            // A null domain skips the grouping, and setDomain then marks the palette
            // INVALID_DOMAIN_NULL.
            if( domain != null ) {
                // Create a map where the key is the domain value and the data is the OrdinalCoordinateScaleDatum for which we will aggregate the indexes
                ES6Map<Object,OrdinalCoordinateScaleDatum> originalDomainMap = ES6Map.create();
                // One datum per domain key, keyed by the same value the slot entry returns for a
                // row.
                for( Object key: domain ) {
                    ((ES6Map) originalDomainMap).set(key, new OrdinalCoordinateScaleDatum(key) );
                }

                // Now push each of the Object's indexes to the map.
                for( Object o: data ) {
                    // The same slot entry that built the domain supplies each row's key, so keys
                    // line up with the map.
                    Object key = colorAccessor.getValue( o );
                    OrdinalCoordinateScaleDatum datum = (OrdinalCoordinateScaleDatum) ((ES6Map) originalDomainMap).get(key);
                    // Rows whose key is not in the domain are skipped rather than failing.
                    if( datum != null ) {
                        datum.push(o);
                    }
                }

                // Now create the original domain by picking the members from the original domain map
                originalDomain = new ArrayEx<OrdinalCoordinateScaleDatum>();
                // Rebuilding from domain keeps the original domain in domain order, so index i of
                // one matches index i of the other. For example, domain [A, B] with rows a1, b1,
                // a2 gives [A:{a1, a2}, B:{b1}].
                for( Object d: domain ) {
                    ((ArrayEx) originalDomain).add(((ES6Map) originalDomainMap).get(d));
                }

                // Now the original domain label accessor that just uses the value of the key of the OrdinalCoordinateScaleDatum
                originalDomainLabelAccessor = new ValueFunction<Object,String>() {

                    // data must be an OrdinalCoordinateScaleDatum; its label is its key as a
                    // string.
                    @Override
                    @SwiftMethodOverload( skipParameters = 1 )
                    public String getValue( Object context, Object data, int index, int groupIndex ) {
                        Object key = ((OrdinalCoordinateScaleDatum)data).key();
                        return ObjectConverter.toString( key );
                    }
                };
            }
        }
        setDomain(domain, colorAccessor, originalDomain, originalDomainLabelAccessor );
    }

    @SuppressWarnings("unchecked")
    private void setDomain(List<Object> domain, DataSlotEntry colorAccessor, List<? extends Object> originalDomain, ValueFunction<Object,String> originalDomainLabelAccessor) {
        // If we have a null return then it is not possible to process this domain and we should invalidate
        if( domain == null ) {
            _domainValidity = INVALID_DOMAIN_NULL;
            invalidateDomain();
        } else if( domain.size() <= 0 ) {
            _domainValidity = INVALID_DOMAIN_EMPTY;
            invalidateDomain();
        } else if( !canHandleDataType( (colorAccessor!=null)?colorAccessor.type():null ) ) {
            _domainValidity = INVALID_DOMAIN_DATATYPE;
            invalidateDomain();
        } else {
            _domainValidity = VALID_DOMAIN;
            domain(domain);
            _originalDomain = (List<Object>)originalDomain;
            _originalDomainLabelAccessor = originalDomainLabelAccessor;
        }
    }

    /**
     * Sets the color to be used for nulls.
     * @param nullColor - the string representation of the color to use for null values
     */
    public final void setNullColor(String nullColor) {
        this.nullColor = nullColor;
    }

    @SwiftMethodOverload( overloads = "String" )
    public abstract void addColor( Object value );

    public abstract void addAllColors( JSONArray colors );

    @SwiftMethodOverload( overloads = "String" )  
    public abstract void removeColor( Object value );

    /**
     * Delegate setting a valid domain to those that extend this class.
     */
    protected abstract void domain(List<Object> domain);

    /**
     * Delegate the invalidation behaviour.
     */
    protected abstract void invalidateDomain();

    /**
     * Delegate the scale behaviour.
     */
    public abstract AbstractScale<Object, Object> getScale();

    protected abstract boolean canHandleDataType(String type);

    @Override
    public abstract Object getValue(SceneNode context, Object data, int index, int groupIndex);
 
    /**
     * Returns the original domain.
     */
    public List<Object> originalDomain() {
        return _originalDomain;
    }

    /**
     * Stays in effect until the next valid domain overwrites it.
     */
    public void originalDomainLabelAccessor(ValueFunction<Object, String> format) {
        _originalDomainLabelAccessor = format;
    }

    public ValueFunction<Object,String> originalDomainLabelAccessor() {
        return _originalDomainLabelAccessor;
    }
}
