/*
 * Defines the abstract scene-graph node that selections work on: tree navigation, attributes,
 * styles, CSS classes, event listeners, bound data and geometry. Many operations are final methods
 * that forward to a public extension field and pass this node as the first argument. Behaviour is
 * therefore changed by assigning a different implementation rather than by overriding. The other
 * operations are abstract and left to subclasses. Each extension field starts null, so the code
 * that assigns them (initExtensions is the subclass hook) must run before any forwarding method,
 * or that call throws NullPointerException.
 */
package com.ibm.rave.core.scene;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.event.EventListener;
import com.ibm.rave.core.geom.NodeRect;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.transform.Matrix;

import java.util.List;

public abstract class SceneNode implements ISceneNode {

	/**
	 * Key under which getData, setData and hasData keep the bound datum; it shares storage with
	 * ordinary properties, so setProperty with this key replaces the data.
	 */
	@InlineStringConstant
	public static final String DATA_PROPERTY = "__data__";

	@FunctionClass(value = "getParentNode", contextInvocation = true)
	@SwiftClosure("getParentNode")
	public interface GetParentNodeExtension {
		SceneNode getParentNode(SceneNode node);
	}

	public GetParentNodeExtension getParentNodeExt;

	/**
	 * Final, so subclasses cannot override it; change the behaviour by replacing getParentNodeExt.
	 */
	public final SceneNode getParentNode() {
		return getParentNodeExt.getParentNode(this);
	}

	abstract public SceneNode getOwner();

	abstract public void setOwner(SceneNode node);

	abstract public void setParentNode(SceneNode node);

	@FunctionClass(value = "appendChild", contextInvocation = true)
	@SwiftClosure("appendChild")
	public interface AppendChildExtension {
		void appendChild(SceneNode node, SceneNode childNode);
	}

	public AppendChildExtension appendChildExt;

	public final void appendChild(SceneNode n) {
		appendChildExt.appendChild(this, n);
	}

	@FunctionClass(value = "hasChildNodes", contextInvocation = true)
	@SwiftClosure("hasChildNodes")
	public interface HasChildNodesExtension {
		boolean hasChildNodes(SceneNode node);
	}

	public HasChildNodesExtension hasChildNodesExt;

	public final boolean hasChildNodes() {
		return hasChildNodesExt.hasChildNodes(this);
	}

	@FunctionClass(value = "getChildNodes", contextInvocation = true)
	@SwiftClosure("getChildNodes")
	public interface GetChildNodesExtension {
		List<SceneNode> getChildNodes(SceneNode node);
	}

	public GetChildNodesExtension getChildNodesExt;

	public final List<SceneNode> getChildNodes() {
		return getChildNodesExt.getChildNodes(this);
	}

	@FunctionClass(value = "getNextSibling", contextInvocation = true)
	@SwiftClosure("getNextSibling")
	public interface GetNextSiblingExtension {
		SceneNode getNextSibling(SceneNode node);
	}

	public GetNextSiblingExtension getNextSiblingExt;

	public final SceneNode getNextSibling() {
		return getNextSiblingExt.getNextSibling(this);
	}

	@FunctionClass(value = "getFirstChild", contextInvocation = true)
	@SwiftClosure("getFirstChild")
	public interface GetFirstChildExtension {
		SceneNode getFirstChild(SceneNode node);
	}

	public GetFirstChildExtension getFirstChildExt;

	public final SceneNode getFirstChild() {
		return getFirstChildExt.getFirstChild(this);
	}

	@FunctionClass(value = "getPreviousSibling", contextInvocation = true)
	@SwiftClosure("getPreviousSibling")
	public interface GetPreviousSiblingExtension {
		SceneNode getPreviousSibling(SceneNode node);
	}

	public GetPreviousSiblingExtension getPreviousSiblingExt;

	public final SceneNode getPreviousSibling() {
		return getPreviousSiblingExt.getPreviousSibling(this);
	}

	@FunctionClass(value = "insertBefore", contextInvocation = true)
	@SwiftClosure("insertBefore")
	public interface InsertBeforeExtension {
		void insertBefore(SceneNode node, SceneNode newNode, SceneNode beforeNode);
	}

	public InsertBeforeExtension insertBeforeExt;

	/**
	 * The argument order shifts: callers pass the new node and then the reference node, and the
	 * extension receives this as the parent in front of both.
	 */
	public final void insertBefore(SceneNode node, SceneNode before) {
		insertBeforeExt.insertBefore(this, node, before);
	}

	abstract public boolean dispatchEvent(Event event);

	abstract public EventListener<?> getEventListener(String eventType);

	abstract public void addEventListener(String eventType, EventListener<?> eventListener, boolean useCapture, String id);

	abstract public void addEventListener(String eventTypes, EventListener<?> eventListener);

	abstract public void addEventListener(String eventTypes, EventListener<?> eventListener, boolean useCapture);

	abstract public void removeEventListener(String eventType);

	abstract public void removeEventListener(String eventType, String id);

	abstract public void removeEventListeners(String eventType); // remove all named event listeners that match the type

	abstract public Object getAttribute(String attributeName);

	abstract public Object getAttributeNS(String namespace, String attributeName);

	abstract public void setAttributeNS(String namespace, String attributeName, Object attributeValue);

	abstract public void removeAttribute(String attributeName);

	abstract public void removeAttributeNS(String namespace, String attributeName);

	@FunctionClass(value = "setAttribute", contextInvocation = true)
	@SwiftClosure("setAttribute")
	public interface SetAttributeExtension {
		void setAttribute(SceneNode node, String attributeName, Object attributeValue);
	}

