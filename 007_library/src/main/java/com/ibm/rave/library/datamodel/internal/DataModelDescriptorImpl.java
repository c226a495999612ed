/*
 * Describes one data model as parsed from JSON: its id, label, description and tags, plus an
 * ordered list of data set descriptors and a map from each set id to its position in that list.
 * DataModelImpl builds its runtime data sets in the same order and uses dataSetIndex to find them.
 * When a messages registry is set, label, description and tags are passed through it, and the
 * registry is handed down to every data set. configure first clears the slot configuration of all
 * sets, then applies only the config entries whose model id and set id match.
 */
package com.ibm.rave.library.datamodel.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.datamodel.DataModelDescriptor;
import com.ibm.rave.library.datamodel.DataSetDescriptor;
import com.ibm.rave.library.i18n.MessagesRegistry;

public final class DataModelDescriptorImpl implements DataModelDescriptor {
	
	final String _id;
	final String _label;
	final String _description;
	final ArrayEx<String> _tags;
	final ArrayEx<DataSetDescriptor> _dataSets;
	/**
	 * Maps a data set id to its position in _dataSets; DataModelImpl creates its data sets in the
	 * same order, so this index also selects the matching runtime set.
	 */
	final OMap<String, Integer> _setIndexes;
	
	/**
	 * Stays null until setMessages is called; while it is null, label, description and tags return
	 * the raw JSON values.
	 */
	private MessagesRegistry _messages;
	
	private DataModelDescriptorImpl(String id, String label, String description, ArrayEx<String> tags) {
		_id = id;
		_label = label;
		_description = description;
		_tags = tags;
		_dataSets = new ArrayEx<DataSetDescriptor>();
		_setIndexes = new OMap<String, Integer>();
	}
	
	public static DataModelDescriptorImpl create(JSONObject json) {
		String id = ObjectConverter.asString(json.get("id"));
		String label = ObjectConverter.asString(json.get("label"));
		String description = ObjectConverter.asString(json.get("description"));
		ArrayEx<String> tags = new ArrayEx<String>();
		JSONArray a = (JSONArray) json.get("tags");
		if (a != null) {
			for (int i = 0, l = a.size(); i < l; i++)
				tags.add(ObjectConverter.toString(a.get(i)));
		}
		
		DataModelDescriptorImpl dmd = new DataModelDescriptorImpl(id, label, description, tags);
		
		a = (JSONArray) json.get("datasets");
		if (a != null) {
			for (int i = 0, l = a.size(); i < l; i++) {
				// The position i in the JSON array becomes the set's index; if two sets share an
				// id, both stay in the list but the map keeps the later position.
				DataSetDescriptorImpl set = DataSetDescriptorImpl.create((JSONObject)a.get(i));
				dmd._dataSets.add(set);
				dmd._setIndexes.put(set._id, i);
			}
		}
		return dmd;
	}
	
	public final DataModelDescriptor configure(JSONArray dataSlotConfigs) {
		
		// Every set is cleared before any config is applied, so a new config array replaces the
		// earlier configuration instead of adding to it; a set with no matching entry ends up
		// unconfigured.
		for (DataSetDescriptor dataSet : _dataSets) {
			((DataSetDescriptorImpl)dataSet).clearConfiguration();
		}
		
		for (Object configObj : dataSlotConfigs) {
			JSONObject config = (JSONObject) configObj;
			if (_id.equals(config.get("dataModelId"))) {
				for (DataSetDescriptor dataSet : _dataSets) {
					if (dataSet.id().equals(config.get("dataSetId"))) {
						((DataSetDescriptorImpl)dataSet).configure(config);
					}
				}
			}
		}
		
		return this;
	}

	public final void setMessages(MessagesRegistry messages) {
			_messages = messages;
			for (DataSetDescriptor set : _dataSets) {
				((DataSetDescriptorImpl)set).setMessages(messages);
			}
	}

	@Override
	public final String id() {
		return _id;
	}

	@Override
	public final String label() {
		if (_messages == null) return _label;
		return _messages._nls(_label, _label);
	}

	@Override
	public final String description() {
		if (_messages == null) return _description;
		return _messages._nls(_description, _description);
	}

	@Override
	public final ArrayEx<String> tags() {
		if (_messages == null) return _tags;
		// A new list is built on each call, so the stored tags are never replaced by their
		// translations.
		ArrayEx<String> msgTags = new ArrayEx<String>();
		for (String tag : _tags) {
			msgTags.add(_messages._nls(tag, tag));
		}
		return msgTags;
	}

	@Override
	public ArrayEx<DataSetDescriptor> dataSets() {
		return _dataSets;
	}

	DataModelDescriptor copy() {
		DataModelDescriptorImpl descriptor = new DataModelDescriptorImpl(_id, _label, _description, _tags);
		// Indexes are counted again from zero in list order, which gives the same mapping that
		// create recorded.
		int ct=0;
		for (DataSetDescriptor desc : dataSets()) {
			descriptor._dataSets.add(desc.copy());
			descriptor._setIndexes.put(desc.id(), ct++);
		}
		descriptor.setMessages(_messages);
		return descriptor;
	}

	final Integer dataSetIndex(String dataSetId) {
		return _setIndexes.get(dataSetId);
	}
}
