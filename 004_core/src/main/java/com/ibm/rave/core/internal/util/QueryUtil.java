/*
 * Picks the selection query engine that the global Configuration holds for a scene root.
 */
package com.ibm.rave.core.internal.util;

import com.ibm.rave.core.Configuration;
import com.ibm.rave.core.internal.selector.SelectionQueryEngine;
import com.ibm.rave.core.scene.SceneNode;

 public final class QueryUtil {

	private QueryUtil(){
		
	}
	
	static public SelectionQueryEngine getQueryEngine(SceneNode root) {
		Configuration config = Configuration.INSTANCE;
		if(root!=null) {
			// A match on the root's qualified name wins, and the namespace URI is the fallback.
			// The result may still be null, and a null root looks up the null key.
			SelectionQueryEngine result = config.getQueryEngine(root.getQualifiedName());
			if(result==null)
				result = config.getQueryEngine(root.getNamespaceURI());
			return result;
		}
		return config.getQueryEngine(null);
	}
}
