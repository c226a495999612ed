package com.ibm.rave.library.framework.meta.internal;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.framework.meta.GenericMetadata;
import com.ibm.rave.library.i18n.MessagesRegistry;

/**
 * Reads the "meta" object of a configuration: {"ids": {tag: id, ...}, "tags": [...]}. Each JSON
 * read adds to what is there; a tag given again keeps its place, an id given again replaces the
 * earlier one.
 */
public class GenericMetadataImpl implements GenericMetadata {

	private final OMap<String, String> _ids = new OMap<String, String>();
	private final ArrayEx<String> _tags = new ArrayEx<String>();
	private MessagesRegistry _messages = MessagesRegistry.EmptyRegistry();

	public void populate(JSONObject json) {
		JSONObject meta = (JSONObject) json.get("meta");
		if (meta == null) {
			return;
		}
		JSONObject ids = (JSONObject) meta.get("ids");
		if (ids != null) {
			for (Object tag : ids.keySet()) {
				_ids.put(ObjectConverter.toString(tag), ObjectConverter.asString(ids.get(tag)));
			}
		}
		for (String tag : BundleConfigurationImpl.strings(meta.get("tags"))) {
			if (!_tags.contains(tag)) {
				_tags.add(tag);
			}
		}
	}

	/**
	 * The registry that localises the tags.
	 */
	public void setMessages(MessagesRegistry messages) {
		_messages = messages;
	}

	public GenericMetadata copy() {
		GenericMetadataImpl copy = new GenericMetadataImpl();
		for (String tag : _ids.keySet()) {
			copy._ids.put(tag, _ids.get(tag));
		}
		copy._tags.addAll(_tags);
		copy._messages = _messages;
		return copy;
	}

	@Override
	public String[] ids() {
		return _ids.keySet().stream().map(_ids::get).toArray(String[]::new);
	}

	@Override
	public String id(String tag) {
		return _ids.get(tag);
	}

	@Override
	public ArrayEx<String> tags() {
		ArrayEx<String> tags = new ArrayEx<String>();
		for (String tag : _tags) {
			tags.add(_messages._nls(tag, tag));
		}
		return tags;
	}

	@Override
	public void configure(JSONObject config) {
		populate(config);
	}
}
