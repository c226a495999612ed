/*
 * Wraps a force-layout link and its two end nodes as a chart datum; its original data is the
 * link's data, which the list method returns inside a new single-element list on each call.
 */
package com.ibm.rave.bundles.data;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.layout.force.ForceLink;
import com.ibm.rave.library.framework.internal.BundleDatum;

import java.util.List;

public class NetworkLinkDatum implements BundleDatum{
	
	public ForceLink _forceLink;
	public NetworkNodeDatum source;
	public NetworkNodeDatum target;
	
	public Object originalData(){
		return _forceLink.data;
	}
	
	public List<Object> originalDataList(){
		ArrayEx<Object> list = new ArrayEx<Object>();
		list.add(_forceLink.data);
		return list;
	}

}
