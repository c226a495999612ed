/*
 * Holds one mapped node, built by ImageMapImpl from the node, its type, its data-type code, the
 * extracted data and the points from the geometry step. The fields are final, but the data and
 * points objects are stored and returned as given, not copied.
 */
package com.ibm.rave.library.ext.imagemap.internal;

import com.ibm.rave.core.geom.PointStruct;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.library.ext.imagemap.ImageMapSceneItem;

import java.util.List;

public class ImageMapSceneItemImpl implements ImageMapSceneItem {
	final SceneNode _node;
	final String _type;
	final int _dataType;
	final Object _data;
	final List<PointStruct> _points;
	ImageMapSceneItemImpl(SceneNode node, String type, int dataType, Object data, List<PointStruct> points) {
		_node = node;
		_type = type;
		_dataType = dataType;
		_data = data;
		_points = points;
	}
	
	@Override
	public SceneNode node() { return _node; }

	@Override
	public String type() { return _type; }

	@Override
	public int dataType() { return _dataType; }

	@Override
	public Object data() { return _data; }

	@Override
	public List<PointStruct> points() { return _points; }
}
