package com.ibm.rave.core.internal.nativeImpl;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.context.RaveContextManager;
import com.ibm.rave.core.internal.selector.EmptySceneNode;
import com.ibm.rave.core.scene.SceneNode;

@FunctionClass("init")
public class PlatformInitialization {
	
	/**
	 * Groups the three placeholder nodes so that one context data entry holds them all.
	 */
	private static class PlatformInitializationNodes{
		final SceneNode window;
		final SceneNode document;
		final SceneNode documentBodyElement;
		
		PlatformInitializationNodes(){
			
	        window = new EmptySceneNode();
	        document = new EmptySceneNode();
	        documentBodyElement = new EmptySceneNode();
		}
	}
	
	@InlineStringConstant
	private static final String PLATFORM_INITIALIZATION_KEY = "PLATFORM_INITIALIZATION_KEY";
	
	/**
	 * The first call in a context creates the nodes and stores them; later calls return that same
	 * instance, so every getter in one context sees the same three nodes.
	 */
	private static PlatformInitializationNodes getPlatformInitializationNodes() {
		//Check to see if the nodes aren't already created
		PlatformInitializationNodes platformInitializationNodes = (PlatformInitializationNodes)RaveContextManager.INSTANCE.getRaveContext().getData(PLATFORM_INITIALIZATION_KEY);
		if (platformInitializationNodes == null){
			platformInitializationNodes = new PlatformInitializationNodes();
			RaveContextManager.INSTANCE.getRaveContext().putData(PLATFORM_INITIALIZATION_KEY, platformInitializationNodes);
		}
		return platformInitializationNodes;
	}

	public static void init() {
	}
	
	public static SceneNode getDocumentElement(final SceneNode node) {
		// A non-null node resolves to the root of its own tree; only null falls back to the shared
		// body placeholder.
		return node != null ? getRoot(node) : getPlatformInitializationNodes().documentBodyElement;
	}

	public static SceneNode getWindow(final SceneNode node) {
		return node != null ? getRoot(node) : getPlatformInitializationNodes().window;
	}
	
	public static SceneNode getDocument() {
		return getPlatformInitializationNodes().document;
	}
	
	public static SceneNode getDocumentBodyElement(){
		return getPlatformInitializationNodes().documentBodyElement;
	}
	
	private static SceneNode getRoot(final SceneNode node) {
		SceneNode root = node;
		// The loop has an empty body and climbs parent links until none remain; for a body whose
		// parent is html, whose parent is document, it returns document.
		for (SceneNode parent;(parent = root.getParentNode()) != null;root = parent);
		return root;
	}
}
