package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.css.CSSUnit;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.event.EventListener;
import com.ibm.rave.core.geom.NodeRect;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.css.CSSStyle;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.transform.Matrix;
import com.ibm.rave.core.transform.MatrixUtil;
import com.ibm.rave.render.AbstractRenderer;
import com.ibm.rave.render.internal.nodes.cache.SceneNodeCacheManager;
import com.ibm.rave.render.internal.properties.SceneNodeDefaultStyles;
import com.ibm.rave.render.internal.properties.SceneNodeStyles;
import com.ibm.rave.render.internal.style.RenderStyleManager;
import com.ibm.rave.render.internal.style.ShadowStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every scene item: the tree, attributes, styles (cascaded by the SceneNodeStyleManager),
 * classes, properties, event listeners, bounding boxes, hit testing and SVG markup. Coordinates of
 * a node are in its own user space; getCTM maps them to the root, through the transform styles of
 * the node and its ancestors.
 */
public abstract class AbstractSceneNode extends SceneNode {

	private static final String XLINK = "http://www.w3.org/1999/xlink:";

	/** Keeps the style sheet rules of a node current when its id or classes change. */
	private static final AttributesListener ATTRIBUTES_LISTENER = new AttributesListener();

	static {
		AttributeHandler selectorsChanged = new AttributeHandler() {
			@Override
			public void handle(Object value, AbstractSceneNode node) {
				node.markExternalStyles();
				node.setDirty(true, false);
			}
		};
		ATTRIBUTES_LISTENER.handlers.put("id", selectorsChanged);
		ATTRIBUTES_LISTENER.handlers.put("class", selectorsChanged);
	}

	private static final Ext EXT = new Ext();

	final SceneNodeStyleManager styleManager = new SceneNodeStyleManager(this);

	/** Attribute values by name; a namespaced name is stored as namespace + ":" + name. */
	final Attributes attributes = new Attributes();

	/** The text content; "" when there is none, as in DOM. */
	protected String text = "";

	protected boolean invalidLayout = true;

	private final String nsuri;
	private final List<SceneNode> children = new ArrayList<SceneNode>();
	private final OMap<String, Object> properties = new OMap<String, Object>();
	private AbstractSceneNode parent;
	private SceneNode owner;
	private SceneTreeContext treeContext;
	private List<Listener> listeners;
	private boolean dirty;

	/**
	 * @param context a node of the tree this node is made for (its parent or owner); it gives the
	 *            owner and the tree context
	 */
	public AbstractSceneNode(String nsuri, SceneNode context) {
		this.nsuri = nsuri;
		if (context != null) {
			owner = context.getOwner() != null ? context.getOwner() : context;
			if (context instanceof AbstractSceneNode) {
				treeContext = ((AbstractSceneNode) context).treeContext;
			}
		}
		initExtensions();
	}

	@Override
	public void initExtensions() {
		getParentNodeExt = EXT;
		appendChildExt = EXT;
		insertBeforeExt = EXT;
		removeChildExt = EXT;
		hasChildNodesExt = EXT;
		getChildNodesExt = EXT;
		getFirstChildExt = EXT;
		getNextSiblingExt = EXT;
		getPreviousSiblingExt = EXT;
		setAttributeExt = EXT;
		setStyleExt = EXT;
		setTextExt = EXT;
		setPropertyExt = EXT;
		removePropertyExt = EXT;
		getCTMExt = EXT;
		getScreenCTMExt = EXT;
	}

	// ---- tree

	@Override
	public SceneNode getOwner() {
		return owner;
	}

	@Override
	public void setOwner(SceneNode node) {
		owner = node;
	}

	@Override
	public void setParentNode(SceneNode node) {
		parent = (AbstractSceneNode) node;
	}

	protected void setSceneTreeContext(SceneTreeContext context) {
		treeContext = context;
	}

	public AbstractRenderer getRenderer() {
		return treeContext == null ? null : treeContext.getRenderer();
	}

