/*
 * Computes a treemap layout by giving each node a rectangle whose area is proportional to its
 * value. create builds the node list (or reuses it when sticky), places the root at the origin
 * with size _size, and scales each node's value to an area. It then walks down the tree, packing
 * each node's children into rows inside the parent's padded rectangle. In squarify mode, a row
 * ends when adding a child would worsen its aspect ratio. position writes the rectangles and
 * shrinks the free space, and with sticky on, later calls replay the saved row breaks through
 * stickify.
 */
package com.ibm.rave.core.layout.treemap;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.functions.TwoParamValueFunction;
import com.ibm.rave.core.internal.layout.treemap.Row;
import com.ibm.rave.core.internal.layout.treemap.TreemapRect;
import com.ibm.rave.core.layout.hierarchy.HierarchyBase;
import com.ibm.rave.core.layout.hierarchy.HierarchyUtil;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

import java.util.List;

public class Treemap extends HierarchyBase<TreemapNode, Treemap> {

	/**
	 * Default padding: returns the node's own rectangle unchanged.
	 */
	private final SingleValueFunction<TreemapRect, TreemapNode> treemapPadNull = new SingleValueFunction<TreemapRect, TreemapNode>() {

		@Override
		public TreemapRect getValue(TreemapNode node) {
			TreemapRect rect = new TreemapRect();
			rect.x = node.x;
			rect.y = node.y;
			rect.dx = node.dx;
			rect.dy = node.dy;
			return rect;
		}
	};

	/**
	 * Padding indices are 0 top, 1 right, 2 bottom, 3 left; e.g. dx 10, left 8, right 6 gives dx
	 * -4, so x moves by -2 and dx becomes 0, collapsing the box at its centre.
	 */
	private final TwoParamValueFunction<TreemapRect, TreemapNode, List<Double>> treemapPad = new TwoParamValueFunction<TreemapRect, TreemapNode, List<Double>>() {

		@Override
		public TreemapRect getValue(TreemapNode node, List<Double> padding) {
			TreemapRect rect = new TreemapRect();
			rect.x = node.x + ObjectConverter.toDouble(padding.get(3));
			rect.y = node.y + ObjectConverter.toDouble(padding.get(0));
			rect.dx = node.dx - ObjectConverter.toDouble(padding.get(1))
					- ObjectConverter.toDouble(padding.get(3));
			rect.dy = node.dy - ObjectConverter.toDouble(padding.get(0))
					- ObjectConverter.toDouble(padding.get(2));
			if (rect.dx < 0) {
				rect.x += rect.dx / 2;
				rect.dx = 0;
			}
			if (rect.dy < 0) {
				rect.y += rect.dy / 2;
				rect.dy = 0;
			}
			return rect;
		}
	};

	private boolean _round = true;
	/**
	 * Index 0 is the root width and index 1 is the root height.
	 */
	private List<Integer> _size = new ArrayEx<Integer>(new Integer[]{ 1, 1 });
	private Object _padding = null;
	private SingleValueFunction<TreemapRect, TreemapNode> _pad = treemapPadNull;

	private boolean _sticky = false;
	/**
	 * Node list saved by a sticky layout; while set, create reuses it instead of building a new
	 * hierarchy.
	 */
	private ArrayEx<TreemapNode> _stickies = null;

	private String _mode = "squarify";
	private Double _ratio = (0.5 * (1 + Math.sqrt(5)));

	/**
	 * Sets area to value times k, with a negative k counted as 0 and a NaN or non-positive result
	 * stored as 0; e.g. value 3, k 2 gives area 6.
	 */
	private void scale(List<TreemapNode> children, double k) {
		int i = -1, n = children.size();
		while (++i < n) {
			TreemapNode child;
			double area = (child = children.get(i)).value * (k < 0 ? 0 : k);
			child.area = (Double.isNaN(area) || area <= 0 ? 0 : area);
		}
	}

	/**
	 * Worst aspect ratio of the row laid along a side of length u, skipping zero-area nodes; e.g.
	 * u 4, areas 8 and 8, ratio 1: s² = 256, u² = 16, max(0.5, 2) = 2.
	 */
	private double worst(Row row, double u) {
		double _u = u, s = row.area, ar, rmax = 0, rmin = Double.POSITIVE_INFINITY, i = -1, n = row.length();

		while (++i < n) {
			if ((ar = row.get((int) i).area) == 0)
				continue;
			if (ar < rmin)
				rmin = ar;
			if (ar > rmax)
				rmax = ar;
		}
		s *= s;
		_u *= _u;
		return s != 0 ? Math.max((_u * rmax * _ratio) / s, s / (_u * rmin *
				_ratio)) : Double.POSITIVE_INFINITY;
	}

