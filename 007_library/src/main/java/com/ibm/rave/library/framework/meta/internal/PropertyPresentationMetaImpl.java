package com.ibm.rave.library.framework.meta.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.framework.meta.PresentationItems;
import com.ibm.rave.library.framework.meta.PropertyPresentationMeta;
import com.ibm.rave.library.i18n.MessagesRegistry;
import com.ibm.rave.library.property.PropertySet;

/**
 * A property presentation read from a configuration:
 * {"id", "name", "description", "icon", "tags": [...], "items": [item...]}, where an item is a
 * group {"type": "group", "name", "description", "icon", "tags", "items": [...]} or a reference
 * {"type": "reference", "id": property id}. Names and descriptions are localised.
 */
public class PropertyPresentationMetaImpl implements PropertyPresentationMeta {

	/**
	 * A PropertyPresentationGroup (type "group") or a PropertyPresentationReference (type
	 * "reference"; only its id is set).
	 */
	static final class Item implements PresentationItems {
		private final String _type, _id, _name, _description, _icon;
		private final String[] _tags;
		private final ArrayEx<Item> _items = new ArrayEx<Item>();
		private final MessagesRegistry _messages;

		Item(JSONObject json, MessagesRegistry messages) {
			_type = GROUP.equals(json.get("type")) ? GROUP : REFERENCE;
			_id = ObjectConverter.asString(json.get("id"));
			_name = ObjectConverter.asString(json.get("name"));
			_description = ObjectConverter.asString(json.get("description"));
			_icon = ObjectConverter.asString(json.get("icon"));
			_tags = BundleConfigurationImpl.strings(json.get("tags")).toArray(new String[0]);
			_messages = messages;
			JSONArray a = (JSONArray) json.get("items");
			if (a != null) {
				for (Object item : a) {
					_items.add(new Item((JSONObject) item, messages));
				}
			}
		}

		@Override
		public String type() {
			return _type;
		}

		@Override
		public String id() {
			return _id;
		}

		@Override
		public String name() {
			return _messages._nls(_name, _name);
		}

		@Override
		public String description() {
			return _messages._nls(_description, _description);
		}

		@Override
		public String[] tags() {
			return _tags;
		}

		@Override
		public String icon() {
			return _icon;
		}

		@Override
		public PresentationItems[] presentationItems() {
			return _items.toArray(new PresentationItems[0]);
		}

		/**
		 * Drops references to ids the set has no property for, at every level.
		 */
		void keepKnown(PropertySet properties) {
			for (int i = _items.size() - 1; i >= 0; i--) {
				Item item = _items.get(i);
				if (GROUP.equals(item._type)) {
					item.keepKnown(properties);
				} else if (properties.property(item._id) == null) {
					_items.remove(i);
				}
			}
		}

		void flatten(ArrayEx<PresentationItems> all) {
			for (Item item : _items) {
				all.add(item);
				item.flatten(all);
			}
		}
	}

	private final MessagesRegistry _messages;
	private JSONObject _json;
	private Item _root;

	public PropertyPresentationMetaImpl(MessagesRegistry messages) {
		_messages = messages;
	}

	public PropertyPresentationMetaImpl parse(JSONObject json) {
		_json = json;
		_root = new Item(json, _messages);
		return this;
	}

	/**
	 * A copy parsed again from the same JSON, so it can be validated on its own.
	 */
	public PropertyPresentationMetaImpl copy() {
		return new PropertyPresentationMetaImpl(_messages).parse(_json);
	}

	public void validateProperties(PropertySet properties) {
		_root.keepKnown(properties);
	}

	@Override
	public String id() {
		return _root.id();
	}

	@Override
	public String name() {
		return _root.name();
	}

	@Override
	public String[] tags() {
		return _root.tags();
	}

	@Override
	public String description() {
		return _root.description();
	}

	@Override
	public String icon() {
		return _root.icon();
	}

	/**
	 * The groups and references of every level, each group followed by its contents.
	 */
	@Override
	public PresentationItems[] presentationItems() {
		ArrayEx<PresentationItems> all = new ArrayEx<PresentationItems>();
		_root.flatten(all);
		return all.toArray(new PresentationItems[0]);
	}
}
