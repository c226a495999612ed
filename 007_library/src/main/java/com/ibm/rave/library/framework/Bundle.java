package com.ibm.rave.library.framework;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.nativeImpl.xhr.Xhr;
import com.ibm.rave.core.nativeImpl.xhr.XhrResult;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.datamodel.DataModelDescriptor;
import com.ibm.rave.library.datamodel.internal.BundleDataModels;
import com.ibm.rave.library.framework.internal.AbstractController;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.meta.ActionMeta;
import com.ibm.rave.library.framework.meta.BundleConfiguration;
import com.ibm.rave.library.framework.meta.GenericMetadata;
import com.ibm.rave.library.framework.meta.PreviewsMetadata;
import com.ibm.rave.library.framework.meta.PropertyMeta;
import com.ibm.rave.library.framework.meta.PropertyPresentationMeta;
import com.ibm.rave.library.framework.meta.internal.BundleConfigurationImpl;
import com.ibm.rave.library.framework.meta.internal.BundleConfigurationManager;
import com.ibm.rave.library.framework.meta.internal.GenericMetadataImpl;
import com.ibm.rave.library.framework.meta.internal.PreviewsMetadataImpl;
import com.ibm.rave.library.framework.meta.internal.PropertyPresentationMetaImpl;
import com.ibm.rave.library.i18n.Messages;
import com.ibm.rave.library.i18n.MessagesRegistry;
import com.ibm.rave.library.internal.nativeImpl.LoaderNativeUtils;
import com.ibm.rave.library.property.PropertyProcessingInfo;
import com.ibm.rave.library.property.PropertyProcessor;
import com.ibm.rave.library.property.PropertySet;

/**
 * An encapsulation of model-data, meta-data and presentation-data required to support a render-able widget/component.
 * Many instances of {@link Controller} can be created from a {@link Bundle} instance.
 * Bundles are versioned packages.
 * <p><b>Example</b></p>
 * <pre><code>
 * // this is an example of a package name
 * var myBundle = com.ibm.math.BasicMath;
 * 
 *  // using JavaScript syntax
 * var controller = myBundle.create();
 * 
 * controller.dataModel().data([
 *      {
 *          operator: '+',
 *          operand1: 5,
 *          operand2: 6,
 *          result  : 11
 *      },
 *      {
 *          operator: '-',
 *          operand2: 6,
 *          result  : 11
 *      }];
 * 
 * controller.render().setup("#canvas");
 * </code></pre>
 */
public abstract class Bundle
{
    /**
     * Name handed to every controller this bundle creates.
     */
    protected abstract String getName();
    
    private final GenericMetadataImpl _metadata = new GenericMetadataImpl();
    private final PreviewsMetadataImpl _previewsMeta = new PreviewsMetadataImpl();
    private ArrayEx<PropertyMeta> _properties = new ArrayEx<PropertyMeta>();
    private final ArrayEx<PropertyPresentationMeta> _propertyPresentations = new ArrayEx<PropertyPresentationMeta>();
    private final ArrayEx<ActionMeta> _actions = new ArrayEx<ActionMeta>();
    private final BundleDataModels _dataModels = new BundleDataModels();
    private final BundleConfigurationManager _configurations = new BundleConfigurationManager();
    private final BundleInfo _info;
    private String _version = "0.0.0";
    private String _build = "development";
    private String _path = "development";
    private final MessagesRegistry _messages = new MessagesRegistry();
    
    public static String DEFAULT_LOCALE = "en";
    private String _locale = DEFAULT_LOCALE;
    
