/*
 * Runs an image-map request. It checks the arguments, turns the requested type strings into one
 * selector query, selects the matching nodes under the given scene node and builds one scene item
 * per node, then hands the result to the callback before returning. Four static lookup tables,
 * built when the class loads, drive this work: group types expand to simple types, simple types
 * map to selectors, node classes map back to types, and types map to data-type codes. Errors are
 * recorded in the result rather than thrown.
 */
package com.ibm.rave.library.ext.imagemap.internal;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorGroup;
import com.ibm.rave.library.ext.imagemap.ImageMapArguments;
import com.ibm.rave.library.ext.imagemap.ImageMapCallback;
import com.ibm.rave.library.ext.imagemap.ImageMapErrorCodes;
import com.ibm.rave.library.ext.imagemap.ImageMapSceneItem;
import com.ibm.rave.library.ext.imagemap.ImageMapSceneItemDataTypes;
import com.ibm.rave.library.ext.imagemap.ImageMapSceneItemTypes;
import com.ibm.rave.library.ext.imagemap.internal.geom.ImageMapNodeGeometry;
import com.ibm.rave.library.framework.internal.BundleDatum;

import java.util.List;

public class ImageMapImpl {
	/**
	 * Each path calls the callback once. A null args or a null node returns early with only the
	 * error code set.
	 */
	public void createImageMap(ImageMapArguments args, ImageMapCallback callback) {
		ImageMapResultImpl result = new ImageMapResultImpl();
		if (args == null) {
			result._code = ImageMapErrorCodes.ERROR_NULL_ARGUMENTS;
			callback.ready(result);
			return;
		}
		if (args.node == null) {
			result._code = ImageMapErrorCodes.ERROR_NULL_SCENE;
			callback.ready(result);
			return;
		}
		String query = makeSelectorQuery(args.types, result);
		// A null query covers two cases: an empty or null types list, where the code stays
		// ERROR_NONE, and an unknown type, where the code is already set. Either way the item list
		// stays empty.
		if (query != null) {
			Selector selector = Rave.select(args.node).selectAll(query);
			ArrayEx<ImageMapSceneItem> list = new ArrayEx<ImageMapSceneItem>();
			// One geometry helper, configured from the pixel settings in args, serves every
			// selected node.
			ImageMapNodeGeometry geom = new ImageMapNodeGeometry(args);
			for (int i = 0; i < selector.length(); i += 1) {
				SelectorGroup group = selector.get(i);
				for (SceneNode node : group) {
					String type = getSceneItemType(node);
					// The type decides the data-type code, and that code decides what data is
					// pulled from the node; an unknown type gives DATA_TYPE_UNKNOWN and null data.
					int dataType = getSceneItemDataType(type);
					Object data = getSceneItemData(node, dataType);
					list.add(new ImageMapSceneItemImpl(node, type, dataType, data, geom.points(node, result)));
				}
			}
			result._items = list.reverse(); // items in reverse selection order
		}
		callback.ready(result);
	}
	
	/**
	 * Builds the comma-separated selector, or returns null when there is nothing to select or a
	 * type is unknown. It stops at the first unknown entry. For example, ["element-*",
	 * "element-shape"] expands to .element-shape, .element-label, .element-shape, which reduces to
	 * two distinct selectors before the join.
	 */
	private static String makeSelectorQuery(List<String> typesList, ImageMapResultImpl result) {
		if (typesList == null || typesList.size() == 0) return null;
		List<Object> selectorList = new ArrayEx<Object>();
		for (String type : typesList) {
			if (type == null) continue; // no error, just ignore
			// Group types are checked first. Every member of a group has a selector entry, so no
			// null is added here.
			ArrayEx<String> simpleTypes = GROUP_TYPES_TO_SIMPLE_TYPES.get(type);
			if (simpleTypes != null) {
				for (String simpleType : simpleTypes) selectorList.add(SCENEITEM_TYPES_TO_QUERIES.get(simpleType));
			} else {
				String selector = SCENEITEM_TYPES_TO_QUERIES.get(type);
				if (selector != null) selectorList.add(selector);
				else { // error
					result._code = ImageMapErrorCodes.ERROR_UNKNOWN_SCENE_TYPE;
					result._location = type;
					return null;
				}
			}
		}
		// Rave.set drops repeated selector strings, so a type requested both directly and through
		// a group appears only once in the query.
		ArrayEx<Object> uniques = new ArrayEx<Object>();
		uniques.addAll(Rave.set(selectorList).values());
		return uniques.join(", ");
	}
	
