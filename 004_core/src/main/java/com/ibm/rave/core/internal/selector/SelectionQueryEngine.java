package com.ibm.rave.core.internal.selector;

import com.ibm.rave.core.scene.SceneNode;

import java.util.List;

/**
 * Interface that defines the querySelector API
 */
public interface SelectionQueryEngine {
	
	/**
	 * Implements element.matches(selector). Tests whether an element would be selected by the specified CSS selector.
	 * 
	 * @param node
	 * @param selector	
	 * 
	 * @return true if the supplied SceneNode matches the selector, false otherwise.
	 */
	public boolean matches(SceneNode node, String selector);

	/**
	 * Implements element.querySelector(selector). Returns the first element that matches selector.
	 * 
	 * @param selector
	 */
	public SceneNode querySelector(String selector);
	
	/**
	 * Implements element.querySelector(selector). Returns the first element that is a descendant of node that matches selector.
	 * 
	 * @param selector
	 * @param ownerSceneNode the node to search from
	 */
	public SceneNode querySelector(String selector, SceneNode ownerSceneNode);	

	/**
	 * Implements element.querySelectorAll(selector). Returns a list of the elements within the document that match the specified group of selectors.
	 * 
	 * @param selector
	 */
	public List<SceneNode> querySelectorAll(String selector);
	
	/**
	 * Implements element.querySelectorAll(selector). Returns a list of the elements below the given node that match the specified group of selectors.
	 * 
	 * @param selector
	 * @param ownerSceneNode the node to search from
	 */
	public List<SceneNode> querySelectorAll(String selector, SceneNode ownerSceneNode);

}