    /**
     * The BundleInfo built here is a live view, not a snapshot: every getter reads this bundle's
     * fields when called. So properties() returns whatever list initialize left in _properties
     * after merging.
     */
    protected Bundle()
    {
        final Bundle self = this;
        this._info = new BundleInfo() {
            
            @Override
            public GenericMetadata meta() {
                return self._metadata;
            }

            @Override
            public ArrayEx<PropertyMeta> properties() {
                return self._properties;
            }

            @Override
            public ArrayEx<PropertyPresentationMeta> propertyPresentations() {
                return self._propertyPresentations;
            }

            @Override
            public ArrayEx<ActionMeta> actions() {
                return self._actions;
            }

            @Override
            public ArrayEx<DataModelDescriptor> dataModels() {
                return self._dataModels.getDataModels();
            }
            @Override
            public String getPreview(String format ,
                                     ArrayEx<String> tags)
            {
                return self._previewsMeta.getPreview(format, tags);
            }

            @Override
            public ArrayEx<String> getPreviewTags()
            {
                return self._previewsMeta.getAllTags();
            }

            @Override
            public ArrayEx<String> getPreviews(String format)
            {
                return self._previewsMeta.getPreviews(format);
            }

            @Override
            public String getPreview(String format)
            {
                return self._previewsMeta.getPreview(format, null);
            }

            @Override
            public String getPreview()
            {
                // With no format given, the preview is looked up as "svg" with no tag filter.
                return self._previewsMeta.getPreview("svg", null);
            }

            @Override
            public ArrayEx<String> getPreviews()
            {
                return self._previewsMeta.getPreviews("svg");
            }

            @Override
            public PreviewsMetadata previews()
            {
                return self._previewsMeta;
            }
        };
        // The configuration manager is given this bundle and its info before initialize runs, so
        // configurations it builds later can reach the same metadata.
        this._configurations.setBundleInfo(this, this._info);
    }
    
    /**
     *  A collection of meta-data and thumbnail previews for this widget
     */
    public final BundleInfo info()
    {
        return this._info;
    }
    
    /**
     * returns bundle version info
     */
    public final String version()
    {
        return this._version;
    }
    
    /**
     * returns build ID string
     */
    public final String build()
    {
        return this._build;
    }

    /**
     * returns the set of configurations exported by this bundle
     */
    public ArrayEx<BundleConfiguration> configurations()
    {
        return this._configurations.configurations();
    }

    /**
     * Creates an instance of a renderable widget. All the bundle controller-meta attributes and property-presentations will
     * be set to their default values.
     * 
     * See each meta-data components for details. For example features, each point will be rendered using the global default color
     * (usually grey), the x-axis will default to a linear scale when the min-max is non-null etc.  
     */
    public final Controller create()
    {
        // No configuration is applied here: the controller starts from copies of the bundle
        // defaults and always gets a view.
        return doCreate(null,true);
    }
    
    /**
     * Create a controller based on the provided named-ized configuration. A corresponding bundle configuration 
     * must have been previously created.
     * 
     * See each meta-data components for details. For example features, each point will be rendered using the global default color
     * (usually grey), the x-axis will default to a linear scale when the min-max is non-null etc.  
     */
    public final Controller create(String configID)
    {
        return doCreate(configID,true);
    }
    
    /**
     * Create a controller based on the provided named-ized configuration
     * @param configID - name of the configuration whose meta-data will be used to make the instance
     * @param viewRequired - create a concrete controller that can be rendered (the default) or only the data and meta data
     */
    public final Controller create(String configID, boolean viewRequired)
    {
        return doCreate(configID,viewRequired);
    }
    
    /**
     * Returns the locale used to resolve string resources as they appear in meta-data.
     * This method is for debugging puproses. The default locale is {@link #DEFAULT_LOCALE}
     */
    public final String locale()
    {
        return this._locale;
    }
    
    /**
     * Sets the locale of this bundle, which will affect all subsequently created controller instances. 
     * The {@link #setMessageCatalog(String,JSONObject)} method must be called for this locale prior to calling 
     * this method. The purpose of the two methods is to separate the 
     * asynchronous nature of loading localized resources from their synchronous uses at runtime.  
     * @param locale locale
     */
    public final void locale(String locale)
    {;
        // This records the locale and switches the message registry to it. No catalog is loaded.
        this._locale = locale;
        this._messages.locale(locale);
    }