	public SetAttributeExtension setAttributeExt;

	/**
	 * Abstract rectangle hit test; intersection below is the single-point counterpart that returns
	 * one node.
	 */
	public abstract ArrayEx<SceneNode> intersectionList(RectStruct rect);

	public abstract double getSizePx(CSSSize s);

	public abstract String getText();

	/**
	 * Forwards to setTextExt, declared further down, while getText is abstract, so reading and
	 * writing text can come from different code.
	 */
	public final void setText(String text) {
		setTextExt.setText(this, text);

	}

	public abstract SceneNode intersection(double dx, double dy);

	public abstract Object getStyle(String styleName);

	@FunctionClass(value = "setStyle", contextInvocation = true)
	@SwiftClosure("setStyle")
	public interface SetStyleExtension {
		void setStyle(SceneNode node, String styleName, Object styleValue, String importance);
	}

	public SetStyleExtension setStyleExt;

	/**
	 * Supplies an empty string as the importance, so this overload never hands null to the
	 * extension; the three-argument form forwards priority unchanged, null included.
	 */
	public final void setStyle(String styleName, Object value) {
		setStyleExt.setStyle(this, styleName, value, "");
	}

	public final void setStyle(String styleName, Object value, String priority) {
		setStyleExt.setStyle(this, styleName, value, priority);
	}

	public abstract Object getComputedStyle(String styleName);

	public abstract void removeStyle(String styleName);

	@FunctionClass(value = "removeChild", contextInvocation = true)
	@SwiftClosure("removeChild")
	public interface RemoveChildExtension {
		boolean removeChild(SceneNode node, SceneNode childNode);
	}

	public RemoveChildExtension removeChildExt;

	/**
	 * Returns the extension's boolean unchanged; what true means is decided by that
	 * implementation.
	 */
	public final boolean removeChild(SceneNode child) {
		return removeChildExt.removeChild(this, child);
	}

	public abstract String getHtml();

	@FunctionClass(value = "setText", contextInvocation = true)
	@SwiftClosure("setText")
	public interface SetTextExtension {
		void setText(SceneNode node, String text);
	}

	public SetTextExtension setTextExt;

	abstract public void setHtml(String html);

	public abstract boolean containsClass(String className);

	public abstract boolean addClass(String className);

	public abstract boolean removeClass(String className);

	/**
	 * Reads through getProperty, so a missing datum yields whatever getProperty returns for an
	 * absent key.
	 */
	public final Object getData() {
		return getProperty(DATA_PROPERTY);
	}

	/**
	 * Routes through setPropertyExt, so replacing that extension also changes how bound data is
	 * stored.
	 */
	public final void setData(Object value) {
		setProperty(DATA_PROPERTY, value);
	}

	/**
	 * Asks hasProperty instead of testing getData for null, so presence follows the subclass's
	 * property bookkeeping rather than the stored value.
	 */
	public final boolean hasData() {
		return hasProperty(DATA_PROPERTY);
	}

	@FunctionClass(value = "setProperty", contextInvocation = true)
	@SwiftClosure("setProperty")
	public interface SetPropertyExtension {
		void setProperty(SceneNode node, String key, Object value);
	}

	public SetPropertyExtension setPropertyExt;

	@FunctionClass(value = "removeProperty", contextInvocation = true)
	@SwiftClosure("removeProperty")
	public interface RemovePropertyExtension {
		/**
		 * No dedicated method clears bound data; removeProperty(DATA_PROPERTY) reaches this
		 * extension instead.
		 */
		void removeProperty(SceneNode node, String key);
	}

	public RemovePropertyExtension removePropertyExt;

	public final void setProperty(String key, Object value) {
		setPropertyExt.setProperty(this, key, value);
	}

	public final void removeProperty(String key) {
		removePropertyExt.removeProperty(this, key);
	}

	public final void setAttribute(String key, Object value) {
		setAttributeExt.setAttribute(this, key, value);
	}

	public abstract Object getProperty(String key);

	public abstract boolean hasProperty(String key);

	public abstract String getName();

	public abstract String getNamespaceURI();

	public abstract String getQualifiedName();

	public abstract NodeRect getBoundingClientRect();

	// rave specific

	public abstract RaveRect getBBox();

	/**
	 * The default 0 matches none of the SceneNodeType codes, which are -1 for UNKNOWN and 1000
	 * upward otherwise; subclasses can override it.
	 */
	public int getDrawType() {
		return 0;
	}

	@FunctionClass(value = "getScreenCTM", contextInvocation = true)
	@SwiftClosure("getScreenCTM")
	public interface GetScreenCTMExtension {
		Matrix getScreenCTM(SceneNode node);
	}

	public GetScreenCTMExtension getScreenCTMExt;

	/**
	 * Returns whatever Matrix the extension yields; this class applies no transform itself.
	 */
	public final Matrix getScreenCTM() {
		return getScreenCTMExt.getScreenCTM(this);
	}

	@FunctionClass(value = "getCTM", contextInvocation = true)
	@SwiftClosure("getCTM")
	public interface GetCTMExtension {
		Matrix getCTM(SceneNode node);
	}

	public GetCTMExtension getCTMExt;

	public final Matrix getCTM() {
		return getCTMExt.getCTM(this);
	}

	abstract public OMap<String, String> getComputedStyles();

	/**
	 * No-op by default; subclasses may override it to release what they hold.
	 */
	public void dispose() {
	}

	/**
	 * Subclass hook for setting up extensions; every Ext field must be non-null before its
	 * forwarding final method is called.
	 */
	public abstract void initExtensions();
}