	/**
	 * Places the row as a strip of thickness v = area / u along the top of c when u equals c.dx,
	 * else down its left side, and removes the strip from c; f forces the strip to fill the rest
	 * of c. E.g. c 10x6, u 10, areas 12 and 8: v 2, widths 6 and 4, and c becomes y 2, dy 4.
	 */
	private void position(Row row, double u, TreemapRect c, boolean f) {
		int i = -1, n = row.length();
		double x = c.x, y = c.y, v = u != 0 ? roundFunction(row.area / u) : 0;

		if (u == c.dx) {
			TreemapNode o = null;
			if (f || v > c.dy)
				v = c.dy;
			while (++i < n) {
				o = row.get(i);
				o.x = x;
				o.y = y;
				o.dy = v;
				// Each width is capped at the space left in the strip.
				x += o.dx = Math.min(c.x + c.dx - x, v != 0 ? roundFunction(o.area / v) : 0);
			}
			// z records the row orientation on the last node of the row, which stickify reads
			// later; an empty row leaves c untouched.
			if (o != null) {
				o.z = true;
				o.dx += c.x + c.dx - x; // rounding error
				c.y += v;
				c.dy -= v;
			}
		} else {
			TreemapNode o = null;
			if (f || v > c.dx)
				v = c.dx;
			while (++i < n) {
				o = row.get(i);
				o.x = x;
				o.y = y;
				o.dx = v;
				y += o.dy = Math.min(c.y + c.dy - y, v != 0 ? roundFunction(o.area / v) : 0);
			}
			if (o != null) {
				o.z = false;
				o.dy += c.y + c.dy - y; // rounding error
				c.x += v;
				c.dx -= v;
			}
		}
	}

	// Lays out the children of a node in rows, then recurses into each child.
	private ArrayEx.ArrayValueFunction<TreemapNode, TreemapNode> squarify = new ArrayEx.ArrayValueFunction<TreemapNode, TreemapNode>() {
		@Override
		public TreemapNode getValue(TreemapNode node, int z, ArrayEx<TreemapNode> m) {
			ArrayEx<TreemapNode> children = node.children;
			if (children != null && children.size() != 0) {
				// Padded free space; each position call shrinks it as rows are placed.
				TreemapRect rect = _pad.getValue(node);
				Row row = new Row();
				// Works on a copy so that popping does not change node.children.
				ArrayEx<TreemapNode> remaining = children.slice();
				TreemapNode child;
				// slice uses the width, dice uses the height, and slice-dice uses dy at odd depths
				// and dx at even ones; any other mode uses the shorter side.
				double score = 0, best = Double.POSITIVE_INFINITY, u = _mode.equals("slice") ? rect.dx : _mode.equals("dice") ? rect.dy :
					_mode.equals("slice-dice") ? (ObjectConverter.toBoolean(node.depth & 1)) ? rect.dy : rect.dx :
					Math.min(rect.dx, rect.dy);
				int n;
				// k is the padded area divided by node.value, so each child gets its share of that
				// area.
				scale(remaining, rect.dx * rect.dy / node.value);
				row.area = 0;
				while ((n = remaining.size()) > 0) {
					// Children are taken from the end of the list; outside squarify, every child
					// is accepted into a single row.
					row.push((child = remaining.get(n - 1)));
					row.area += child.area;
					if (!_mode.equals("squarify") || (score = worst(row, u)) <= best) { // continue with this orientation
						remaining.pop();
						best = score;
					} else { // abort, and try a different orientation
						// The child that made the ratio worse stays in remaining and starts the
						// next row, measured against the shorter side of the space left.
						row.area -= (row.pop()).area;
						position(row, u, rect, false);
						u = Math.min(rect.dx, rect.dy);
						row = new Row();
						best = Double.POSITIVE_INFINITY;
					}
				}
				if (row.length() != 0) {
					// The last row is forced to fill whatever space remains.
					position(row, u, rect, true);
					row = new Row();
				}
				// Children are recursed into only after all of them have rectangles, because each
				// child's own layout starts from its rectangle.
				children.forEach(squarify);
			}
			return null;
		}
	};

	/**
	 * Replays a saved layout: each node whose z was set by position ends a row, with true meaning
	 * the row runs along the width; the loop stops when pop returns null.
	 */
	private ArrayEx.ArrayValueFunction<TreemapNode, TreemapNode> stickify = new ArrayEx.ArrayValueFunction<TreemapNode, TreemapNode>() {
		@Override
		public TreemapNode getValue(TreemapNode node, int z, ArrayEx<TreemapNode> m) {
			ArrayEx<TreemapNode> children = node.children;
			if (children != null && children.length() != 0) {
				TreemapRect rect = _pad.getValue(node);
				ArrayEx<TreemapNode> remaining = children.slice();
				Row row = new Row();
				TreemapNode child;
				scale(remaining, rect.dx * rect.dy / node.value);
				row.area = 0;
				while ((child = remaining.pop()) != null) {
					row.push(child);
					row.area += child.area;
					if (child.z != null) {
						position(row, child.z ? rect.dx : rect.dy, rect, remaining.length() == 0);
						row = new Row();
					}
				}
				children.forEach(stickify);
			}
			return null;
		}
	};