    /**
     * Sets the locale that will affect all subsequently created controller instances.
     * The provided callback will signal when the messages for the locale are available.
     * @param locale the locale in which to display messages
     * @param url an alternate path to load messageCatalogs
     * @param userCallback to call when locale has been set (once messages are loaded)
     */
    public void locale(String locale,String url, final Controller.Callback userCallback)
    {
        // If the registry can already switch to this locale, the callback runs at once, on this
        // thread. Otherwise the catalog is fetched, and the callback runs only after a successful
        // load. On failure it never runs.
        final Bundle self = this;
        final String l = locale;
        String path = LoaderNativeUtils.getMessagesPath(locale, url);
        MessagesRegistry registryImpl=this._messages;
         
        if ( registryImpl.locale(locale) )
        {
            if(userCallback!=null)userCallback.callback();
        }
        else
        {
            // Each call that needs a fetch replaces this reference with the latest request.
            this.messageXhr = Rave.json.create(path,new Xhr.Callback<JSONArtifact>(){
                @Override
                public void callback(XhrResult error,JSONArtifact response)
                {
                    // load failures are ignored and the callback is not invoked
                    if(error==null)
                    {
                        // The response must be a JSON object. The catalog is registered before the
                        // registry switches to it, so the switch finds it.
                        self.setMessageCatalog(l, (JSONObject)response);
                        self._messages.locale(l);
                        if(userCallback!=null)userCallback.callback();
                    }
                }
            });
        }
    }
    /**
     * Reconfigure the BundleInfo from json. Used to apply a previously saved state.
     *
     * @param configurations - The Json definition of the configuration.
     * @param userCallback - called once configuration is complete
     */
    public void configure(JSONObject configurations, final Controller.Callback userCallback)
    {
        // A null configuration skips _doConfigure and only reports completion.
        if(configurations!=null) {
            _doConfigure(configurations,userCallback, this);
        } else if(userCallback!=null) {
            userCallback.callback();
        }
    }
    /**
     * The base version ignores the configuration. Subclasses that override it must still invoke
     * the callback.
     */
    protected void _doConfigure(JSONObject configurations, final Controller.Callback userCallback,Bundle bundle) {
        if(userCallback!=null)userCallback.callback();
    }

    /**
     * Called only when a view is required.
     */
    protected abstract AbstractView createView(BundleContext ctx);

    /**
     * Factory method used to handle generating a controller in a forward compatible way
     * @param name - name of the controller
     * @param context - a BundleContext for this controller
     * @param view -  a AbstractView for this controller
     * @return the new controller
     */
    protected AbstractController createController(String name,BundleContext context,AbstractView view)
    {
      return new AbstractController(name,context,view);
    }
    
    /**
     * Every controller gets a fresh id and its own context built from copies, so configuring one
     * controller leaves the bundle and other controllers alone. An unknown configID logs error 204
     * and returns null, so create(configID) can return null.
     */
    private Controller doCreate(String configID, boolean viewRequired)
    {
        String instanceId = Library._generateId();
        BundleContext ctx = this.createBundleContext(instanceId);
        if (configID != null)
        {
            BundleConfigurationImpl configuration = (BundleConfigurationImpl)this._configurations.configuration(configID);
            if (configuration == null)
            {
                Library.logError(204, configID);
                return null;
            }
            JSONObject configJSON = configuration.json();
            ((GenericMetadataImpl)ctx._metadata).populate(configJSON);
            if(viewRequired) {
                ctx._metadata.configure(configJSON);
            }
            ((PreviewsMetadataImpl)ctx._previewsMeta).populate(configJSON);
            ((GenericMetadataImpl)ctx._metadata).setMessages(this._messages);
            ctx.datamodels.configure(configJSON);
            ctx.properties.configure(configJSON);
            ctx.propertyPresentations.configure(configJSON);
            ctx.actions.configure(configJSON);
            validatePresentations(ctx);
        }
        // Without a view, the controller carries only data and metadata.
        AbstractView view = viewRequired ? this.createView(ctx) : null;
        return this.createController(this.getName(), ctx, view);
    }
    /**
     * Runs last in doCreate, because presentations are checked against the properties just
     * configured. Every presentation must be a PropertyPresentationMetaImpl.
     */
    private void validatePresentations(BundleContext ctx)
    {
        ArrayEx<PropertyPresentationMeta> presentations = ctx.propertyPresentations.meta();
        for (PropertyPresentationMeta p : presentations)
        	((PropertyPresentationMetaImpl)p).validateProperties(ctx.properties);
    }
    
