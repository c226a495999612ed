/*
 * Answers the bundle configuration queries from one configuration's JSON object, reading each key
 * again on every call, so later edits to the object returned by json() or toJSON() show in every
 * answer. Labels and descriptions are localised through the messages registry. The "meta" object
 * is parsed once here at construction. dataModels joins the configuration's hidden flags with the
 * bundle info's list of models.
 */
package com.ibm.rave.library.framework.meta.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.datamodel.DataModelDescriptor;
import com.ibm.rave.library.framework.BundleInfo;
import com.ibm.rave.library.framework.meta.BundleConfiguration;
import com.ibm.rave.library.framework.meta.GenericMetadata;
import com.ibm.rave.library.i18n.MessagesRegistry;

/**
 * One named configuration: {"id", "name", "label", "description", "meta",
 * "datamodels": [{"id", "hidden"}], "defaultModel", "dataSlots": [...], "enabledActions": [...],
 * "propertyPresentations": [ids], "properties": {id: value}, "actions"}. Bundle.create(id) applies
 * it to a new controller.
 */
public class BundleConfigurationImpl implements BundleConfiguration {

	private final JSONObject _json;
	private final BundleInfo _info;
	private final MessagesRegistry _messages;
	private final GenericMetadataImpl _meta = new GenericMetadataImpl();

	public BundleConfigurationImpl(JSONObject json, BundleInfo info, MessagesRegistry messages) {
		_json = json;
		_info = info;
		_messages = messages;
		// populate only reads ids and tags, and the registry is used only when tags() is called,
		// so these two calls could run in either order.
		_meta.populate(json);
		_meta.setMessages(messages);
	}

	public JSONObject json() {
		return _json;
	}

	/**
	 * The entries of a JSON array as strings; none when list is null.
	 */
	static ArrayEx<String> strings(Object list) {
		ArrayEx<String> result = new ArrayEx<String>();
		if (list != null) {
			// A non-null value that is not a JSON array fails this cast; each entry is turned into
			// text in list order.
			for (Object o : (JSONArray) list) {
				result.add(ObjectConverter.asString(o));
			}
		}
		return result;
	}

	@Override
	public String id() {
		return ObjectConverter.asString(_json.get("id"));
	}

	@Override
	@Deprecated
	public String name() {
		return ObjectConverter.asString(_json.get("name"));
	}

	@Override
	public String label() {
		String label = ObjectConverter.asString(_json.get("label"));
		return _messages._nls(label, label);
	}

	@Override
	public String description() {
		String description = ObjectConverter.asString(_json.get("description"));
		return _messages._nls(description, description);
	}

	@Override
	public GenericMetadata meta() {
		return _meta;
	}

	/**
	 * The ids of the bundle's data models that this configuration does not hide.
	 */
	@Override
	public ArrayEx<String> dataModels() {
		// Gathers the ids flagged hidden first, then walks the bundle's own models. The result
		// therefore keeps the bundle's order, and ids known only to the configuration never
		// appear. Example: bundle models a, b, c with datamodels [{"id": "b", "hidden": true}]
		// give a, c.
		ArrayEx<String> hidden = new ArrayEx<String>();
		JSONArray models = (JSONArray) _json.get("datamodels");
		if (models != null) {
			for (Object m : models) {
				if (ObjectConverter.toBoolean(((JSONObject) m).get("hidden"))) {
					hidden.add(ObjectConverter.asString(((JSONObject) m).get("id")));
				}
			}
		}
		ArrayEx<String> ids = new ArrayEx<String>();
		for (DataModelDescriptor d : _info.dataModels()) {
			if (!hidden.contains(d.id())) {
				ids.add(d.id());
			}
		}
		return ids;
	}

	@Override
	public JSONArray dataSlots() {
		// Unlike enabledActions, this gives null rather than an empty list when the key is absent.
		return (JSONArray) _json.get("dataSlots");
	}

	@Override
	public ArrayEx<String> enabledActions() {
		return strings(_json.get("enabledActions"));
	}

	@Override
	public ArrayEx<String> propertyPresentations() {
		return strings(_json.get("propertyPresentations"));
	}

	@Override
	public BundleInfo info() {
		return _info;
	}

	@Override
	public JSONObject toJSON() {
		return _json;
	}
}
