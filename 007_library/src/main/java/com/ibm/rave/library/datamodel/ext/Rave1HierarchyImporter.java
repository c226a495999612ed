package com.ibm.rave.library.datamodel.ext;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.JsonObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.datamodel.DataModel;
import com.ibm.rave.library.datamodel.DataModelDescriptor;
import com.ibm.rave.library.datamodel.DataSetDescriptor;
import com.ibm.rave.library.datamodel.DataSlotDescriptor;

/**
 * A Rave 1 Importer class for hierarchy data
 */
public class Rave1HierarchyImporter extends Rave1Importer {

	
	/**
	 * Input for importData. visJSONData, index, dataSetId and a non-empty levels are required. The
	 * other fields are optional.
	 */
	@JsonObject
	public static class ImportData {
		public JSONArray visJSONData;
		
		/**
		 * The index to import. A Rave1 data set can have multiple data-cubes
		 * so an index tells which cube to build.
		 */
		public Integer index;
		
		/**
		 * the id of the data set in the hierarchical model to assign the build
		 * data to.
		 */
		public String dataSetId;
		
		/**
		 * The id's of the dimensions in the rave1 data table that define the levels 
		 * of the hierarchy. Values higher in the list
		 * should be root attributes. Values lower in the list should be leaf 
		 * attributes.
		 */
		public ArrayEx<String> levels;
		
		/**
		 * the id of the data slot in the built data use for the children (default id = 'children')
		 * If null, the default id is used.
		 */
		public String childrenSlotId;
		
		/**
		 * Optionally, apply the id of each level to the nodes of that level under the same
		 * data slot id. the list allows you to assign the level key to more than one slot 
		 * to maintain compatibility with previous names for a level key. For example, if 
		 * there is a level with an attribute id of "age-group" you could name the data slot
		 * something like "age-group" or even "age" or "years". Setting this value is optional.
		 */
		public ArrayEx<String> levelKeySlotIds;
		
		/**
		 * Optionally, define a map from data-model ids to data-slot ids. If declared, 
		 * slots are only created for the entries declared. Otherwise the ids in the 
		 * Rave 1 data are directly mapped into the domain model.
		 */
		public OMap<String,Object> map;
		
		/**
		 * If a map is declared, indicates whether the coordinates are reversed; i.e.
		 * on the visualiztion side, the from is the id on the domain model side of the
		 * map-to visualization elements. 
		 */
		public Boolean reverseMap;
		
	}
	
	
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean importData(final DataModel model, Object data) {
		// The argument must be an ImportData, or this cast fails before any validation runs.
		ImportData idata =  (ImportData)data;
		
		if (model==null) {
			return false;
		}
		
		// Checks run in this order, so missing parameters report 401 before an out-of-range index
		// reports 402.
		if (idata == null || idata.visJSONData == null || idata.index == null 
				|| idata.dataSetId==null || idata.levels==null || idata.levels.size()==0) {
			
			// invalid import parameters
			reportError(model, 401, null);
			return false;
			
		} else if (idata.index < 0 || idata.index >= idata.visJSONData.size()) {
			
			// index out of range
			reportError(model, 402, null);
			return false;
			
		}
		
		final JSONObject raveTable = (JSONObject)idata.visJSONData.get(idata.index);
		if (raveTable== null || raveTable.get("fields") == null) {
			
			// fields expected
			reportError(model, 403, null);
			return false;
			
		} 

		final int numFields;
		{
			DataModelDescriptor modelDescriptor = model.getDescriptor();
			DataSetDescriptor setDescriptor = null;
			for (DataSetDescriptor dsd : modelDescriptor.dataSets()) {
				if (idata.dataSetId.equals(dsd.id())) {
					setDescriptor=dsd;
					break;
				}
			}
			if (setDescriptor==null) {
				// unknown data set id
				reportError(model, 404, null);
				return false;
				
			} else if (!DataSetDescriptor.HIERARCHY.equals(setDescriptor.type())) {
				// data set is not a hierarchy
				reportError(model, 406, null);
				return false;
			}
			
			
			// reverseMap is used only when a map is given.
			boolean reversed = idata.map!=null && idata.reverseMap!=null && idata.reverseMap.booleanValue();
			
			OMap<String,ArrayEx<String>> map = makeMap(model, idata.map, reversed, raveTable, setDescriptor);
			if (map==null) {
				return false;
			}
			
			ArrayEx<AccessorInfo> levels = makeLevelsInfo(model, raveTable, idata.levels);
			if (levels==null ) {
				return false;
			}
			
			// numFields fixes where every node keeps its key and children. It is final because
			// both slot accessors below capture it.
			numFields = ((JSONArray)raveTable.get("fields")).size();
			
			// Node layout is numFields row values, then the level key at numFields, then the
			// children array at numFields+1. With 3 fields a node has length 5, with the key at 3
			// and children at 4. The root has null row values and a null key.
			JSONArray root = makeNode(null, numFields, null);
			 
			JSONArray rows = (JSONArray)raveTable.get("rows");
			if (rows != null ) {
				int numRows = rows.size();
				for (int i=0; i<numRows; i++) {
					JSONArray row = (JSONArray)rows.get(i);
					
					// A row missing any level value is skipped without an error.
					ArrayEx<String> keyValues = makeKeyValues(row, levels);
					if (keyValues!=null) {
						addNode(root, keyValues, row, numFields);
					}
				}
			}
			
			// The built tree replaces the data set content even if the slot setup below fails.
			model.setData(idata.dataSetId, root);
			
			boolean result = setSlots(model, setDescriptor, raveTable, map, reversed);
			
			if (result) {
				final String childrenSlotId = idata.childrenSlotId != null ? idata.childrenSlotId : "children";
				// Returns a new copy of the node's children on each call. Returns null for a leaf
				// or for input that is not an array.
				SingleValueFunction<Object, Object> childrenAccessor = new SingleValueFunction<Object, Object>() {
					@Override
					public Object getValue(Object row) {
						if (row instanceof JSONArray) {
							JSONArray children = (JSONArray)Rave1Importer.getRowValue((JSONArray)row, numFields + 1);
							if (children == null) {
								return null;
							}
							ArrayEx<Object> r = new ArrayEx<Object>();
							for (Object o : children) {
								r.add(o);
							}
							return r;
						} else {
							return null;
						}
					}
				};
				// A negative index means the slot was not set. The result becomes false, but the
				// level-key slots are still attempted.
				if (model.setDataSlot(idata.dataSetId, childrenSlotId, DataSlotDescriptor.OBJECT, childrenAccessor) < 0) {
					result = false;
				}
				
				if (idata.levelKeySlotIds != null) {
					SingleValueFunction<Object, Object> levelKeyAccessor = new SingleValueFunction<Object, Object>() {
						@Override
						public Object getValue(Object row) {
							if (row instanceof JSONArray) {
								JSONArray r = (JSONArray)row;
								Object o = null;
								// A node shorter than numFields+1 yields null here instead of
								// throwing.
								if (r.size() > numFields) {
									o = r.get(numFields);
								}
								return o;
							} else {
								return null;
							}
						}
					};
					// Every listed id gets the same accessor, so all of these slots expose the
					// same level key.
					for (String key : idata.levelKeySlotIds) {
						if (model.setDataSlot(idata.dataSetId, key, DataSlotDescriptor.STRING, levelKeyAccessor) < 0) {
							result = false;
						}
					}							
				}
			}
			
			return result;
		}
			
	}
	
	
	
