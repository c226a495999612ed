package com.ibm.rave.library.framework;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.scene.ImageCreatedCallback;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.action.Action;
import com.ibm.rave.library.datamodel.DataModel;
import com.ibm.rave.library.datamodel.DataModelDescriptor;
import com.ibm.rave.library.service.LibraryError;

/**
 * Provides control and access to a graphical widget and its associated metadata for manipulating properties, actions,
 * datamodels, as well as render baked content.
 * <p><b>Example</b></p>
 * <pre><code>
 * // this is an example of a package name that would be supplied from somewhere and there could
 * // return an array of package names, so we make it a javascript array below
 * var myMath = com.ibm.math.BasicMath || [];
 * 
 *  // using JavaScript syntax
 * var controller = myMath.create();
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
 * <p>There is limited use in using the same controllers in a view managed by a widget container.
 * The graph will maintain its own attachment points that begin to diverge when they are moved between containers.
 * Better to create a new controller instance in each container and apply identical dataModels and configurations.</p> 
 */
public interface Controller {

    /**
     * a type definitions object which describes the variety of colors,
     * widths, etc defined by this bundle instance
     */
    public BundleInfo info();

    /**
     * Returns the controller so setters can be chained. The one-argument form reads the value
     * back.
     */
    public Controller property(String name, Object value);

    public Object property(String name);

    /**
     * Looks the action up by the name declared in the bundle metadata.
     */
    public Action action(String name);

    /**
     * set the container that this controller will be rendered to
     */
    public Controller node(Selector node);

    /**
     * returns the container that this controller will be rendered to
     */
    public Selector node();

    /**
     * Gives no completion signal. Use the RenderCompleteCallback form to learn when rendering has
     * finished.
     */
    public void render();

    public void render(RenderCompleteCallback callback);

    /**
     * return datamodels
     */
    public ArrayEx<DataModelDescriptor> getDataModels();

    /**
     * returns a 'dataModel' object reference 
     * @param datamodelName - 
     *          <li> use the name of a datamodel defined in the widget bundle.</li> 
     *          <li> or type = 'generic' (object) in which case a data model with a non-conforming data format can be established withut impacting the host widget
     *          <li> you will have to generate a config to have a mutable reference returned.</li> 
     *          
     * @see com.ibm.rave.library.datamodel.GenericDataModel for more details on generic datamodels
     */
    public DataModel createDataModel(String datamodelName);

    public DataModel dataModel();

    /**
     * Registers a catalog only. setLocale is what switches to it.
     */
    public void setMessageCatalog(String locale, JSONObject catalog);

    /**
     * sets locale info for this widget instance
     * @param locale a string expression of the required locale (en, nl-BE, fr-CA etc...)
     * @param resourcePath the path overriding the default location where the messages are located.
     */
    boolean setLocale(String locale, String resourcePath, Callback callback);

    /**
     * Add a callback for the named custom formatter
     * @param formatterName The name of the custom formatter
     * @param formatter the custom formatter callback
     */
    void setCustomFormatter(String formatterName, CustomFormatter formatter);

    /**
     * Returns an OMap containing the custom formatter generator functions
     */
    OMap<String, CustomFormatter> getCustomFormatters();

    /**
     * clears the custom formatter function with this name.
     */
    public void removeCustomFormatter(String name);

    /**
     * use this function to attach an error handler for this controller
     */
    public void onError(LibraryError.ReportError error);

    /**
     * attach a callback that will be invoked after the graph construction and configuration is complete
     * but before graph has rendered. the callback will receive a reference to the top level "Node" component 
     * of the graph. This is the main extension point to customize an instance of a widget.
     * @param callback *
     */
    public void preExecuteCallback(ComponentCallback callback);

    /**
     * preRender and postRender use the argument-free Callback, while renderCallback receives a
     * Selection.
     */
    public void preRenderCallback(Callback callback);

    public void renderCallback(RunFunction<Selection<?>> callback);

    public void postRenderCallback(Callback callback);

    /**
     * This creates an SVG image that encodes the drawn content of this Controller,
     * and returns it via the callback as an HTML markup String of an anonymous SVG definition element.
     * The attached marks cannot be changed after this method is invoked or
     * the scene graph will be in an inconsistent state. See dispose below.
     */
    public void getSVGImage(final ImageCreatedCallback callback);

    /**
     * 
     * @param role
     * @return new coordinate system representing this role
     */
    public CoordinateScale getCoordinateScale(String role);

    /**
     * Releases all references held by this Controller and destroys the underlying scenegraph
     * The Controller will no longer be valid after this method returns
     */
    public void dispose();

    /**
     * attach an event handler for the controller
     */
    public Controller on(String eventName, BundleEventCallback callback);

    /**
     * Functional interface for events pertaining to the controller
     */
    @FunctionClass(value = "onEvent")
    public interface BundleEventCallback {
        /**
         * Keys and values in eventData depend on the event name passed to on().
         */
        public void onEvent(final OMap<String, Object> eventData);
    }

    /**
     * Functional interface for when the render call is invoked on the controller
     */
    @FunctionClass(value = "callback")
    public interface Callback {

        /**
         * Takes no arguments, so it cannot report failure. Bundle.locale never invokes it when the
         * message load fails.
         */
        public void callback();
    }
}
