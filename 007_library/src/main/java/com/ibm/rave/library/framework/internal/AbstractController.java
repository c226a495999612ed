/*
 * Connects a BundleContext holding properties, actions, data models, messages and size to an
 * optional AbstractView, and exposes both through the Controller interface. A render sets the
 * chart's error handler on the shared dispatcher and measures the node into the context size. It
 * resets the view when the data model reports new data and draws. When a callback is given, it
 * also waits for the transitions that draw started, then reapplies action bindings and clears the
 * dispatcher. Property, formatter and data model changes lower the view's pending update level, so
 * the next draw knows how much to redo. render reads the node's style, so node(Selector) has to be
 * called before it.
 */
package com.ibm.rave.library.framework.internal;

import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.nativeImpl.xhr.Xhr;
import com.ibm.rave.core.nativeImpl.xhr.XhrResult;
import com.ibm.rave.core.scene.ImageCreatedCallback;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.core.transition.TransitionCollector;
import com.ibm.rave.library.action.Action;
import com.ibm.rave.library.datamodel.DataModel;
import com.ibm.rave.library.datamodel.DataModelDescriptor;
import com.ibm.rave.library.datamodel.internal.DataModelImpl;
import com.ibm.rave.library.framework.BundleInfo;
import com.ibm.rave.library.framework.ComponentCallback;
import com.ibm.rave.library.framework.Controller;
import com.ibm.rave.library.framework.CoordinateScale;
import com.ibm.rave.library.framework.CustomFormatter;
import com.ibm.rave.library.framework.RenderCompleteCallback;
import com.ibm.rave.library.framework.meta.ActionMeta;
import com.ibm.rave.library.framework.meta.GenericMetadata;
import com.ibm.rave.library.framework.meta.PreviewsMetadata;
import com.ibm.rave.library.framework.meta.PropertyMeta;
import com.ibm.rave.library.framework.meta.PropertyPresentationMeta;
import com.ibm.rave.library.i18n.Messages;
import com.ibm.rave.library.i18n.MessagesRegistry;
import com.ibm.rave.library.internal.nativeImpl.LoaderNativeUtils;
import com.ibm.rave.library.property.Property;
import com.ibm.rave.library.service.LibraryError;

import java.util.List;

public class AbstractController implements Controller {
    private final String _bundleName;
    protected final BundleContext _context;
    protected final AbstractView _view;
    /**
     * Size in pixels used for a dimension whose "width" or "height" style does not parse to a
     * number.
     */
    private static final double DEFAULT_SIZE_WIDTH = 400;
    private static final double DEFAULT_SIZE_HEIGHT = 400;

    private final BundleInfo _info;
    private MessagesRegistry _messages;
    private LibraryError.ReportError _errorReporter;
    /**
     * Reporter handed out by errorReporter() and used for this class's own errors; it stamps the
     * bundle name and forwards only when onError has registered a handler, otherwise the error is
     * dropped.
     */
    private final LibraryError.ReportError _error;
    /**
     * Monitors for renders whose transitions are still running; each one removes itself here when
     * its transitions finish.
     */
    private final List<TransitionsCompleteMonitor> transitionCompleteMonitors = new ArrayEx<TransitionsCompleteMonitor>();
    
    public AbstractController(String bundleName, BundleContext ctx, AbstractView view) {
        final AbstractController self = this;
        _error = new LibraryError.ReportError() {

            @Override
            public void error(com.ibm.rave.library.service.LibraryError liberror) {
                liberror.setBundlename(self._bundleName);
                if (self._errorReporter != null) {
                    self._errorReporter.error(liberror);
                }
            }
        };
        this._bundleName = bundleName;
        this._context = ctx;
        this._messages = ctx._messages;
        // Each method reads the context at call time, so the info reflects later changes to
        // metadata, properties, actions and models rather than a snapshot.
        this._info = new BundleInfo() {
            @Override
            public GenericMetadata meta() {
                return self._context._metadata;
            }

            @Override
            public ArrayEx<PropertyMeta> properties() {
                return self._context.properties.meta();
            }

            @Override
            public ArrayEx<PropertyPresentationMeta> propertyPresentations() {
                return self._context.propertyPresentations.meta();
            }

            @Override
            public ArrayEx<ActionMeta> actions() {
                return self._context.actions.meta();
            }

            @Override
            public ArrayEx<DataModelDescriptor> dataModels() {
                return self._context.datamodels.getDataModels();
            }

            @Override
            public String getPreview(String format, ArrayEx<String> tags) {
                return self._context._previewsMeta.getPreview(format, tags);
            }

            @Override
            public ArrayEx<String> getPreviewTags() {
                return self._context._previewsMeta.getAllTags();
            }

            @Override
            public ArrayEx<String> getPreviews(String format) {
                return self._context._previewsMeta.getPreviews(format);
            }

            @Override
            public String getPreview(String format) {
                return self._context._previewsMeta.getPreview(format, null);
            }

            @Override
            public String getPreview() {
                // The format-less preview methods default to "svg" with no tag filter.
                return self._context._previewsMeta.getPreview("svg", null);
            }

            @Override
            public ArrayEx<String> getPreviews() {
                return self._context._previewsMeta.getPreviews("svg");
            }
            
            @Override
            public PreviewsMetadata previews() {
            	return self._context._previewsMeta;
            }

        };

        this._view = view;
        // The view is optional; setup runs once, here, and every later view call in this class
        // except two is guarded against a null view.
        if (_view != null) {
            _view.setup();
        }
    }