	public SceneNodeCacheManager getCacheManager() {
		return treeContext == null ? null : treeContext.getCacheManager();
	}

	/** A snapshot of the children. */
	public SceneNode[] getChildrenArray() {
		return children.toArray(new SceneNode[children.size()]);
	}

	@Override
	public String getNamespaceURI() {
		return nsuri;
	}

	@Override
	public String getQualifiedName() {
		return getName();
	}

	private void insert(SceneNode node, SceneNode before) {
		AbstractSceneNode child = (AbstractSceneNode) node;
		if (child.parent != null) {
			child.parent.detach(child);
		}
		int index = before == null ? -1 : children.indexOf(before);
		children.add(index < 0 ? children.size() : index, child);
		child.parent = this;
		child.adopt(owner, treeContext);
		child.dirty = false;
		child.setDirty(true, true);
	}

	private void adopt(SceneNode owner, SceneTreeContext context) {
		if (owner != null) {
			this.owner = owner;
		}
		if (context != null) {
			treeContext = context;
		}
		styleManager.setDirtyExternalStyles(true);
		for (SceneNode child : children) {
			((AbstractSceneNode) child).adopt(owner, context);
		}
	}

	private boolean detach(SceneNode child) {
		if (!children.contains(child)) {
			return false;
		}
		((AbstractSceneNode) child).setDirty(true, false);
		children.remove(child);
		((AbstractSceneNode) child).parent = null;
		return true;
	}

	private SceneNode sibling(int step) {
		if (parent == null) {
			return null;
		}
		int i = parent.children.indexOf(this) + step;
		return i >= 0 && i < parent.children.size() ? parent.children.get(i) : null;
	}

	// ---- attributes, classes, properties, text

	@Override
	public Object getAttribute(String attributeName) {
		return attributes.get(attributeName);
	}

	@Override
	public Object getAttributeNS(String namespace, String attributeName) {
		return getAttribute(namespace == null ? attributeName : namespace + ":" + attributeName);
	}

	@Override
	public void setAttributeNS(String namespace, String attributeName, Object attributeValue) {
		setAttribute(namespace == null ? attributeName : namespace + ":" + attributeName, attributeValue);
	}

	@Override
	public void removeAttribute(String attributeName) {
		setAttribute(attributeName, null);
	}

	@Override
	public void removeAttributeNS(String namespace, String attributeName) {
		setAttributeNS(namespace, attributeName, null);
	}

