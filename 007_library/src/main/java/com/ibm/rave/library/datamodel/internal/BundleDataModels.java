package com.ibm.rave.library.datamodel.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.collections.OSet;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.datamodel.DataModel;
import com.ibm.rave.library.datamodel.DataModelDescriptor;
import com.ibm.rave.library.i18n.MessagesRegistry;

/**
 * Holds the data model descriptors gathered from one or more JSON objects, plus the ids that
 * configuration hides. The visible list and the default id are computed lazily and reset whenever
 * models or hidden ids change.
 */
public class BundleDataModels {

	private final ArrayEx<DataModelDescriptor> _allDescriptors = new ArrayEx<DataModelDescriptor>();
	private final OMap<String, DataModelDescriptor> _allIds = new OMap<String, DataModelDescriptor>();
	private final OSet<String> _hiddenIds = new OSet<String>();
	private ArrayEx<DataModelDescriptor> _visibleDescriptors = new ArrayEx<DataModelDescriptor>();
	private String _defaultModel;
	private DataModelImpl _dataModel;
	
	public final void populate(JSONObject json, MessagesRegistry messages) {
		Object v = json.get("datamodels");
		if (v != null) {
			// for each model described
			for (Object o : ((JSONArray)v)) {
				JSONObject model = (JSONObject) o;
				// Entries without an id are ignored. For a repeated id the first descriptor is
				// kept.
				String id = ObjectConverter.asString(model.get("id"));
				/* don't allow 2 models in default set to have the same ID */
				if (id != null && !_allIds.containsKey(id)) {
					DataModelDescriptor desc = DataModelDescriptorImpl.create(model);
					((DataModelDescriptorImpl)desc).setMessages(messages);
					_allDescriptors.add(desc);
					_allIds.put(id, desc);
				}
			}
			/* clear any, what should be non-existing at this point data model or
			caches for visible data models.
			*/
			_dataModel = null;
			// A new list replaces the old one, so arrays already returned by getDataModels stay as
			// they were.
			_visibleDescriptors = new ArrayEx<DataModelDescriptor>();
			// Must run after the ids are registered, because setDefaultModel accepts only an id
			// already in _allIds.
			setDefaultModel(json);
		}
	}
	
	public final void configure(JSONObject json) {
		// if data model json is defined
		Object v = json.get("datamodels");
		if (v != null) {
			// for each model described
			for (Object o : ((JSONArray)v)) {
				JSONObject model = (JSONObject) o;
				String id = ObjectConverter.asString(model.get("id"));
				Boolean hidden = ObjectConverter.toBoolean(model.get("hidden"));
				// Only a flag that converts to true hides a model. The id need not be known yet
				// and still filters models populated later.
				if (id != null && hidden != null && hidden) {
					_hiddenIds.add(id);
				}
			}
			/* clear any, what should be non-existing at this point data model or
			 * caches for visible data models.
			 */
			_dataModel = null;
			_visibleDescriptors = new ArrayEx<DataModelDescriptor>();
			
			// remove default model if became hidden
			if (_defaultModel != null) {
				// Dropped before setDefaultModel runs so a visible default named in this same json
				// can take its place.
				if (_hiddenIds.contains(_defaultModel)) _defaultModel = null;
			}
			setDefaultModel(json);
		}
		// Every descriptor receives the whole slot array; each keeps only the entries for its own
		// model id.
		v = json.get("dataSlots");
		if (v != null) {
			for (DataModelDescriptor model : _allDescriptors) {
				((DataModelDescriptorImpl)model).configure((JSONArray)v);
			}
		}
	}
	
	/**
	 * The first valid reference wins; later defaultModel values are ignored until configure clears
	 * a hidden default.
	 */
	private void setDefaultModel(JSONObject json) {
		/* if there is no default model set, try to resolve it from data. 
		data models may be "split" into multiple json objects and this 
		may not be the first one carrying default model reference. */
		if (_defaultModel == null) {
			/* resolve default model, ensure it is visible and exists. */
			String id = ObjectConverter.asString(json.get("defaultModel"));
			if (id != null && _allIds.containsKey(id) && !_hiddenIds.contains(id))
				_defaultModel = id;
			
		}

	}
	
	public final ArrayEx<DataModelDescriptor> getDataModels() {
		// An empty list doubles as "not computed", so when every model is hidden the scan reruns
		// on each call.
		if (_visibleDescriptors.length() == 0) {
			for (DataModelDescriptor dmd : _allDescriptors) {
				if (!_hiddenIds.contains(dmd.id())) 
					_visibleDescriptors.add(dmd);
			}
		}
		return _visibleDescriptors;
	}

	public final String getDefaultModelId() {
		// Caches the first visible model, which also stops a later populate from setting the
		// default through json.
		if (_defaultModel == null) {
			/* if default model was not set explicitly or taken from existing 
			data model, just pick first visible model as default.*/

			/* this call populates visible models. */
			getDataModels();
			if (_visibleDescriptors.length() > 0) {
				_defaultModel = _visibleDescriptors.get(0).id();
			}
		}
		return _defaultModel;
	}
	
	public final DataModel createDataModel(String modelId) {
		if (_allDescriptors.length() == 0) {
			reportError(104, null);
			return null;
		}
		
		// Resolved before the branch because the null modelId path reads _defaultModel.
		getDefaultModelId();

		if (modelId != null) {
			// Hidden and unknown ids both log 105 and return null, leaving any earlier _dataModel
			// in place.
			if (_hiddenIds.contains(modelId)) {
				reportError(105, modelId);
				return null;
			}
			DataModelDescriptor desc = _allIds.get(modelId);
			if (desc != null) 
				_dataModel = new DataModelImpl(desc);
			else {
				reportError(105, modelId);
				return null;
			}
		}
		else {
			if (_defaultModel == null) {
				reportError(104, null);
				return null;
			}
			_dataModel = new DataModelImpl(_allIds.get(_defaultModel));
		}
		
		return _dataModel;
	}
	
	public final DataModel dataModel() {
		// A failed creation leaves _dataModel null, so the next call tries again.
		if (_dataModel == null) 
			createDataModel(null);
		return _dataModel;
	}
	
	private static final void reportError(int code, String location) {
		Library.logError(code, location);
	}

	public BundleDataModels copy() {
		BundleDataModels models = new BundleDataModels();
		for (DataModelDescriptor model : _allDescriptors) {
			models._allDescriptors.add(((DataModelDescriptorImpl) model).copy());
		}
		for (DataModelDescriptor model : models._allDescriptors) {
			models._allIds.put(model.id(), model);
		}
		for (Object key : _hiddenIds.toArray()) {
			models._hiddenIds.add(ObjectConverter.asString(key));
		}
		_visibleDescriptors = new ArrayEx<DataModelDescriptor>();
		models._defaultModel = _defaultModel;
		models._dataModel = _dataModel;
		
		return models;
		
	}

}
