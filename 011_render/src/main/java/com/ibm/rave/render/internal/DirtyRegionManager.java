/*
 * Tracks which screen area must be repainted between frames. Nodes reported through add contribute
 * their bounds to a running union rectangle. getClip and intersects lazily normalize that
 * rectangle into a padded, integer-aligned clip and test nodes against it. Each node's transformed
 * bounds are cached as a node property so later calls can reuse them. A new manager starts
 * globally dirty, and add records nothing in that state; clear switches to incremental tracking,
 * and forceRedraw switches back.
 */
package com.ibm.rave.render.internal;

import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.transform.MatrixUtil;
import com.ibm.rave.render.internal.nodes.AbstractSceneNode;

import java.util.ArrayList;
import java.util.List;

public final class DirtyRegionManager {

	/**
	 * Node property key under which computeBounds stores the node's last transformed bounds.
	 */
	private static final String DIRTY_CACHE = "__drc__"; //$NON-NLS-1$

	/**
	 * Pixels of padding added on every side of the dirty region when it is normalized.
	 */
	public static final int EXPAND = 2;

	private boolean globalDirty = true;

	/**
	 * Nodes added since the last normalize; their bounds are recomputed there so their current
	 * position also joins the region.
	 */
	private final List<AbstractSceneNode> dirtyNodes = new ArrayList<AbstractSceneNode>();

	private Rect dirtyRegion;

	/**
	 * Padded integer copy of dirtyRegion, reset to null whenever the region grows and rebuilt on
	 * demand by normalize.
	 */
	private Rect normalizedRegion;

	public boolean isGloballyDirty() {
		return globalDirty;
	}

	/**
	 * Uses the bounds cached by the previous computation, so the area the node covered before it
	 * changed is marked dirty; a node with no cache has its bounds computed now.
	 */
	public void add(AbstractSceneNode node) {
		if (!globalDirty) {
			dirtyNodes.add(node);

			addBounds(node, (RectStruct) node.getProperty(DIRTY_CACHE));
		}
	}

	private void addBounds(AbstractSceneNode node, RectStruct cache) {
		double left, right, top, bottom;

		if (cache == null) {
			RectStruct r = computeBounds(node);

			left = r.x;
			right = r.x + r.width;
			top = r.y;
			bottom = r.y + r.height;
		} else {
			left = cache.x;
			right = cache.x + cache.width;
			top = cache.y;
			bottom = cache.y + cache.height;
		}

		if (!globalDirty) {
			normalizedRegion = null;

			if (dirtyRegion == null) {
				dirtyRegion = new Rect(left, right, top, bottom);
			} else {
				dirtyRegion.left = Math.min(dirtyRegion.left, left);
				dirtyRegion.top = Math.min(dirtyRegion.top, top);
				dirtyRegion.bottom = Math.max(dirtyRegion.bottom, bottom);
				dirtyRegion.right = Math.max(dirtyRegion.right, right);
			}
		}
	}

	private RectStruct getDirtyBounds(AbstractSceneNode node) {
		RectStruct r = (RectStruct) node.getProperty(DIRTY_CACHE);

		if (r == null) {
			r = computeBounds(node);
		}

		return r;
	}

	private RectStruct computeBounds(AbstractSceneNode node) {
		RaveRect bBox = node.getBoundingClientRectBBox();

		double left = bBox.x;
		double top = bBox.y;
		double right = bBox.x + bBox.width;
		double bottom = bBox.y + bBox.height;

		double strokeWidth = node.getComputedSizePx(31);

		if (strokeWidth > 0) {
			// expand the dirty region by 1.5 times half the stroke width;
			// this approximation might be off for tiny dot like rects (especially
			// when closePath is not used)
			double expand = 3 * strokeWidth / 2 / 2;

			// Example: strokeWidth 4 gives expand 3 * 4 / 2 / 2 = 3, so a box 10 wide grows to 16
			// wide before the transform.
			left -= expand;
			top -= expand;

			right += expand;
			bottom += expand;
		}

		// Bounds are mapped through the node's CTM and cached, replacing any earlier entry, so the
		// next add treats these as the old bounds.
		RectStruct r = MatrixUtil.transformBounds(new RectStruct(left, top, right - left, bottom - top), node.getCTM());

		node.setProperty(DIRTY_CACHE, r);

		return r;
	}

	public void clear() {
		dirtyRegion = null;
		normalizedRegion = null;

		// reset the flag as well	
		globalDirty = false;

		dirtyNodes.clear();
	}

	/**
	 * Drops the caches only of nodes still pending in dirtyNodes; clear then empties that list
	 * before the flag is set back to true.
	 */
	public void forceRedraw() {
		// remove all the caches and set the globalDirty flag
		for (AbstractSceneNode node : dirtyNodes) {
			node.removeProperty(DIRTY_CACHE);
		}

		clear();
		globalDirty = true;
	}

	private void normalize() {
		// go thru all nodes and recompute and cache their bounds
		for (AbstractSceneNode node : dirtyNodes) {
			// Passing null forces fresh bounds, which are unioned into the region and cached, so
			// each node's current place is covered too.
			addBounds(node, null);
		}

		dirtyNodes.clear();

		// Example: left 10.3 and right 20.6 become floor(8.3) = 8 and ceil(22.6) = 23; every edge
		// is clamped at 0.
		normalizedRegion = new Rect(Math.max(0, Math.floor(dirtyRegion.left - EXPAND)),
				Math.max(0, Math.ceil(dirtyRegion.right + EXPAND)), Math.max(0, Math.floor(dirtyRegion.top - EXPAND)),
				Math.max(0, Math.ceil(dirtyRegion.bottom + EXPAND)));
	}

	/**
	 * Returns null when nothing has been added, which includes the globally dirty state because
	 * add records nothing then.
	 */
	public RaveRect getClip() {
		if (dirtyRegion != null) {
			if (normalizedRegion == null) {
				normalize();
			}

			return new RaveRect(normalizedRegion.left, normalizedRegion.top, normalizedRegion.right - normalizedRegion.left,
					normalizedRegion.bottom - normalizedRegion.top);
		}

		return null;
	}

	/**
	 * True whenever no region is tracked. Otherwise the node's cached or freshly computed bounds
	 * must overlap the padded region, and bounds that only touch an edge count as outside.
	 */
	public boolean intersects(AbstractSceneNode node) {
		if (dirtyRegion != null) {
			if (normalizedRegion == null) {
				normalize();
			}

			RectStruct r = getDirtyBounds(node);

			if ((r.x >= normalizedRegion.right) || (r.y >= normalizedRegion.bottom) || ((r.y + r.height) <= normalizedRegion.top)
					|| ((r.x + r.width) <= normalizedRegion.left)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Edge-based rectangle; its constructor takes left, right, top, bottom in that order.
	 */
	private static class Rect {
		double left, right, top, bottom;

		Rect(double left, double right, double top, double bottom) {
			this.left = left;
			this.right = right;
			this.top = top;
			this.bottom = bottom;
		}
	}
}