	/**
	 * Returns the type of the first known class the node carries, found by walking the map's keys
	 * in iteration order.
	 */
	private static String getSceneItemType(SceneNode node) {
		for (String className : NODE_CLASSES_TO_SCENEITEM_TYPES.keySet()) {
			if (node.containsClass(className)) return NODE_CLASSES_TO_SCENEITEM_TYPES.get(className);
		}
		// no known class found
		return ImageMapSceneItemTypes.TYPE_UNKNOWN;
	}
	
	/**
	 * Any type missing from the data-type map, TYPE_UNKNOWN included, gives DATA_TYPE_UNKNOWN.
	 */
	private static int getSceneItemDataType(String type) {
		Integer dataTypeValue = SCENEITEM_TYPES_TO_SCENEITEM_DATATYPES.get(type);
		return dataTypeValue == null ? ImageMapSceneItemDataTypes.DATA_TYPE_UNKNOWN : dataTypeValue.intValue();
	}
	
	/**
	 * Element items cast the node's datum to BundleDatum and return its original data list, so
	 * element-shape and element-label nodes must carry a BundleDatum. Scale items return the raw
	 * datum, and every other type returns null.
	 */
	private static Object getSceneItemData(SceneNode node, int dataType) {
		Object datum = node.getData();
		if (dataType == ImageMapSceneItemDataTypes.DATA_TYPE_ELEMENT) return ((BundleDatum)datum).originalDataList();
		else if (dataType == ImageMapSceneItemDataTypes.DATA_TYPE_SCALE) return datum;
		else return null;
	}
	
	// map from grouped type strings (ex: element-*) to component simple type strings (ex: element-shape, element-label)
	private static final OMap<String, ArrayEx<String>> GROUP_TYPES_TO_SIMPLE_TYPES = buildGroupTypeMap(); 
	/**
	 * Each group key lists its simple member types.
	 */
	private static OMap<String, ArrayEx<String>> buildGroupTypeMap() {
		OMap<String, ArrayEx<String>> result = new OMap<String, ArrayEx<String>>();
		result.put(ImageMapSceneItemTypes.TYPE_ELEMENT_ALL, new ArrayEx<String>(new String[] { ImageMapSceneItemTypes.TYPE_ELEMENT_SHAPE, ImageMapSceneItemTypes.TYPE_ELEMENT_LABEL } ));
		result.put(ImageMapSceneItemTypes.TYPE_AXIS_ALL, 	  new ArrayEx<String>(new String[] { ImageMapSceneItemTypes.TYPE_AXIS_TITLE, ImageMapSceneItemTypes.TYPE_AXIS_LINE, ImageMapSceneItemTypes.TYPE_AXIS_TICK, ImageMapSceneItemTypes.TYPE_AXIS_LABEL, ImageMapSceneItemTypes.TYPE_AXIS_GRIDLINE } ));
		result.put(ImageMapSceneItemTypes.TYPE_LEGEND_ALL,    new ArrayEx<String>(new String[] { ImageMapSceneItemTypes.TYPE_LEGEND_TITLE, ImageMapSceneItemTypes.TYPE_LEGEND_TICK, ImageMapSceneItemTypes.TYPE_LEGEND_LABEL } ));
		return result;
	}
		
	// map from simple type strings (ex: element-shape) to simple query strings (ex: .element-shape)
	private static final OMap<String, String> SCENEITEM_TYPES_TO_QUERIES = buildSceneItemMap();
	/**
	 * The values are selector fragments joined later with ", ". The legend-tick entry already
	 * names two classes, and axis-gridline selects grid-tick nodes.
	 */
	private static OMap<String, String> buildSceneItemMap() {
		
		// link-map from type strings to selector strings
		OMap<String, String> result = new OMap<String, String>();
		result.put(ImageMapSceneItemTypes.TYPE_ELEMENT_SHAPE, 	".element-shape");
		result.put(ImageMapSceneItemTypes.TYPE_ELEMENT_LABEL, 	".element-label");
		result.put(ImageMapSceneItemTypes.TYPE_AXIS_TITLE,	 	".axis-title");
		result.put(ImageMapSceneItemTypes.TYPE_AXIS_LINE, 		".axis-line");
		result.put(ImageMapSceneItemTypes.TYPE_AXIS_TICK, 		".axis-tick");
		result.put(ImageMapSceneItemTypes.TYPE_AXIS_LABEL, 		".axis-label");
		result.put(ImageMapSceneItemTypes.TYPE_AXIS_GRIDLINE, 	".grid-tick");
		result.put(ImageMapSceneItemTypes.TYPE_LEGEND_TITLE, 	".legendTitle");
		result.put(ImageMapSceneItemTypes.TYPE_LEGEND_TICK, 	".legendShape, .legendTickLine");
		result.put(ImageMapSceneItemTypes.TYPE_LEGEND_LABEL, 	".legendLabel");
		return result;
	}
	
