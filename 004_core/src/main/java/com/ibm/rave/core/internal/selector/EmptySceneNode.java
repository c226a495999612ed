/*
 * A scene node that ignores most operations and keeps only a per-instance property bag. It has no
 * parent, owner, attributes, styles, classes, text, listeners or geometry. The property calls in
 * the base class reach the bag through three shared static extension objects, which initExtensions
 * installs. Both constructors run initExtensions first, so those hooks are in place before setData
 * or any later call.
 */
package com.ibm.rave.core.internal.selector;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.event.EventListener;
import com.ibm.rave.core.geom.NodeRect;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.scene.SceneNode;

/**
 * SceneNode implementation that ignores most operations and only keeps properties in a local bag.
 */
public class EmptySceneNode extends SceneNode {

	/**
	 * This single instance is shared by every EmptySceneNode. It casts the context to
	 * EmptySceneNode, so it works only where initExtensions installed it. Putting the same key
	 * twice keeps the last value.
	 */
	private static final SetPropertyExtension SET_PROPERTY_EXT = new SetPropertyExtension() {		
		public void setProperty(SceneNode context, String key, Object value) {
			((EmptySceneNode)context).propertyBag.put(key, value);
		}
	};
	
	/**
	 * The parent is always null, which matches setParentNode discarding its argument.
	 */
	private static final GetParentNodeExtension GET_PARENT_NODE_EXT = new GetParentNodeExtension() {		
		public SceneNode getParentNode(SceneNode context) {
			return null;
		}
	};
	
	/**
	 * Removes the key from the bag of the node passed as context, not from any shared store.
	 */
	private static final RemovePropertyExtension REMOVE_PROPERTY_EXT = new RemovePropertyExtension() {		
		public void removeProperty(SceneNode context, String key) {
			((EmptySceneNode)context).propertyBag.remove(key);
		}
	};
	
	/**
	 * The only state the node holds. Only hasProperty and getProperty read it, and only the two
	 * static property extensions write it.
	 */
	private final OMap<String,Object> propertyBag = new OMap<String,Object>();
	
	public EmptySceneNode() {
		this.initExtensions();
	}
	
	public EmptySceneNode(Object data) {
		this.initExtensions();
		this.setData(data);
	}	
	
	public SceneNode getOwner() {
		return null;
	}

	public void setOwner(SceneNode owner) {
		
	}

	public void setParentNode(SceneNode parent) {
		
	}
	
	/**
	 * Reports success without reaching any listener, because the addEventListener overloads never
	 * store one.
	 */
	public boolean dispatchEvent(Event event) {
		return true;
	}

	public EventListener<?> getEventListener(String eventType) {
		return null;
	}

	public void addEventListener(String eventType, EventListener<?> listener) {
		//no-op
	}

	public void addEventListener(String eventType, EventListener<?> listener, boolean useCapture) {
		//no-op
	}

	public void addEventListener(String eventType, EventListener<?> listener, boolean useCapture, String group) {
		//no-op
	}

	public void removeEventListener(String eventType) {
		//no-op
	}

	public void removeEventListener(String eventType, String group) {
		//no-op
	}

	public void removeEventListeners(String group) {
		//no-op
	}

	public Object getAttribute(String attribute) {
		return null;
	}

	public Object getAttributeNS(String namespace, String attribute) {
		return null;
	}

	public void setAttributeNS(String namespace, String attribute, Object value) {
		//no-op
	}

	public void removeAttribute(String attribute) {
		//no-op
	}

	public void removeAttributeNS(String namespace, String attribute) {
		//no-op
	}

	public Object getStyle(String styleName) {
		return null;
	}

	public Object getComputedStyle(String styleName) {
		return null;
	}

	public void removeStyle(String styleName) {
		//no-op
	}

	public String getText() {
		return null;
	}

	public String getHtml() {
		return null;
	}

	public void setHtml(String html) {
		//no-op
	}

	public boolean containsClass(String className) {
		return false;
	}

	public boolean addClass(String className) {
		return false;
	}

	public boolean removeClass(String className) {
		return false;
	}

	/**
	 * The answer depends only on the bag, so a key shows up here only after it was set through the
	 * set-property extension.
	 */
	public boolean hasProperty(String propName) {
		return propertyBag != null ? propertyBag.containsKey(propName) : false;
	}

	public Object getProperty(String key) {
		return this.propertyBag != null ? this.propertyBag.get(key) : null;
	}

	public String getName() {
		return null;
	}

	public String getNamespaceURI() {
		return null;
	}
	
	public String getQualifiedName() {
		return null;
	}

	public NodeRect getBoundingClientRect() {
		return null;
	}
	
	/**
	 * Returns a new zero-sized rectangle on each call instead of null, so callers can read its
	 * fields; getBoundingClientRect returns null instead.
	 */
	public RaveRect getBBox() {
		return new RaveRect(0,0,0,0);
	}

	/**
	 * Draw type 0 matches none of the draw types that MirrorUtil tests. Since getOwner is null,
	 * isGroupOrOwnerNode is false here, and enabling mirroring on this node does nothing.
	 */
	public int getDrawType() {
		return 0;
	}

	/**
	 * Replaces only the set-property, get-parent and remove-property hooks; every other extension
	 * field keeps what the base class gave it.
	 */
	@Override
	public void initExtensions() {

		this.setPropertyExt = SET_PROPERTY_EXT;
		this.getParentNodeExt = GET_PARENT_NODE_EXT;
		this.removePropertyExt = REMOVE_PROPERTY_EXT;	
	}

	/**
	 * Returns a new empty list on each call, so callers may change it without affecting other
	 * callers.
	 */
	public ArrayEx<SceneNode> intersectionList(RectStruct rect) {
		return new ArrayEx<SceneNode>();
	}

	public SceneNode intersection(double x, double y) {
		return null;
	}

	public OMap<String,String> getComputedStyles() {
		return null;
	}

	public double getSizePx(CSSSize size) {
		return 0;
	}
}
