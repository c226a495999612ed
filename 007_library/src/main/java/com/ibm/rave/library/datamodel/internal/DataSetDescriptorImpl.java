/*
 * Parsed description of one data set: id, texts, tags, icon, cardinality and type, plus an ordered
 * list of slot descriptors and a map from each slot id to its position. create normalizes
 * cardinality and type to a small set of known values. DataModelDescriptorImpl calls
 * clearConfiguration on every set before configure, and configure forwards one slot config to the
 * slots whose id matches it. copy duplicates the slot descriptors and keeps the same messages
 * registry.
 */
package com.ibm.rave.library.datamodel.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.datamodel.DataSetDescriptor;
import com.ibm.rave.library.datamodel.DataSlotDescriptor;
import com.ibm.rave.library.i18n.MessagesRegistry;

public final class DataSetDescriptorImpl extends DataSetDescriptor {
	
	final String _id;
	final String _label;
	final String _description;
	final ArrayEx<String> _tags;
	final Object _icon;
	/**
	 * After create this is only ever "0..1" or "1"; DataSetImpl.validate requires data when it is
	 * "1".
	 */
	final String _cardinality;
	final String _type;
	final ArrayEx<DataSlotDescriptor> _dataSlots;
	/**
	 * Maps a slot id to its position in _dataSlots; DataSetImpl creates its slots in the same
	 * order and looks them up through dataSlotIndex.
	 */
	final OMap<String, Integer> _slotIndexes;
	private MessagesRegistry _messages;
	
	private DataSetDescriptorImpl(String id, String label, String description,
			ArrayEx<String> tags, Object icon, String cardinality, String type) 
	{
		_id = id;
		_label = label;
		_description = description;
		_tags = tags;
		_icon = icon;
		_cardinality = cardinality;
		_type = type;
		_dataSlots = new ArrayEx<DataSlotDescriptor>();
		_slotIndexes = new OMap<String, Integer>();
	}

	public static DataSetDescriptorImpl create(JSONObject json) {
		String id = ObjectConverter.asString(json.get("id"));
		String label = ObjectConverter.asString(json.get("label"));
		String description = ObjectConverter.asString(json.get("description"));
		ArrayEx<String> tags = new ArrayEx<String>();
		JSONArray a= (JSONArray) json.get("tags");
		if (a != null) {
			for (int i = 0, l = a.size(); i < l; i++)
				tags.add(ObjectConverter.toString(a.get(i)));
		}
		Object icon = json.get("icon");
		String cardinality = ObjectConverter.toString(json.get("cardinality"));
		// Any value other than these two, for example "1..n", becomes "0..1", so data stays
		// optional.
		if (!"0..1".equals(cardinality) && !"1".equals(cardinality)) 
			cardinality = "0..1";
		
		String type = ObjectConverter.toString(json.get("type"));
		// In the same way, type is only "tabular" or "hierarchy", and any other value is treated
		// as "tabular".
		if (!"tabular".equals(type) && !"hierarchy".equals(type)) 
			type = "tabular";
		
		DataSetDescriptorImpl dsd = new DataSetDescriptorImpl(id, label, description, tags, icon, cardinality, type);
		
		a = (JSONArray) json.get("dataslots");
		if (a != null) {
			for (int i = 0, l = a.size(); i < l; i++) {
				DataSlotDescriptorImpl slot = DataSlotDescriptorImpl.create((JSONObject)a.get(i));
				dsd._dataSlots.add(slot);
				dsd._slotIndexes.put(slot._id, i);
			}
		}
		return dsd;
	}

	public final DataSetDescriptorImpl clearConfiguration() {
		for (DataSlotDescriptor dataSlot : _dataSlots) {
			((DataSlotDescriptorImpl)dataSlot).clearConfiguration();
		}
		return this;
	}
	
	public final DataSetDescriptorImpl configure(JSONObject slotConfig) {
		for (DataSlotDescriptor dataSlot : _dataSlots) {
			// A config whose slot id matches no slot is ignored, and if several slots share the
			// id, every one of them receives the config.
			if (dataSlot.id().equals(slotConfig.get("dataSlotId"))) {
				((DataSlotDescriptorImpl)dataSlot).configure(slotConfig);
			}
		}
		return this;
	}
	
	public final void setMessages(MessagesRegistry messages) {
		_messages = messages;
		for (DataSlotDescriptor slot : _dataSlots) ((DataSlotDescriptorImpl)slot).setMessages(messages);
	}
	
	public final String id() {
		return _id;
	}

	public final String label() {
		if (_messages == null) return _label;
		return _messages._nls(_label, _label);
	}

	public final String description() {
		if (_messages == null) return _description;
		return _messages._nls(_description, _description);
	}

	public final ArrayEx<String> tags() {
		if (_messages == null) return _tags;
		// A new list is built on each call, so the stored tags keep their raw values.
		ArrayEx<String> msgTags = new ArrayEx<String>();
		for (String tag : _tags) {
			msgTags.add(_messages._nls(tag, tag));
		}
		return msgTags;
	}

	public final Object icon() {
		return _icon;
	}

	public final String cardinality() {
		return _cardinality;
	}

	public final String type() {
		return _type;
	}

	public final ArrayEx<DataSlotDescriptor> dataSlots() {
		return _dataSlots;
	}

	final Integer dataSlotIndex(String dataSlotId) {
		return _slotIndexes.get(dataSlotId);
	}

	@Override
	public final DataSetDescriptorImpl copy() {
		DataSetDescriptorImpl newDescriptor = new DataSetDescriptorImpl(_id, _label, _description, _tags, _icon, _cardinality, _type);
		for (int i = 0; i < _dataSlots.length(); i++) {
			// Each slot descriptor is duplicated through its own copy(), and its position i is
			// recorded again as its index.
			DataSlotDescriptorImpl slot = (DataSlotDescriptorImpl) (DataSlotDescriptorImpl) _dataSlots.get(i).copy();
			newDescriptor._dataSlots.add(slot);
			newDescriptor._slotIndexes.put(slot._id, i);
		}
		// The registry is assigned directly rather than through setMessages, so it is not pushed
		// down to the copied slots here.
		newDescriptor._messages = _messages;
		return newDescriptor;
	}
}
