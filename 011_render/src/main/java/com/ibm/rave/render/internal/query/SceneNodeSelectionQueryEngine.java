/*
 * Matches CSS selectors against scene nodes and runs queries over scene trees. parse turns the
 * text into groups of compounds and caches them by exact text. matches walks each group right to
 * left, checking the node and then its parents or siblings by each combinator. query walks the
 * tree depth first, in preorder, either under an owner or over every registered root, and stops at
 * the first hit when only one is wanted.
 */
package com.ibm.rave.render.internal.query;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.selector.SelectionQueryEngine;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.internal.RendererConfiguration;
import com.ibm.rave.render.internal.nodes.RootProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * CSS selector queries over scene trees. Supported: "*", type, #id, .class, [attr] and
 * [attr=value] in any combination, :first-child and :not(compound), the descendant, child (>),
 * adjacent (+) and sibling (~) combinators, and comma separated groups. A compound with any other
 * pseudo-class matches nothing.
 * Results are in document order.
 */
public class SceneNodeSelectionQueryEngine implements SelectionQueryEngine {

	/** Parsed selector groups, by selector text. */
	private final Map<String, List<List<Compound>>> parsed = new ConcurrentHashMap<String, List<List<Compound>>>();

	public SceneNodeSelectionQueryEngine() {
	}

