/*
 * Exposes a word cloud node as a chart datum; the original data is the node's data, returned in a
 * new single-element list on each call to the list method.
 */
package com.ibm.rave.bundles.data;

import com.ibm.rave.bundles.components.wordcloud.WordCloudDataNode;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.library.framework.internal.BundleDatum;

import java.util.List;

public class WordCloudDatum implements BundleDatum {

	public WordCloudDataNode _node;

	public Object originalData() {
		return _node.data;
	}

	public List<Object> originalDataList() {
		ArrayEx<Object> list = new ArrayEx<Object>();
		list.add(_node.data);
		return list;
	}
}