	public Treemap() {
	}

	@Override
	public ArrayEx<TreemapNode> create (TreemapNode d) {
		// Reused nodes keep their z flags, so stickify rebuilds the same rows.
		ArrayEx<TreemapNode> nodes = _stickies != null ? _stickies : super.create(d);
		TreemapNode root = nodes.get(0);
		root.x = 0.0;
		root.y = 0.0;
		root.dx = _size.get(0);
		root.dy = _size.get(1);
		if (_stickies != null) {
			HierarchyUtil.revalue(root, this);
		}
		// Gives the root an area of dx times dy; with size 100x50 that is 5000, but a root value
		// of 0 makes k infinite and value times k NaN, so the area is 0.
		scale(new ArrayEx<TreemapNode>(
			new TreemapNode[] { root }
		), root.dx * root.dy / root.value);
		(_stickies != null ? stickify : squarify).getValue(root, 0, new ArrayEx<TreemapNode>(new TreemapNode[] { root }));
		// Saved only after this layout, so the next create call uses stickify.
		if (_sticky) {
			_stickies = nodes;
		}
		return nodes;
	}

	public List<Integer> size() {
		return _size;
	}

	public Treemap size(List<Integer> size) {
		// The list is stored as given.
		_size = size;
		return this;
	}

	public Object padding() {
		return _padding;
	}

	/**
	 * A single value is wrapped and later applied to all four sides.
	 */
	public Treemap padding(double padding) {
		ArrayEx<Double> p = new ArrayEx<Double>();
		p.add(padding);
		return padding(p);
	}

	/**
	 * A one-element list pads all sides equally, a longer list is read as top, right, bottom,
	 * left, and an empty list means no padding.
	 */
	public Treemap padding (final List<Double> padding) {
		final Treemap self = this;
		final SingleValueFunction<TreemapRect, TreemapNode> padConstant =
			new SingleValueFunction<TreemapRect, TreemapNode>() {
				@Override
				public TreemapRect getValue(TreemapNode node) {
					return self.treemapPad.getValue(node, padding.size() == 1 ? new ArrayEx<Double>(new Double[] { padding.get(0), padding.get(0), padding.get(0), padding.get(0) }) : padding);
				}
			};
		_padding = padding;
		_pad = _padding == null || padding.size() == 0 ? treemapPadNull : padConstant;
		return this;
	}

	/**
	 * Called with each node and its depth; a Number pads all sides, a List is copied as the four
	 * sides, and any other result means no padding.
	 */
	public Treemap padding (final TwoParamValueFunction<Object, TreemapNode, Integer> padding) {
		final Treemap self = this;
		final SingleValueFunction<TreemapRect, TreemapNode> padFunction =
			new SingleValueFunction<TreemapRect, TreemapNode>() {
				@Override
				public TreemapRect getValue(TreemapNode node) {
					Object pObject = padding.getValue(node, node.depth);
					List p = null;

					if (pObject instanceof Number) {
						p = new ArrayEx<Double>(new Double[] {
							ObjectConverter.toDouble(pObject),
							ObjectConverter.toDouble(pObject),
							ObjectConverter.toDouble(pObject),
							ObjectConverter.toDouble(pObject)
						});
					} else if (pObject instanceof List) {
						List pList = (List)pObject;
						p = new ArrayEx<Object>();
						for (Object o : pList) {
							p.add(o);
						}
					}
					return p == null ? self.treemapPadNull.getValue(node) : self.treemapPad.getValue(node, p);
				}
			};
		_padding = padding;
		_pad = _padding == null ? treemapPadNull : padFunction;
		return this;
	}

	public boolean round() {
		return _round;
	}

	public Treemap round (boolean round) {
		_round = round;
		return this;
	}

	/**
	 * Math.round is applied only when rounding is on, which keeps strip sizes whole.
	 */
	private double roundFunction(Double value) {
		if (_round) {
			return Math.round((double)value);
		}
		return value;
	}

	public boolean sticky() {
		return _sticky;
	}

	public Treemap sticky(boolean sticky) {
		_sticky = sticky;
		// Drops the saved nodes so that the next create call lays out from scratch.
		_stickies = null;
		return this;
	}

	public double ratio() {
		return _ratio;
	}

	public Treemap ratio (double ratio) {
		_ratio = ratio;
		return this;
	}

	public String mode () {
		return _mode;
	}

	public Treemap mode (String mode) {
		// Concatenation turns null into "null", which matches no named mode, so it gets the
		// shorter-side, single-row behaviour.
		_mode = mode + "";
		return this;
	}
}