	// map from node class names (ex: element-shape) to scene item type strings (same)
	private static final OMap<String, String> NODE_CLASSES_TO_SCENEITEM_TYPES = buildNodeClassMap();	
	/**
	 * The reverse of the query map: legendShape and legendTickLine both map back to legend-tick,
	 * and grid-tick maps to axis-gridline.
	 */
	private static OMap<String, String> buildNodeClassMap() {
		
		// link-map from CSS class strings to type strings
		OMap<String, String> result = new OMap<String, String>();
		result.put("element-shape", 	ImageMapSceneItemTypes.TYPE_ELEMENT_SHAPE);
		result.put("element-label", 	ImageMapSceneItemTypes.TYPE_ELEMENT_LABEL);
		result.put("axis-title", 		ImageMapSceneItemTypes.TYPE_AXIS_TITLE);
		result.put("axis-line", 		ImageMapSceneItemTypes.TYPE_AXIS_LINE);
		result.put("axis-tick", 		ImageMapSceneItemTypes.TYPE_AXIS_TICK);
		result.put("axis-label", 		ImageMapSceneItemTypes.TYPE_AXIS_LABEL);
		result.put("grid-tick", 		ImageMapSceneItemTypes.TYPE_AXIS_GRIDLINE);
		result.put("legendTitle", 		ImageMapSceneItemTypes.TYPE_LEGEND_TITLE);
		result.put("legendShape", 		ImageMapSceneItemTypes.TYPE_LEGEND_TICK);
		result.put("legendTickLine", 	ImageMapSceneItemTypes.TYPE_LEGEND_TICK);
		result.put("legendLabel", 		ImageMapSceneItemTypes.TYPE_LEGEND_LABEL);
		return result;
	}
	
	// map from simple type strings (ex: element-shape) to data type values (ex: ImageMapSceneItemDataTypes.DATA_TYPE_ELEMENT)
	private static final OMap<String, Integer> SCENEITEM_TYPES_TO_SCENEITEM_DATATYPES = buildDataTypeMap();
	/**
	 * Element types get ELEMENT. Ticks, labels and gridlines get SCALE. Titles and the axis line
	 * get OTHER, which getSceneItemData turns into null data.
	 */
	private static OMap<String, Integer> buildDataTypeMap() {
		OMap<String, Integer> result = new OMap<String, Integer>();
		result.put(ImageMapSceneItemTypes.TYPE_ELEMENT_SHAPE, Integer.valueOf(ImageMapSceneItemDataTypes.DATA_TYPE_ELEMENT));
		result.put(ImageMapSceneItemTypes.TYPE_ELEMENT_LABEL, Integer.valueOf(ImageMapSceneItemDataTypes.DATA_TYPE_ELEMENT));
		result.put(ImageMapSceneItemTypes.TYPE_AXIS_TITLE,	  Integer.valueOf(ImageMapSceneItemDataTypes.DATA_TYPE_OTHER));
		result.put(ImageMapSceneItemTypes.TYPE_AXIS_LINE, 	  Integer.valueOf(ImageMapSceneItemDataTypes.DATA_TYPE_OTHER));
		result.put(ImageMapSceneItemTypes.TYPE_AXIS_TICK, 	  Integer.valueOf(ImageMapSceneItemDataTypes.DATA_TYPE_SCALE));
		result.put(ImageMapSceneItemTypes.TYPE_AXIS_LABEL, 	  Integer.valueOf(ImageMapSceneItemDataTypes.DATA_TYPE_SCALE));
		result.put(ImageMapSceneItemTypes.TYPE_AXIS_GRIDLINE, Integer.valueOf(ImageMapSceneItemDataTypes.DATA_TYPE_SCALE));
		result.put(ImageMapSceneItemTypes.TYPE_LEGEND_TITLE,  Integer.valueOf(ImageMapSceneItemDataTypes.DATA_TYPE_OTHER));
		result.put(ImageMapSceneItemTypes.TYPE_LEGEND_TICK,   Integer.valueOf(ImageMapSceneItemDataTypes.DATA_TYPE_SCALE));
		result.put(ImageMapSceneItemTypes.TYPE_LEGEND_LABEL,  Integer.valueOf(ImageMapSceneItemDataTypes.DATA_TYPE_SCALE));
		return result;
	}
}
