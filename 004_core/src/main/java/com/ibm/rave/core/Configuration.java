package com.ibm.rave.core;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.selector.SelectionQueryEngine;
import com.ibm.rave.core.scene.ImageFactory;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.scene.SceneNodeExtensionFactory;
import com.ibm.rave.core.scene.SceneNodeFactory;

import java.util.ArrayList;
import java.util.List;

/**
 *	Global configuration of the Rave library. From here, new backends can be installed
 *  into and makes the environment pluggable for future enhancements. Properties can be
 *  easily set during library initialization time allowing special library configurations
 *  to be installed or features enabled.
 */
public class Configuration {

	/**
	 * Key under which extend() stamps each node with the extCounter value that was current when
	 * the node was extended.
	 */
	@InlineStringConstant
	private static final String EXTENSION_KEY = "__rave-node-ext__";
	
	/**
	 * Mutable shared instance. Rave.configuration copies this reference once at class load, so
	 * reassigning this field later leaves that alias pointing at the old object.
	 */
	public static Configuration INSTANCE = new Configuration();

	/**
	 * Registries keyed by namespace URI. A null value is never stored because the setters remove
	 * the key instead.
	 */
	private final OMap<String, SceneNodeFactory> nodeFactories = new OMap<String, SceneNodeFactory>();
	private final OMap<String, ImageFactory> imageSnapshotFactories = new OMap<String, ImageFactory>();
	private final OMap<String, SelectionQueryEngine> queryEngines = new OMap<String, SelectionQueryEngine>();
	
	/**
	 * Created on the first registration. While it is null, extend() leaves every node untouched
	 * and unstamped.
	 */
	private OMap<String, List<SceneNodeExtensionFactory>> nodeExtensions;
	/**
	 * Generation counter, starting at 1 and bumped whenever an extension list changes. A node
	 * stamped with an older value is therefore stale.
	 */
	private int extCounter = 1;
	
	/**
	 * Created on the first registerFilter call. While it is null, filter and filterArray return
	 * their input unchanged.
	 */
	private OMap<String, FilterFunctionClass> filters;
	
	/**
	 * Returns the factory that can produce SceneNode instances for
	 * the given namespace.
	 * @param nsuri
	 * @return SceneNodeFactory The factory instance if available,
	 *         null otherwise.
	 */
	public SceneNodeFactory getSceneNodeFactory (String nsuri) {
		return nodeFactories.get(nsuri);
	}
	
	/**
	 * Returns the factory that can produce image snapshots for the
	 * given namespace.
	 * @param nsuri
	 * @return ImageFactory The factory instance if available,
	 *         null otherwise.
	 */
	public ImageFactory getImageFactory (String nsuri) {
		return imageSnapshotFactories.get(nsuri);
	}
	
	/**
	 * Sets the factory that can construct scene node elements for
	 * the given namespace.
	 * @param nsuri
	 * @param factory Scene node construction factory.
	 */
	public void setSceneNodeFactory (String nsuri, SceneNodeFactory factory) {
		// A null factory unregisters the namespace instead of storing null, so getSceneNodeFactory
		// then returns null for it.
		if (factory != null) {
			nodeFactories.put(nsuri, factory);
		} else {
			nodeFactories.remove(nsuri);
		}
	}
	
	/**
	 * Sets the factory that can construct image snapshots for
	 * the given namespace.
	 * @param nsuri
	 * @param factory Image snapshot factory.
	 */
	public void setImageFactory (String nsuri, ImageFactory factory) {
		if (factory != null) {
			imageSnapshotFactories.put(nsuri, factory);
		} else {
			imageSnapshotFactories.remove(nsuri);
		}
	}
	
	/**
	 * Returns the engine instance for querying scene graphs.
	 * @param nsuri
	 * @return SelectionQueryEngine The query engine if available,
	 *         null otherwise.
	 */
	public SelectionQueryEngine getQueryEngine(final String nsuri) {
		return queryEngines.get(nsuri);
	}
	
	/**
	 * Sets the query engine instance for the given namespace.
	 * Used to find scene graph elements.
	 * @param nsuri The namespace of the provider.
	 * @param queryEngine the query engine instance.
	 */
	public void setQueryEngine(final String nsuri, SelectionQueryEngine queryEngine) {
		if (queryEngine != null) {
			queryEngines.put(nsuri, queryEngine);
		} else {
			queryEngines.remove(nsuri);
		}
	}
	
	/**
	 * Registers an internal scene graph extension factory for
	 * the provided namespace URI and with the given ordering priority.
	 * @param namespaceUri
	 * @param factory
	 * @param priority (0 for first, negative or zero values are treated as first)
	 */
	public void addSceneNodeExtensionFactory(final String namespaceUri, final SceneNodeExtensionFactory factory, final int priority) {
		if (nodeExtensions == null) nodeExtensions = new OMap<String, List<SceneNodeExtensionFactory>>();
		List<SceneNodeExtensionFactory> list = nodeExtensions.get(namespaceUri);
		if (list != null) {
			// Priority is clamped to the list bounds. With two factories registered, priority -3
			// or 0 inserts at index 0, 1 inserts between them, and 2 or 99 appends.
			if (priority <= 0) {
				list.add(0, factory);
			} else if (priority >= list.size()) {
				list.add(factory);
			} else {
				list.add(priority, factory);
			}
		} else {
			// The first factory for a namespace starts its list, so priority has no effect here.
			list = new ArrayEx<SceneNodeExtensionFactory>(factory);
			nodeExtensions.put(namespaceUri, list);
		}
		// This also runs when the same factory is already present. Duplicates are kept and each
		// copy runs.
		extCounter ++; // force ext points to be reinitialized
	}
	