    private Messages getMessageCatalog()
    {
        Messages catalog = this._messages.get(this._locale);

        if(catalog==null)
        {
            catalog = this._messages.get(Bundle.DEFAULT_LOCALE);
        }

        return catalog;
    }

    /**
     * Data models, metadata, previews and each presentation are copied per context. Actions and
     * properties are populated from the bundle lists, and the message registry is shared.
     */
    private BundleContext createBundleContext(String instanceId)
    {
        BundleContext ctx = new BundleContext(instanceId, this._messages, this._dataModels.copy(),this._metadata.copy(),this._previewsMeta.copy());
        for ( PropertyPresentationMeta property : this._propertyPresentations)
        {
        	ctx.propertyPresentations.put(((PropertyPresentationMetaImpl)property).copy());
        }
        ctx.actions.populate(this._actions);
        ctx.properties.populate(this._properties);
        return ctx;
    }
    /**
     * Each entry must be a JSON object. Actions keep the array's order.
     */
    private void parseActions(JSONArray list)
    {
        for(int i=0;i<list.size();i++)
        {
            ActionMeta a = ActionMeta.parse((JSONObject) list.get(i),this._messages);
            this._actions.add(a);
        }
    }
   
    private void parsePropertyPresentations(JSONArray list)
    {
        for(int i=0;i<list.size();i++)
        {
            // Each presentation shares this bundle's message registry.
            PropertyPresentationMetaImpl PP =new PropertyPresentationMetaImpl(this._messages);
            this._propertyPresentations.add(PP.parse((JSONObject) list.get(i)));
        }
    }

    protected JSONArray _manifest;
    
    /**
     * A null config does nothing. Calling this twice appends presentations and actions again, and
     * adds more properties before the merge.
     */
    public void initialize(JSONObject config)
    {
        if(config==null)
            return;
        
        // populate all metadata components with config data, create configurations                     
        this._metadata.populate(config);
        // Messages are attached after populate, so resolution happens against the populated
        // metadata.
        this._metadata.setMessages(this._messages); 
        this._previewsMeta.populate(config);
        this._dataModels.populate(config,this._messages);
        JSONArray resourceArray;
        JSONObject resourceObject;
        
        // properties
        if( (resourceObject = (JSONObject)config.get("properties")) != null) {
            PropertyProcessingInfo info = PropertyProcessor.processProperties(resourceObject,this._messages,false);
            for(PropertyMeta p : info.properties){
            	this._properties.add(p);
            }
        }
        // property presentations
        if( (resourceArray = (JSONArray)config.get("propertyPresentations")) != null) {
            this.parsePropertyPresentations(resourceArray);
        }
        
        // actions
        if( (resourceArray = (JSONArray)config.get("actions")) != null) {
            this.parseActions(resourceArray);
        }

        if( (resourceArray = (JSONArray)config.get("colorpalettes")) != null) {
            // Palettes go to the library-wide registry, so they are visible beyond this bundle.
            Library.palettes.addPalettes(resourceArray);
        }

        this._configurations.populate(config,this._messages);
        // Replaces the list reference, which is why _properties is not final. The info view picks
        // up the new list.
        this._properties = PropertySet.merge(this._properties);
        // version info
        String version = ObjectConverter.asString(config.get("version"));
        // If the converted value is null, the "0.0.0" default stays.
        if(version!=null) this._version  = ObjectConverter.toString(version);
        String build   = ObjectConverter.asString(config.get("build"));
        // If the converted value is null, the "development" default stays.
        if(build!=null)   this._build = ObjectConverter.toString(build);
    }
    
    /**
     * Registers, or replaces, the catalog for this locale without making it active.
     */
    public void setMessageCatalog(String locale, JSONObject catalog)
    {
        Messages message = Messages.createFromCatalog(catalog,locale);
        this._messages.add(locale, message);
    }
    
    private Xhr<JSONArtifact> messageXhr;
}
