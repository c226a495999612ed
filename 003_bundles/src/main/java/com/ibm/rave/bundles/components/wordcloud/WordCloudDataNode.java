/*
 * Cloud layout node that also carries the word's index, colour and source datum.
 */
package com.ibm.rave.bundles.components.wordcloud;

import com.ibm.rave.ext.layout.cloud.CloudDataNode;

public class WordCloudDataNode extends CloudDataNode {

	public int index;
	public Object color;
	public Object data;
}
