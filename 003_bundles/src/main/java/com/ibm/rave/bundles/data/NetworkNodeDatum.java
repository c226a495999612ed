/*
 * Wraps a force-layout node as a chart datum; the original data is the node's data, and the list
 * method returns it in a new single-element list on each call.
 */
package com.ibm.rave.bundles.data;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.layout.force.ForceNode;
import com.ibm.rave.library.framework.internal.BundleDatum;

import java.util.List;

public class NetworkNodeDatum implements BundleDatum{
	
	public ForceNode _forceNode;
	
	public Object originalData(){
		return _forceNode.data;
	}
	
	public List<Object> originalDataList(){
		ArrayEx<Object> list = new ArrayEx<Object>();
		list.add(_forceNode.data);
		return list;
	}

}