	/**
	 * Unregisters an internal scene graph extension factory for
	 * the provided namespace URI.
	 * @param namespaceUri
	 * @param factory
	 */
	public void removeSceneNodeExtensionFactory(final String namespaceUri, final SceneNodeExtensionFactory factory) {
		if (nodeExtensions == null) return;
		List<SceneNodeExtensionFactory> list = nodeExtensions.get(namespaceUri);
		if (list != null) {
			// Only the first equal entry is removed, and the counter changes only when something
			// was actually removed.
			int i = list.indexOf(factory);
			if (i >= 0) {
				list.remove(i);
				extCounter ++; // force ext points to be reinitialized
			}
		}
	}
	
	/**
	 * Extends the provided scene node with registered scene graph extension
	 * factories for the node namespace.
	 * @param node
	 * @param context Optional context. Parent node contains the context otherwise.
	 * @return the given node
	 */
	public SceneNode extend(final SceneNode node, final SceneNode context) {
		if (nodeExtensions != null) {
			// Null means this node has never been extended.
			Integer extId = (Integer)node.getProperty(EXTENSION_KEY);
			boolean extend = extId == null;
			if (!extend) {
				// A node stamped under an older generation gets node.initExtensions(). It is not
				// passed to the factories again from here.
				if (extId != extCounter) node.initExtensions();
			}			
			
			if (extend) {
				// The stamp is written before the factories run, so a factory that calls extend on
				// the same node does not restart the chain. It is also written when no factory
				// exists for the namespace.
				node.setProperty(EXTENSION_KEY, extCounter);
				final List<SceneNodeExtensionFactory> nodeExtFactories = nodeExtensions.get(node.getNamespaceURI());
				if (nodeExtFactories != null) {
					// Without an explicit context the parent supplies it, and that may be null.
					SceneNode extContext = context != null ? context : node.getParentNode();
					// Factories run in list order, so lower priority positions see the node first.
					for (SceneNodeExtensionFactory extFactory : nodeExtFactories) {
						extFactory.extend(node, extContext);
					}
				}
			}
		}
		return node;
	}
	
	/**
	 * Extends the provided scene node and its children with registered
	 * scene graph extension factories for the node namespace.
	 * @param node
	 * @return the given node
	 */
	public SceneNode extendRecursive(final SceneNode node) {
		// Pre-order: a node is extended before its children, and each child takes its parent as
		// context.
		extend(node, null);
		if (node.hasChildNodes()) {
			for (SceneNode n: node.getChildNodes()) {
				extendRecursive(n);
			}
		}
		return node;
	}
	
	/**
	 * Registers a filter function for the given filter key. Note,
	 * first filters will process first in the chain. If you want to
	 * insert a new filter between two existing filters, you need to
	 * unregister one of them first.
	 * @param filterKey
	 * @param filterFunction
	 */
	public void registerFilter(final String filterKey, final FilterFunctionClass filterFunction) {
		if (filters == null) filters = new OMap<String, FilterFunctionClass>();
		// Registering an existing key replaces its function.
		filters.put(filterKey, filterFunction);
	}
	
	/**
	 * Unregisters a filter function for the given filter key.
	 * @param filterKey
	 */
	public void unregisterFilter(final String filterKey) {
		if (filters != null) filters.remove(filterKey);
	}
	
	/**
	 * Applies all registered filters.
	 * @param item
	 * @param query may be null
	 * @return result node of filter pipeline.
	 */
	public SceneNode filter(SceneNode item, final String query) {
		SceneNode result = item;
		// A null item, or no registered filters, returns the item unchanged.
		if (filters != null && result != null) {
			for (String key: filters.keySet()) {
				FilterFunctionClass filterFunction = filters.get(key);
				result = filterFunction.filter(result, query);
				// A null result ends the pipeline and is what the caller gets back.
				if (result == null) break;
			}
		}
		return result;
	}
	
	/**
	 * Applies all registered filters.
	 * @param list
	 * @return array of filtered nodes.
	 */
	public List<SceneNode> filterArray(final List<SceneNode> list) {
		// With no filters or a null list, the same list instance is returned, not a copy.
		if (filters != null && list != null) {
			List<SceneNode> results = new ArrayList<SceneNode>();
			for (SceneNode n: list) {
				SceneNode item = n;
				for (String key: filters.keySet()) {
					FilterFunctionClass filterFunction = filters.get(key);
					// Each filter receives the previous filter's output, always with a null query.
					item = filterFunction.filter(item, null);
				}
				// Nodes filtered to null are dropped, so the result can be shorter than the input.
				if (item != null) results.add(item);
			}
			return results;
		}
		return list;
	}
	
	/**
	 * Filter callback. Returning null rejects the item.
	 */
	@FunctionClass("filter")
	@SwiftClosure("filter")
	public static interface FilterFunctionClass {
		SceneNode filter(SceneNode item, String query);
	}
}
