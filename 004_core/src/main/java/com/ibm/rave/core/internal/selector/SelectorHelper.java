/*
 * Static helpers for selections. each visits every non-null node in every group and passes both
 * indices to a callback. selector and selectorAll turn a selector argument into a ValueFunction
 * that queries under the node it is given.
 */
package com.ibm.rave.core.internal.selector;

import com.ibm.rave.core.Configuration;
import com.ibm.rave.core.internal.util.QueryUtil;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.SelectorGroup;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.List;

public final class SelectorHelper {

	@SuppressWarnings("unchecked")
	public static <T extends Selection<T>> T each(T selection, CallbackFunction<? super SceneNode> callback) {

		// j is the group index and i is the node's index within its group. Null slots are skipped
		// but still use up an index: a group [a, null, b] calls back with i=0 and i=2.
		for (int j = 0, m = selection.length() ; j < m ; j++) {		
			SelectorGroup group = selection.get(j);							
			for (int i = 0, n = group.size() ; i < n ; i++) {

				SceneNode node;

				if ((node = group.get(i)) != null) {					
					callback.run(node, node.getData(), i, j);									
				}					
			}
		}

		// Returns the same selection it was given, so calls can be chained.
		return (T) selection;
	}
	
	@SuppressWarnings("unchecked")
	public static ValueFunction<SceneNode, SceneNode> selector(final Object selector) {
		
		// A ValueFunction is returned unchanged. Any other non-null value is cast to String only
		// when the returned function runs, and a null selector yields a function that always
		// returns null.
		return selector instanceof ValueFunction ? (ValueFunction<SceneNode, SceneNode>)selector : new ValueFunction<SceneNode, SceneNode>() {			
			public SceneNode getValue(SceneNode node, Object data, int index, int groupIndex) {
				// Each node looks up its own query engine. The first match below that node then
				// goes through the configuration's filter together with the selector string.
				return (SceneNode) (selector != null ? Configuration.INSTANCE.filter(QueryUtil.getQueryEngine(node).querySelector((String)selector, node), (String)selector) : null);			
			}
		};	
	}
	
	@SuppressWarnings("unchecked")
	public static ValueFunction<SceneNode, List<SceneNode>> selectorAll(final Object selector) { 	
		
		return selector instanceof ValueFunction ? (ValueFunction<SceneNode, List<SceneNode>>)selector : new ValueFunction<SceneNode, List<SceneNode>>() {			
			public List<SceneNode> getValue(SceneNode node, Object data, int index, int groupIndex) {
				// The same as selector, but every match is collected and passed to filterArray,
				// which is not given the selector string.
				return (List<SceneNode>) (selector != null ? Configuration.INSTANCE.filterArray(QueryUtil.getQueryEngine(node).querySelectorAll((String)selector, node)) : null);			
			}
		};	
	}
}