	/**
	 * Walks or builds the path for keyValues below root, one level per key. Only the last level's
	 * node is the row itself, padded in place. Intermediate nodes are new arrays with null row
	 * values.
	 */
	private static void addNode(JSONArray root, ArrayEx<String> keyValues, JSONArray row, int numFields) {
		JSONArray currentNode = root;
		
		int numLevels = keyValues.size();
		for (int levelIndex = 0; levelIndex < numLevels; levelIndex++) {
			
			JSONArray children = (JSONArray)currentNode.get(numFields+1);
			if (children==null) {
				children = new JSONArray();
				currentNode.set(numFields+1, children);
			}
			
			JSONArray child = null;
			
			String keyValue = (String)keyValues.get(levelIndex);
			
			// Linear scan comparing the string key with each child's key at position numFields.
			for (int cnum=0; cnum<children.size(); cnum++) {
				if (keyValue.equals(((JSONArray)children.get(cnum)).get(numFields))) {
					child = (JSONArray)children.get(cnum);
					break;
				}
			}
			
			// An existing child is reused, so when two rows share the full key path, only the
			// first row is kept.
			if (child==null) {
				child = makeNode(levelIndex==(numLevels-1) ? row : null, numFields, keyValue);
				children.add(child);
			}
			
			currentNode = child;
		}
	
	}

	
	/**
	 * Resolves each level id to its field position and builds an accessor for it. Returns null
	 * after error 407 on the first unknown id.
	 */
	private static ArrayEx<AccessorInfo> makeLevelsInfo(DataModel model, JSONObject raveTable, ArrayEx<String> levels) {
		
		OMap<String, Integer> fieldMap = new OMap<String, Integer>();
		
		JSONArray fields = (JSONArray)raveTable.get("fields");
		for (int i=0; i<fields.size(); i++) {
			JSONObject field = (JSONObject)fields.get(i);
			String id = field!=null ? ObjectConverter.toString(field.get("id")) : null;
			// A field without an id cannot be a level. When two fields share an id, the later
			// field wins.
			if (id!=null) {
				fieldMap.put(id, i);
			}
		}
		
		ArrayEx<AccessorInfo> result = new ArrayEx<AccessorInfo>();
		
		for (String level : levels) {
			Integer index = (Integer)fieldMap.get(level);
			if (index==null) {
				// level key not found among the fields
				reportError(model, 407, level);
				return null;
			}
			result.add(makeAccessor((JSONObject)fields.get(index.intValue()), index.intValue()));
		}
		
		return result;
	}
	
	/**
	 * Returns one string per level, in level order. Returns null when the row or any level value
	 * is null.
	 */
	private static ArrayEx<String> makeKeyValues(JSONArray row, ArrayEx<AccessorInfo> levels) {
		if (row==null) {
			return null;
		}
		
		ArrayEx<String> result = new ArrayEx<String>();
		
		for (AccessorInfo info : levels) {
			Object value = info.accessor.getValue(row);
			if (value==null) {
				return null;
			}
			result.add(ObjectConverter.toString(value));
		}
		
		return result;
	}
	
	/**
	 * Reuses and pads the given array when one is passed, so a leaf node is the original row
	 * object. The children position is always reset to null.
	 */
	private static JSONArray makeNode(JSONArray array, int numFields, Object keyValue) {
		JSONArray result = array!=null ? array : new JSONArray();
		
		int targetLength = numFields + 2;
		while (result.size()<targetLength) {
			result.add(null);
		}
		
		result.set(numFields, keyValue);
		result.set(numFields+1, null);
	
		return result;
	}

}