    @Override
    public void render() {
        this.render(null);
    }

    @Override
    public void render(final RenderCompleteCallback _callback) {
        // Errors raised while this chart renders, such as invalid data, go to its onError handler.
        com.ibm.rave.library.service.ErrorDispatcher.INSTANCE.onError(_errorReporter != null ? _error : null);
        // Measured before drawing so that a changed size has already moved the view to a layout
        // reset when draw runs.
        updateContextSize();
        if (_view != null) {
            // Reset view if required
            DataModelImpl dataModel = (DataModelImpl) _context.datamodels.dataModel();
            // The flag is cleared after the reset, so later renders skip the data reset until the
            // model reports new data again.
            if (dataModel.dataUpdated()) {
                _view.reset();
                dataModel.dataUpdated(false);
            }
            if (_callback == null) {
                _view.draw();
            } else {
                // Transitions started during draw are captured between start and stop; if draw
                // started none, the callback fires synchronously.
                TransitionCollector.startCollectingTransitions();
                _view.draw();
                List<Transition> transitions = TransitionCollector.stopCollectingTransitions();
                if (transitions.size() == 0) {
                    _callback.renderComplete();
                } else {
                    final AbstractController self = this;
                    TransitionsCompleteMonitor.TransitionsCompleteCallback tcc = new TransitionsCompleteMonitor.TransitionsCompleteCallback() {
                        public void transtionsComplete(TransitionsCompleteMonitor tcm) {
                            // The monitor takes itself out of the pending list before notifying,
                            // and a missing entry is tolerated.
                            int i = self.transitionCompleteMonitors.indexOf(tcm);
                            if (i >= 0) {
                                self.transitionCompleteMonitors.remove(i);
                            }
                            _callback.renderComplete();
                        }
                    };
                    TransitionsCompleteMonitor m = new TransitionsCompleteMonitor(tcc);
                    // The monitor stays in transitionCompleteMonitors until its callback removes
                    // it.
                    transitionCompleteMonitors.add(m);
                    m.monitor(transitions);
                }
            }
        }
        // Action bindings are reapplied after every render, even when there is no view.
        updateActionBindings();
        // Cleared so that errors raised outside a render are not routed to this chart's handler.
        com.ibm.rave.library.service.ErrorDispatcher.INSTANCE.onError(null);
    }

    public final BundleInfo info() {
        return _info;
    }

    @Override
    public final Action action(String id) {
        return _context.actions.action(id);
    }

    @Override
    public ArrayEx<DataModelDescriptor> getDataModels() {
        return _context.datamodels.getDataModels();
    }

    @Override
    public DataModel createDataModel(String modelId) {
        // The view is put back to a full data reset before the new model is created, so the next
        // render rebuilds everything.
        _view.reset();
        return _context.datamodels.createDataModel(modelId);
    }

    @Override
    public DataModel dataModel() {
        return _context.datamodels.dataModel();
    }

    @Override
    public Controller node(Selector svg) {
        // Returns this so calls can be chained.
        _context.node = svg;
        return this;
    }

    @Override
    public void setMessageCatalog(String locale, JSONObject catalog) {
        // Registers the catalog under the locale without switching to it.
        Messages message = Messages.createFromCatalog(catalog, locale);
        _messages.add(locale, message);
    }

    private Xhr<JSONArtifact> messageXhr;
    private boolean localeSet = false;

    @Override
    public boolean setLocale(final String locale, String baseUrl, final Callback userCallback) {
        // If the registry can already switch to the locale, the callback runs at once and true is
        // returned. Otherwise the catalog is fetched as JSON from the derived path. On success it
        // is registered and selected and the callback runs; on a failed request the callback never
        // runs.
        final String path = LoaderNativeUtils.getMessagesPath(locale, baseUrl);
        if (_messages.locale(locale)) {
            if (userCallback != null)
                userCallback.callback();
            return true;            
        }
        final AbstractController self = this;
        self.messageXhr = Rave.json.create(path, new Xhr.Callback<JSONArtifact>() {
            @Override
            public void callback(XhrResult error, JSONArtifact response) {
                if (error == null) {
                    self.setMessageCatalog(locale, (JSONObject) response);
                    self.localeSet = self._messages.locale(locale);
                    if (userCallback != null)
                        userCallback.callback();
                }
            }
        });
        // The request is asynchronous, so this returns the flag as it stands now, not the outcome
        // of the fetch just started.
        return localeSet;
    }