	@Override
	public boolean matches(SceneNode node, String selector) {
		for (List<Compound> complex : parse(selector)) {
			// The last compound of a group always belongs to the node itself. Empty groups, such
			// as the one after a trailing comma, are skipped.
			if (!complex.isEmpty() && matches(node, complex, complex.size() - 1)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public SceneNode querySelector(String selector) {
		List<SceneNode> found = query(selector, null, true);
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public SceneNode querySelector(String selector, SceneNode ownerSceneNode) {
		List<SceneNode> found = query(selector, ownerSceneNode, true);
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public List<SceneNode> querySelectorAll(String selector) {
		return query(selector, null, false);
	}

	@Override
	public List<SceneNode> querySelectorAll(String selector, SceneNode ownerSceneNode) {
		return query(selector, ownerSceneNode, false);
	}

	/**
	 * The descendants of the owner that match; without an owner every registered root and its
	 * descendants.
	 */
	private List<SceneNode> query(String selector, SceneNode owner, boolean first) {
		List<SceneNode> found = new ArrayEx<SceneNode>();
		if (owner != null) {
			search(owner, selector, found, first);
		} else {
			// The loop runs over a copy of the registered providers list.
			for (RootProvider provider : new ArrayList<RootProvider>(RendererConfiguration.INSTANCE.getRootProviders())) {
				SceneNode root = provider.getRoot();
				// Roots are tested themselves; with an owner, only the owner's descendants are
				// tested.
				if (matches(root, selector)) {
					found.add(root);
				}
				// This reads as (first && !found.isEmpty()) || search(...): a root that matches
				// ends a first-only query before its subtree is searched. A search for all matches
				// returns false, so every root is visited.
				if (first && !found.isEmpty() || search(root, selector, found, first)) {
					break;
				}
			}
		}
		return found;
	}

	/** @return true when the first match was wanted and found */
	private boolean search(SceneNode node, String selector, List<SceneNode> found, boolean first) {
		// Each child is added before its descendants, which keeps the results in document order.
		for (SceneNode child : node.getChildNodes()) {
			if (matches(child, selector)) {
				found.add(child);
				if (first) {
					return true;
				}
			}
			if (search(child, selector, found, first)) {
				return true;
			}
		}
		return false;
	}

	/** Matches from the right: compound k against the node, then its combinator leftwards. */
	private static boolean matches(SceneNode node, List<Compound> complex, int k) {
		Compound c = complex.get(k);
		if (!c.matches(node)) {
			return false;
		}
		if (k == 0) {
			return true;
		}
		// The combinator stored on compound k joins it to compound k-1.
		switch (c.combinator) {
		case '>': {
			SceneNode parent = node.getParentNode();
			return parent != null && matches(parent, complex, k - 1);
		}
		case '+': {
			SceneNode previous = node.getPreviousSibling();
			return previous != null && matches(previous, complex, k - 1);
		}
		case '~':
			for (SceneNode s = node.getPreviousSibling(); s != null; s = s.getPreviousSibling()) {
				if (matches(s, complex, k - 1)) {
					return true;
				}
			}
			return false;
		// A space means any ancestor, and every ancestor is tried, so "svg rect" matches however
		// deep the rect lies.
		default:
			for (SceneNode a = node.getParentNode(); a != null; a = a.getParentNode()) {
				if (matches(a, complex, k - 1)) {
					return true;
				}
			}
			return false;
		}
	}

	/** One compound selector and the combinator that joins it to the one before. */
	private static final class Compound {
		/**
		 * A space means descendant. The first compound's combinator is never read, because k == 0
		 * returns first.
		 */
		char combinator = ' ';
		String tag;
		String id;
		/**
		 * Set for an unsupported pseudo-class or a :not whose argument is not a single compound;
		 * the compound then never matches.
		 */
		boolean never;
		boolean firstChild;
		/** compounds given in :not(...) */
		final List<Compound> nots = new ArrayList<Compound>();
		final List<String> classes = new ArrayList<String>();
		/** name, value (null for presence) pairs */
		final List<String[]> attributes = new ArrayList<String[]>();

		boolean matches(SceneNode node) {
			// The tag is compared case-sensitively with getName, and the id with the text of the
			// id attribute.
			if (never || tag != null && !tag.equals(node.getName()) || id != null && !id.equals(text(node.getAttribute("id")))
					|| firstChild && node.getPreviousSibling() != null) {
				return false;
			}
			for (Compound not : nots) {
				if (not.matches(node)) {
					return false;
				}
			}
			for (String c : classes) {
				if (!node.containsClass(c)) {
					return false;
				}
			}
			for (String[] a : attributes) {
				Object value = node.getAttribute(a[0]);
				// A null expected value only tests that the attribute is present; otherwise the
				// attribute's toString must equal it.
				if (value == null || a[1] != null && !a[1].equals(text(value))) {
					return false;
				}
			}
			return true;
		}

		private static String text(Object value) {
			return value == null ? null : value.toString();
		}
	}

	private List<List<Compound>> parse(String selector) {
		// The same text may be parsed twice by concurrent callers; the last put wins.
		List<List<Compound>> groups = parsed.get(selector);
		if (groups == null) {
			groups = new ArrayList<List<Compound>>();
			List<Compound> complex = new ArrayList<Compound>();
			Compound current = null;
			char combinator = ' ';
			int i = 0, n = selector.length();
			while (i < n) {
				char c = selector.charAt(i);
				// Whitespace only ends the compound. In "g > rect" the spaces clear current, '>'
				// is kept as pending, and rect gets it.
				if (Character.isWhitespace(c)) {
					current = null;
					i++;
				} else if (c == '>' || c == '+' || c == '~') {
					combinator = c;
					current = null;
					i++;
				} else if (c == ',') {
					groups.add(complex);
					complex = new ArrayList<Compound>();
					current = null;
					combinator = ' ';
					i++;
				} else {
					// A new compound takes the pending combinator, which then resets to
					// descendant.
					if (current == null) {
						current = new Compound();
						current.combinator = combinator;
						combinator = ' ';
						complex.add(current);
					}
					int start = ++i;
					if (c == '[') {
						while (i < n && selector.charAt(i) != ']') {
							i++;
						}
						// The text reaches up to ']' or the end and is split at the first '='.
						// [fill="red"] gives name fill and value red with the quotes removed.
						String[] pair = selector.substring(start, Math.min(i++, n)).split("=", 2);
						current.attributes.add(new String[] { pair[0].trim(),
								pair.length < 2 ? null : pair[1].trim().replaceAll("^[\"']|[\"']$", "") });
						continue;
					}
					if (c == ':') {
						while (i < n && (Character.isLetter(selector.charAt(i)) || selector.charAt(i) == '-')) {
							i++;
						}
						String pseudo = selector.substring(start, i);
						if ("first-child".equals(pseudo)) {
							current.firstChild = true;
						} else if ("not".equals(pseudo) && i < n && selector.charAt(i) == '(' && selector.indexOf(')', i) > 0) {
							int end = selector.indexOf(')', i);
							// The inner text is parsed and cached by the same method, and only its
							// first group is used. ":not(.a)" adds one compound; ":not(g rect)"
							// and ":not()" set never.
							List<Compound> inner = parse(selector.substring(i + 1, end)).get(0);
							if (inner.size() == 1) {
								current.nots.add(inner.get(0));
							} else {
								current.never = true;
							}
							i = end + 1;
						} else {
							current.never = true;
						}
						continue;
					}
					if (c != '#' && c != '.') {
						// Type names keep their first character; '#' and '.' are dropped.
						start--;
					}
					// The name stops at any character that begins another simple selector, so
					// "rect.a#b" gives tag rect, class a and id b.
					while (i < n && " \t\n\r>+~,#.[:".indexOf(selector.charAt(i)) < 0) {
						i++;
					}
					String name = selector.substring(start, i);
					if (c == '#') {
						current.id = name;
					} else if (c == '.') {
						current.classes.add(name);
					} else if (!"*".equals(name)) {
						current.tag = name;
					}
				}
			}
			// The last group is always added, so an empty selector gives one empty group, which
			// matches nothing.
			groups.add(complex);
			parsed.put(selector, groups);
		}
		return groups;
	}
}
