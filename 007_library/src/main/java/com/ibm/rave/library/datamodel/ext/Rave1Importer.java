package com.ibm.rave.library.datamodel.ext;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.datamodel.DataModel;
import com.ibm.rave.library.datamodel.DataSetDescriptor;
import com.ibm.rave.library.datamodel.DataSlotDescriptor;
import com.ibm.rave.library.service.LibraryError;

import java.util.List;

/**
 * Base of the importers of Rave 1 data tables: {"fields": [{"id", "categories"?}...],
 * "rows": [[cell...]...]}. A cell of a field with "categories" is the index of its category;
 * other cells are the values themselves.
 */
public abstract class Rave1Importer implements DataImporter {

	/**
	 * How to read one field from a row: its id, the data type of its values and the accessor.
	 */
	public static class AccessorInfo {
		public String id;
		public String type;
		public SingleValueFunction<Object, Object> accessor;
	}

	protected static void reportError(DataModel model, int code, String location) {
		model.error(LibraryError.create(code, location));
	}

	/**
	 * Null when the index is outside the row.
	 */
	protected static Object getRowValue(JSONArray row, int index) {
		return index >= 0 && index < row.size() ? row.get(index) : null;
	}

	/**
	 * Categorical fields give strings, others numbers. The accessor takes a row (a JSON array).
	 */
	protected static AccessorInfo makeAccessor(JSONObject field, final int index) {
		AccessorInfo info = new AccessorInfo();
		final JSONArray categories = (JSONArray) field.get("categories");
		info.id = ObjectConverter.asString(field.get("id"));
		info.type = categories != null ? DataSlotDescriptor.STRING : DataSlotDescriptor.NUMERIC;
		info.accessor = new SingleValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object row) {
				Object v = row instanceof JSONArray ? getRowValue((JSONArray) row, index) : null;
				if (categories != null && v instanceof Number) {
					return getRowValue(categories, ((Number) v).intValue());
				}
				return v;
			}
		};
		return info;
	}

	private static ArrayEx<String> fieldIds(JSONObject table) {
		ArrayEx<String> ids = new ArrayEx<String>();
		for (Object field : (JSONArray) table.get("fields")) {
			ids.add(field == null ? null : ObjectConverter.asString(((JSONObject) field).get("id")));
		}
		return ids;
	}

	/**
	 * Slot id to the ids of the fields that fill it. Without a map, each field fills the slot of
	 * the same id, if there is one. A map goes from field ids to slot ids (a slot id or a list of
	 * them), or from slot ids to field ids when reversed. A mapped id that is not a field or slot
	 * reports 405 and gives null.
	 */
	protected OMap<String, ArrayEx<String>> makeMap(DataModel model, OMap<String, Object> map, boolean reversed,
			JSONObject table, DataSetDescriptor set) {
		ArrayEx<String> fields = fieldIds(table);
		ArrayEx<String> slots = new ArrayEx<String>();
		for (DataSlotDescriptor slot : set.dataSlots()) {
			slots.add(slot.id());
		}
		OMap<String, ArrayEx<String>> result = new OMap<String, ArrayEx<String>>();
		if (map == null) {
			for (String field : fields) {
				if (field != null && slots.contains(field)) {
					result.put(field, new ArrayEx<String>(field));
				}
			}
			return result;
		}
		for (String key : map.keySet()) {
			Object value = map.get(key);
			for (Object target : value instanceof List ? (List<?>) value : new ArrayEx<Object>(value)) {
				String field = reversed ? ObjectConverter.asString(target) : key;
				String slot = reversed ? key : ObjectConverter.asString(target);
				if (!fields.contains(field) || !slots.contains(slot)) {
					reportError(model, 405, field + ":" + slot);
					return null;
				}
				if (result.get(slot) == null) {
					result.put(slot, new ArrayEx<String>());
				}
				result.get(slot).add(field);
			}
		}
		return result;
	}

	/**
	 * Adds one slot entry per mapped field, typed by the field when the slot allows that type and
	 * else by the slot's first type. False when a slot refuses an entry.
	 */
	protected boolean setSlots(DataModel model, DataSetDescriptor set, JSONObject table,
			OMap<String, ArrayEx<String>> map, boolean reversed) {
		ArrayEx<String> fields = fieldIds(table);
		boolean ok = true;
		for (DataSlotDescriptor slot : set.dataSlots()) {
			ArrayEx<String> mapped = map.get(slot.id());
			for (int i = 0; mapped != null && i < mapped.size(); i++) {
				int index = fields.indexOf(mapped.get(i));
				AccessorInfo info = makeAccessor((JSONObject) ((JSONArray) table.get("fields")).get(index), index);
				ArrayEx<String> types = slot.dataTypes();
				String type = types.isEmpty() || types.contains(info.type) ? info.type : types.get(0);
				if (model.setDataSlot(set.id(), slot.id(), type, info.accessor) < 0) {
					ok = false;
				}
			}
		}
		return ok;
	}
}