    /**
     * @return the current node associated with the visualization
     */
    public Selector node() {
        return _context.node;
    }

    @Override
    public Controller property(String id, Object value) {
        // An unknown id reports error 32 through the wrapper reporter and changes nothing. A known
        // one stores the value and lets the view lower its pending update level for that property.
        Property p = _context.properties.property(id);
        if (p == null) {
            _error.error(LibraryError.create(32, id, _bundleName));
        } else {
            p.value(value);
            _view.checkUpdate(id);
        }
        return this;
    }

    @Override
    public Object property(String id) {
        // Returns null both for an unknown id and for a property whose value is null.
        Property prop = _context.properties.property(id);
        if (prop != null) {
            return prop.value();
        }
        return null;
    }

    @Override
    public void setCustomFormatter(String target, CustomFormatter formatter) {
        _context.addCustomFormatter(target, formatter);
        // resetRedraw assigns the redraw level rather than taking the minimum, so a pending data
        // or layout reset is replaced by a redraw.
        _view.resetRedraw();
    }

    @Override
    public OMap<String, CustomFormatter> getCustomFormatters() {
        return _context.getCustomFormatters();
    }

    @Override
    public void removeCustomFormatter(String target) {
        _context.removeCustomFormatter(target);
        _view.resetRedraw();
    }

    private void updateContextSize() {
        // Styles such as "600px" lose the "px" suffix and parse to 600.0. A value that yields NaN
        // falls back to 400.
        String _w = ObjectConverter.toString(_context.node.style("width")).replace("px", "");
        String _h = ObjectConverter.toString(_context.node.style("height")).replace("px", "");
        double w = ObjectConverter.toDouble(_w);
        double h = ObjectConverter.toDouble(_h);
        if (ObjectConverter.isNaN(w))
            w = DEFAULT_SIZE_WIDTH;
        if (ObjectConverter.isNaN(h))
            h = DEFAULT_SIZE_HEIGHT;
        // On any size change the node gets the "__rave_resize__" attribute set and then removed,
        // and the view is moved to a layout reset.
        if (_context.size.w != w || _context.size.h != h) {
            node().attr("__rave_resize__", true).attr("__rave_resize__", null);
            if (_view != null) {
                _view.resetLayout();
            }
        }
        // Stored on every call, so the comparison above always runs against the size from the
        // previous render.
        _context.size.w = w;
        _context.size.h = h;
    }

    private void updateActionBindings() {
        _context.actions.applyBindings();
    }

    @Override
    public void onError(LibraryError.ReportError errorReport) {
        // render hands the wrapper reporter to the dispatcher only while a handler is registered
        // here.
        this._errorReporter = errorReport;
    }

    /**
     * Returns the bundle-stamping wrapper, not the handler given to onError.
     */
    public LibraryError.ReportError errorReporter() {
        return _error;
    }

    public String locale() {
        return _context.locale();
    }

    public void preExecuteCallback(ComponentCallback callback) {
        _context.setPreExecute(callback);       
    }

    public void preRenderCallback(Callback callback) {
        _context.setPrerenderCallback(callback);        
    }

    public void renderCallback(RunFunction<Selection<?>> callback) {
        _context.setRenderCallback(callback);
    }

    public void postRenderCallback(Callback callback) {
        _context.setPostrenderCallback(callback);       
    }

    public void getSVGImage(ImageCreatedCallback callback) {
        Rave.getSVGImage(_context.node.node(), callback);
    }

    @Override
    public CoordinateScale getCoordinateScale(String role) {
        // Returns null when there is no view.
        return (_view!=null) ? _view.getCoordinateScale(role) : null;
    }

    @Override
    public void dispose() {
        if (_context.node != null) {
            // Interrupts transitions on every descendant of the node and then schedules a new
            // transition on them, before the view is disposed.
            _context.node.selectAll("*").interrupt().transition();
        }
        if (_view != null) {
            _view.dispose();
        }
    }

    /**
     * Add a callback to listen for user events.
     */
    public Controller on(String eventName, BundleEventCallback callback) {
        // Events are ignored when there is no view.
        if (_view != null) {
            _view.on(eventName, callback);
        }
        return this;
    }

}
