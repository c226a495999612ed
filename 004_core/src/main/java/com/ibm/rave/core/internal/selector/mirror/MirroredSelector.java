/*
 * Gives selections a mirror operation and hooks mirroring into scene-node creation for each
 * namespace registered through register. register keys a map held in the current Rave context by
 * namespace URI, or "canvas" for canvas-named nodes. The first time a key is seen in that context,
 * it adds the mirroring node-extension factory and registers the mirror filter. mirror passes each
 * selected node to MirroredSceneNodeHelper. getSelectorFactory hands out a factory that makes
 * further MirroredSelector instances.
 */
package com.ibm.rave.core.internal.selector.mirror;

import com.ibm.rave.core.Configuration;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.context.RaveContextManager;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.util.QueryUtil;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.scene.SceneNodeExtensionFactory;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.Selector;

@SuppressWarnings("nls")
public class MirroredSelector extends Selector {
	private static String MIRROR_FILTER = "rave-mirror-filter";
	
	private static final String EXTENDED_NAMESPACES_KEY = "EXTENDED_NAMESPACES_KEY";
	
	private static final ExtensionFactory<Selector> factory = new ExtensionFactory<Selector>() {
		@Override
		public MirroredSelector create() {
			return new MirroredSelector();
		}
	};
	
	@SuppressWarnings("unchecked")
	private static OMap<String, Boolean> getExtendedNamespaces() {
		OMap<String, Boolean> namespaces = (OMap<String, Boolean>) RaveContextManager.INSTANCE.getRaveContext().getData(EXTENDED_NAMESPACES_KEY);
		if (namespaces == null) {
			namespaces = new OMap<String, Boolean>();
			RaveContextManager.INSTANCE.getRaveContext().putData(EXTENDED_NAMESPACES_KEY, namespaces);
		}
		return namespaces;
	}
	
	private static final SceneNodeExtensionFactory mirroringExtensionsFactory = new SceneNodeExtensionFactory() {
		@Override
		public void extend(SceneNode node, SceneNode context) {
			MirroredSceneNodeExtension.extend(node);
		}
	};
	
	@Override 
	protected ExtensionFactory<Selector> getSelectorFactory() {
		return factory;
	}

	public MirroredSelector() {
		this.needsNodeExtension = true;
	}
	@Override
	public Selector mirror(final boolean mirror) {
		this.each(new CallbackFunction<SceneNode>() {
			@Override
			public void run(SceneNode context, Object data, int index,
					int groupIndex) {
				MirroredSceneNodeHelper.mirrorNode(context, mirror);
			}
		});
		return this;
	}
	
	private static Configuration.FilterFunctionClass filterFunction = new Configuration.FilterFunctionClass() {
		@Override
		public SceneNode filter(SceneNode item, String query) {

			if(MirrorUtil.isGroupNode(item)){
				if (query != null) {
				  return QueryUtil.getQueryEngine(item).querySelector(query, item);
				}
				else {
					return null;
				}
			}			
			return item;		
		}		
	};
	
	public MirroredSelector register(SceneNode node) {
		String uri = node.getNamespaceURI();
		// The name match ignores case, so a node named "Canvas" is keyed under "canvas" whatever
		// its namespace URI.
		if ("canvas".equals(node.getName().toLowerCase())) {
			uri = "canvas";
		}
		OMap<String, Boolean> exendedNamespaces = getExtendedNamespaces();
		// A repeat call for a key already in the map adds nothing.
		if (!exendedNamespaces.containsKey(uri)) {	
			Rave.configuration.addSceneNodeExtensionFactory(uri, mirroringExtensionsFactory, 0);

			Configuration.INSTANCE.registerFilter(MIRROR_FILTER, filterFunction);

			
			exendedNamespaces.put(uri, true);
		}
		return this;
	}
}