	/**
	 * A null value removes the attribute. An attribute named like a style also sets that style,
	 * marked as coming from an attribute, unless an inline style of that name is set; style sheet
	 * rules rank above it.
	 */
	private void putAttribute(String key, Object value) {
		Object old = attributes.get(key);
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, "points".equals(key) ? ObjectConverter.toString(value) : value);
		}
		int id = SceneNodeDefaultStyles.getIndex(key);
		CSSStyle style = id < 0 ? null : styleManager.getStyleByIndex(id);
		if (id < 0) {
			setDirty(true, true);
		} else if (value == null) {
			if (style != null && style.fromAttribute) {
				styleManager.removeStyle(key);
			}
		} else if (style == null || style.fromAttribute) {
			styleManager.setStyle(this, key, value, null);
			style = styleManager.getStyleByIndex(id);
			if (style != null) {
				style.fromAttribute = true;
			}
		}
		notifyAfterUpdate(1000, 2001, key, value, old);
	}

	public String getId() {
		Object id = attributes.get("id");
		return id == null ? null : id.toString();
	}

	/** The classes of the "class" attribute. */
	public List<String> getClassList() {
		List<String> classes = new ArrayList<String>();
		Object value = attributes.get("class");
		if (value != null) {
			for (String c : value.toString().trim().split("\\s+")) {
				if (c.length() > 0) {
					classes.add(c);
				}
			}
		}
		return classes;
	}

	@Override
	public boolean containsClass(String className) {
		return getClassList().contains(className);
	}

	@Override
	public boolean addClass(String className) {
		List<String> classes = getClassList();
		if (classes.contains(className)) {
			return false;
		}
		classes.add(className);
		setAttribute("class", String.join(" ", classes));
		return true;
	}

	@Override
	public boolean removeClass(String className) {
		List<String> classes = getClassList();
		if (!classes.remove(className)) {
			return false;
		}
		setAttribute("class", String.join(" ", classes));
		return true;
	}

	@Override
	public Object getProperty(String key) {
		return properties.get(key);
	}

	@Override
	public boolean hasProperty(String key) {
		return properties.containsKey(key);
	}

	@Override
	public String getText() {
		return text;
	}

	/** Like DOM textContent, setting the text replaces the children, and null gives "". */
	private void putText(String value) {
		for (SceneNode child : getChildrenArray()) {
			detach(child);
		}
		text = value == null ? "" : value;
		setDirty(true, true);
	}

	@Override
	public void setHtml(String html) {
		setText(html);
	}

	/**
	 * SVG markup of this node and its subtree: attributes, then the inline styles as a style
	 * attribute, then the text and the children.
	 */
	@Override
	public String getHtml() {
		// a root is named by its id, but its tag is "root" whatever the id
		String tag = this instanceof RootSceneItem ? "root" : getName();
		StringBuilder html = new StringBuilder("<").append(tag);
		for (String key : attributes.keySet()) {
			Object value = attributes.get(key);
			if (value != null) {
				html.append(' ').append(key.startsWith(XLINK) ? "xlink:" + key.substring(XLINK.length()) : key)
						.append("=\"").append(escape(ObjectConverter.toString(value))).append('"');
			}
		}
		String style = styleManager.serialize();
		if (style.length() > 0) {
			html.append(' ').append(style);
		}
		html.append('>').append(escape(text));
		for (SceneNode child : children) {
			html.append(child.getHtml());
		}
		return html.append("</").append(tag).append('>').toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- styles

	/** The inline style's value as it was set, or null. */
	@Override
	public Object getStyle(String styleName) {
		CSSStyle style = styleManager.getStyleByName(styleName);
		return style == null || style.fromAttribute ? null : style.rawValue;
	}

	/** The computed style's text value, or null for an unknown name. */
	@Override
	public Object getComputedStyle(String styleName) {
		int id = SceneNodeDefaultStyles.getIndex(styleName);
		CSSStyle style = id < 0 ? null : computeCSSStyle(id);
		return style == null ? null : style.rawValue;
	}

	/** Every computed style as text, with "font" built from the font longhands. */
	@Override
	public OMap<String, String> getComputedStyles() {
		computeStylesToRoot();
		OMap<String, String> styles = new OMap<String, String>();
		for (int i = 0; i < SceneNodeStyles.propertyNames.size(); i++) {
			CSSStyle style = getComputedCSSStyle(i);
			if (style != null && style.rawValue != null) {
				styles.put(SceneNodeStyles.propertyNames.get(i), ObjectConverter.toString(style.rawValue));
			}
		}
		styles.put("font", RenderStyleManager.getFont(this).toString());
		return styles;
	}

	@Override
	public void removeStyle(String styleName) {
		styleManager.removeStyle(styleName);
	}

	/**
	 * Brings the computed styles up to date. A computed geometry or font style that changed
	 * invalidates the layout.
	 */
	public void computeStyles() {
		int before = layoutStylesHash();
		styleManager.computeStyles();
		if (before != layoutStylesHash()) {
			invalidateLayout();
			notifyAfterUpdate(1000, 2002, null, null, null);
		}
	}

	private int layoutStylesHash() {
		int hash = 1;
		for (int i = 0; i < SceneNodeStyles.propertyNames.size(); i++) {
			if (SceneNodeStyles.isLayoutStyle(i)) {
				hash = 31 * hash + System.identityHashCode(styleManager.computedStyles.get(i));
			}
		}
		return hash;
	}

	/** Computes the styles of the ancestors from the top down, then of this node. */
	protected void computeStylesToRoot() {
		if (parent != null) {
			parent.computeStylesToRoot();
		}
		computeStyles();
	}

	private static void computeTree(AbstractSceneNode node) {
		for (SceneNode child : node.children) {
			((AbstractSceneNode) child).computeStyles();
			computeTree((AbstractSceneNode) child);
		}
	}

	/** The computed style entry, as of the last computeStyles. */
	public CSSStyle getComputedCSSStyle(int id) {
		return styleManager.getComputedCSSStyle(id);
	}

	public Object getComputedStyleValue(int id) {
		return styleManager.getComputedStyleValue(id);
	}

	protected CSSStyle computeCSSStyle(int id) {
		computeStylesToRoot();
		return getComputedCSSStyle(id);
	}

	protected Object computeStyleValue(int id) {
		CSSStyle style = computeCSSStyle(id);
		return style == null ? null : style.value;
	}

	public double getComputedSizePx(int id) {
		return getSizePx((CSSSize) getComputedStyleValue(id));
	}

	/** em sizes are relative to the node's font. */
	@Override
	public double getSizePx(CSSSize size) {
		if (size != null && size.unit == CSSUnit.UNIT_EM) {
			return size.value * RenderStyleManager.getFont(this).getSize();
		}
		return toPx(size);
	}

	/**
	 * A size in pixels at 96 per inch; null gives 0, em is taken at the default 10px font and a
	 * percentage as a fraction (50% gives 0.5).
	 */
	public static double toPx(CSSSize size) {
		if (size == null) {
			return 0;
		}
		CSSUnit u = size.unit;
		double factor = u == CSSUnit.UNIT_PT ? 96.0 / 72
				: u == CSSUnit.UNIT_PC ? 16
						: u == CSSUnit.UNIT_IN ? 96
								: u == CSSUnit.UNIT_MM ? 96 / 25.4
										: u == CSSUnit.UNIT_CM ? 96 / 2.54
												: u == CSSUnit.UNIT_EM ? 10 : u == CSSUnit.UNIT_PERCENT ? 0.01 : 1;
		return size.value * factor;
	}

	public boolean isVisible() {
		return styleManager.isVisible();
	}

	public boolean isDrawable() {
		return true;
	}

	public ShadowStyle getShadow() {
		return (ShadowStyle) getComputedStyleValue(46);
	}

	protected void notifyAfterUpdate(int type, int subType, String key, Object toValue, Object fromValue) {
		ATTRIBUTES_LISTENER.afterUpdate(type, subType, key, toValue, fromValue, this);
	}

	private void markExternalStyles() {
		styleManager.setDirtyExternalStyles(true);
		for (SceneNode child : children) {
			((AbstractSceneNode) child).markExternalStyles();
		}
	}

	// ---- layout and painting

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Marking a node dirty tells its renderer, which schedules a repaint.
	 */
	public void setDirty(boolean dirty, boolean invalidateLayout) {
		if (dirty) {
			if (invalidateLayout) {
				invalidateLayout();
			}
			AbstractRenderer renderer = getRenderer();
			if (renderer != null) {
				if (!this.dirty) {
					renderer.makeDirty(this);
				}
				renderer.handleDrawEvent(0, this);
			}
		}
		this.dirty = dirty;
	}

	protected void invalidateLayout() {
		invalidLayout = true;
	}

	public void layout() {
		if (invalidLayout) {
			doLayout();
			invalidLayout = false;
		}
	}

	/** Reads the node's geometry from its computed styles. */
	public abstract void doLayout();

	public abstract void paint(AbstractRenderer renderer);

	public void postPaint(AbstractRenderer renderer) {
	}

	// ---- geometry

	/** The box of the node in its own user space, from its last layout. */
	protected abstract RaveRect calculateBBox();

	@Override
	public RaveRect getBBox() {
		computeStylesToRoot();
		layout();
		return calculateBBox();
	}

	/** The box in the node's user space, with its children. */
	public RaveRect getBoundingClientRectBBox() {
		return getBBox();
	}

	@Override
	public NodeRect getBoundingClientRect() {
		RaveRect box = getBoundingClientRectBBox();
		RectStruct r = MatrixUtil.transformBounds(new RectStruct(box.x, box.y, box.width, box.height), getScreenCTM());
		return new NodeRect(r.x, r.x + r.width, r.y + r.height, r.y, r.width, r.height);
	}

	/** The transforms of the ancestors and the node, multiplied from the root down. */
	private Matrix ctm() {
		computeStylesToRoot();
		Matrix m = new Matrix();
		for (AbstractSceneNode n = this; n != null; n = n.parent) {
			Matrix t = (Matrix) n.getComputedStyleValue(11);
			if (t != null) {
				m = t.multiply(m);
			}
		}
		return m;
	}

	/** Bounding boxes overlap (edges touching count) and the clip path, if any, is hit. */
	protected boolean intersects(RectStruct rect) {
		RaveRect b = calculateBBox();
		return b.x <= rect.x + rect.width && rect.x <= b.x + b.width && b.y <= rect.y + rect.height
				&& rect.y <= b.y + b.height && intersectsClip(rect);
	}

	protected boolean intersectsClip(RectStruct rect) {
		ClipPathSceneItem clip = (ClipPathSceneItem) NodeUtil.findSceneNode(this, (String) getComputedStyleValue(44),
				new int[] { 1014 });
		if (clip == null) {
			return true;
		}
		clip.computeStylesToRoot();
		computeTree(clip);
		clip.doLayout();
		return clip.intersects(rect);
	}

	/** The descendants hit by a rectangle given in root coordinates, in document order. */
	@Override
	public ArrayEx<SceneNode> intersectionList(RectStruct rect) {
		ArrayEx<SceneNode> hits = new ArrayEx<SceneNode>();
		computeStylesToRoot();
		computeTree(this);
		collect(rect, hits, false);
		return hits;
	}

	/** The front-most node at a point in root coordinates: this node or a descendant, or null. */
	@Override
	public SceneNode intersection(double x, double y) {
		ArrayEx<SceneNode> hits = new ArrayEx<SceneNode>();
		computeStylesToRoot();
		computeTree(this);
		collect(new RectStruct(x, y, 0, 0), hits, true);
		return hits.isEmpty() ? null : hits.get(hits.size() - 1);
	}

	/**
	 * Tests the visible, drawable nodes that are not groups, with the rectangle mapped into each
	 * node's user space. Nodes that are not drawable are skipped with their subtree.
	 */
	private void collect(RectStruct rect, List<SceneNode> hits, boolean self) {
		if (!isDrawable()) {
			return;
		}
		if (self && getDrawType() != 1004 && isVisible() && !"none".equals(getComputedStyleValue(42))
				&& !"none".equals(getComputedStyleValue(26))) {
			layout();
			Matrix ctm = getCTM();
			if (ctm.a * ctm.d != ctm.b * ctm.c && intersects(MatrixUtil.transformBounds(rect, ctm.inverse()))) {
				hits.add(this);
			}
		}
		for (SceneNode child : getChildrenArray()) {
			((AbstractSceneNode) child).collect(rect, hits, true);
		}
	}

	// ---- events

	private static final class Listener {
		final String type;
		final String id;
		final EventListener<?> listener;
		final boolean capture;

		Listener(String type, String id, EventListener<?> listener, boolean capture) {
			this.type = type;
			this.id = id;
			this.listener = listener;
			this.capture = capture;
		}
	}

	/** Splits "type.id" into type and id; an explicit id wins. */
	private static String[] typeAndId(String type, String id) {
		int dot = type.indexOf('.');
		return dot < 0 ? new String[] { type, id }
				: new String[] { type.substring(0, dot), id != null ? id : type.substring(dot + 1) };
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private boolean hasListener(String type) {
		if (listeners != null) {
			for (Listener l : listeners) {
				if (l.type.equals(type)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Types may be a space separated list, each "type" or "type.id". A listener replaces the one of
	 * the same type and id; a null listener removes it. The renderer is told of the first listener
	 * of a type and of the removal of the last.
	 */
	@Override
	public void addEventListener(String eventTypes, EventListener<?> eventListener, boolean useCapture, String id) {
		for (String each : eventTypes.trim().split("\\s+")) {
			String[] typeId = typeAndId(each, id);
			remove(typeId[0], typeId[1], false);
			if (eventListener != null) {
				if (!hasListener(typeId[0]) && getRenderer() != null) {
					getRenderer().registerEvent(typeId[0], this);
				}
				if (listeners == null) {
					listeners = new ArrayList<Listener>();
				}
				listeners.add(new Listener(typeId[0], typeId[1], eventListener, useCapture));
			}
		}
	}

	@Override
	public void addEventListener(String eventTypes, EventListener<?> eventListener) {
		addEventListener(eventTypes, eventListener, false, null);
	}

	@Override
	public void addEventListener(String eventTypes, EventListener<?> eventListener, boolean useCapture) {
		addEventListener(eventTypes, eventListener, useCapture, null);
	}

	@Override
	public EventListener<?> getEventListener(String eventType) {
		String[] typeId = typeAndId(eventType, null);
		if (listeners != null) {
			for (Listener l : listeners) {
				if (l.type.equals(typeId[0]) && same(l.id, typeId[1])) {
					return l.listener;
				}
			}
		}
		return null;
	}

	@Override
	public void removeEventListener(String eventType) {
		String[] typeId = typeAndId(eventType, null);
		remove(typeId[0], typeId[1], false);
	}

	@Override
	public void removeEventListener(String eventType, String id) {
		remove(eventType, id, false);
	}

	/** "type" removes every listener of the type, ".id" every listener with the id. */
	@Override
	public void removeEventListeners(String eventType) {
		String[] typeId = typeAndId(eventType, null);
		remove(typeId[0], typeId[1], typeId[1] == null);
	}

	/** An empty type matches every type. */
	private void remove(String type, String id, boolean anyId) {
		if (listeners == null) {
			return;
		}
		for (Listener l : listeners.toArray(new Listener[listeners.size()])) {
			if ((type.length() == 0 || l.type.equals(type)) && (anyId || same(l.id, id))) {
				listeners.remove(l);
				if (!hasListener(l.type) && getRenderer() != null) {
					getRenderer().unregisterEvent(l.type, this);
				}
			}
		}
	}

	/**
	 * Runs the capture listeners from the root down to the parent, the listeners of this node,
	 * then, for a bubbling event, the other listeners from the parent up, until propagation stops.
	 *
	 * @return false when a listener prevented the default
	 */
	@Override
	public boolean dispatchEvent(Event event) {
		if (event.target == null) {
			event.target = this;
		}
		List<AbstractSceneNode> path = new ArrayList<AbstractSceneNode>();
		for (AbstractSceneNode n = parent; n != null; n = n.parent) {
			path.add(n);
		}
		event.eventPhase = Event.CAPTURING_PHASE;
		for (int i = path.size() - 1; i >= 0 && !event.propagationStopped; i--) {
			path.get(i).fire(event, true, false);
		}
		event.eventPhase = Event.AT_TARGET;
		if (!event.propagationStopped) {
			fire(event, false, true);
		}
		event.eventPhase = Event.BUBBLING_PHASE;
		for (int i = 0; i < path.size() && event.bubbles && !event.propagationStopped; i++) {
			path.get(i).fire(event, false, false);
		}
		event.eventPhase = Event.NONE;
		return !event.defaultPrevented;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void fire(Event event, boolean capture, boolean atTarget) {
		if (listeners == null) {
			return;
		}
		event.currentTarget = this;
		for (Listener l : listeners.toArray(new Listener[listeners.size()])) {
			if (event.immediatePropagationStopped) {
				return;
			}
			if (l.type.equals(event.type) && (atTarget || l.capture == capture)) {
				((EventListener) l.listener).onEvent(this, event);
			}
		}
	}

	// ---- storage

	/** The attribute store; getByIndex reads "d" (16) and "points" (17). */
	static final class Attributes extends OMap<String, Object> {
		Object getByIndex(int index) {
			return get(index == 16 ? "d" : index == 17 ? "points" : SceneNodeStyles.propertyNames.get(index));
		}
	}

	/** The tree, attribute, style, text, property and transform operations behind SceneNode's wrappers. */
	private static final class Ext implements GetParentNodeExtension, AppendChildExtension, InsertBeforeExtension,
			RemoveChildExtension, HasChildNodesExtension, GetChildNodesExtension, GetFirstChildExtension,
			GetNextSiblingExtension, GetPreviousSiblingExtension, SetAttributeExtension, SetStyleExtension,
			SetTextExtension, SetPropertyExtension, RemovePropertyExtension, GetCTMExtension, GetScreenCTMExtension {

		@Override
		public SceneNode getParentNode(SceneNode node) {
			return ((AbstractSceneNode) node).parent;
		}

		@Override
		public void appendChild(SceneNode node, SceneNode childNode) {
			((AbstractSceneNode) node).insert(childNode, null);
		}

		@Override
		public void insertBefore(SceneNode node, SceneNode newNode, SceneNode beforeNode) {
			((AbstractSceneNode) node).insert(newNode, beforeNode);
		}

		@Override
		public boolean removeChild(SceneNode node, SceneNode childNode) {
			return ((AbstractSceneNode) node).detach(childNode);
		}

		@Override
		public boolean hasChildNodes(SceneNode node) {
			return !((AbstractSceneNode) node).children.isEmpty();
		}

		@Override
		public List<SceneNode> getChildNodes(SceneNode node) {
			ArrayEx<SceneNode> copy = new ArrayEx<SceneNode>();
			copy.addAll(((AbstractSceneNode) node).children);
			return copy;
		}

		@Override
		public SceneNode getFirstChild(SceneNode node) {
			List<SceneNode> children = ((AbstractSceneNode) node).children;
			return children.isEmpty() ? null : children.get(0);
		}

		@Override
		public SceneNode getNextSibling(SceneNode node) {
			return ((AbstractSceneNode) node).sibling(1);
		}

		@Override
		public SceneNode getPreviousSibling(SceneNode node) {
			return ((AbstractSceneNode) node).sibling(-1);
		}

		@Override
		public void setAttribute(SceneNode node, String attributeName, Object attributeValue) {
			((AbstractSceneNode) node).putAttribute(attributeName, attributeValue);
		}

		@Override
		public void setStyle(SceneNode node, String styleName, Object styleValue, String importance) {
			((AbstractSceneNode) node).styleManager.setStyle(node, styleName, styleValue, importance);
		}

		@Override
		public void setText(SceneNode node, String text) {
			((AbstractSceneNode) node).putText(text);
		}

		@Override
		public void setProperty(SceneNode node, String key, Object value) {
			((AbstractSceneNode) node).properties.put(key, value);
		}

		@Override
		public void removeProperty(SceneNode node, String key) {
			((AbstractSceneNode) node).properties.remove(key);
		}

		@Override
		public Matrix getCTM(SceneNode node) {
			return ((AbstractSceneNode) node).ctm();
		}

		@Override
		public Matrix getScreenCTM(SceneNode node) {
			return ((AbstractSceneNode) node).ctm();
		}
	}
}
