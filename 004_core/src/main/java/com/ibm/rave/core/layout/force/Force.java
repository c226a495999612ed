package com.ibm.rave.core.layout.force;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.event.BaseEvent;
import com.ibm.rave.core.event.Dispatcher;
import com.ibm.rave.core.geom.Dim;
import com.ibm.rave.core.geom.QuadTree;
import com.ibm.rave.core.nativeImpl.timer.Timer;
import com.ibm.rave.core.nativeImpl.timer.TimerEvent;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Force-directed graph layout. start() runs it on the Timer: on each tick links pull their ends
 * toward the link distance, gravity pulls every node toward the centre of the size, nodes repel
 * each other by their charge (Barnes-Hut over a quadtree) and positions move by Verlet
 * integration slowed by friction. The cooling parameter alpha starts at 0.1 and shrinks by 1% a
 * tick; below 0.005 the layout stops and fires "end". Listeners of "start", "tick" and "end" get
 * an EventObject.
 */
public class Force {

	public static class EventObject extends BaseEvent<Force> {
		public double alpha;

		EventObject(String type, Force target, double alpha) {
			super(type);
			this.target = target;
			this.alpha = alpha;
		}
	}

	private static final double GRAVITY = .1, THETA2 = .64;

	private static final QuadTree.ValueFunction<ForceNode> X = new QuadTree.ValueFunction<ForceNode>() {
		@Override
		public double getValue(ForceNode d, int i) {
			return d.x;
		}
	};

	private static final QuadTree.ValueFunction<ForceNode> Y = new QuadTree.ValueFunction<ForceNode>() {
		@Override
		public double getValue(ForceNode d, int i) {
			return d.y;
		}
	};

	private final Dispatcher<EventObject> event = Dispatcher.create("start", "tick", "end");
	private List<ForceNode> nodes = new ArrayEx<ForceNode>();
	private ForceLink[] links = {};
	private double width = 1, height = 1, friction = .9, alpha;
	/**
	 * A number, or a ValueFunction called with (this, link or node, index, -1).
	 */
	private Object linkDistance = 20.0, charge = -30.0;
	private double[] distances, charges;

	public Force nodes(List<ForceNode> n) {
		nodes = n;
		return this;
	}

	public Force links(ForceLink[] l) {
		links = l;
		return this;
	}

	public Force size(Dim d) {
		width = d.getWidth();
		height = d.getHeight();
		return this;
	}

	public Force linkDistance(double d) {
		linkDistance = d;
		return this;
	}

	public Force linkDistance(ValueFunction<Object, Object> f) {
		linkDistance = f;
		return this;
	}

	public Force charge(double c) {
		charge = c;
		return this;
	}

	public Force charge(ValueFunction<Object, Object> f) {
		charge = f;
		return this;
	}

	public Force friction(double f) {
		friction = f;
		return this;
	}

	/**
	 * Sets the listener of "start", "tick" or "end" (a ".name" suffix allows several); null
	 * removes it.
	 */
	public Force on(String type, RunFunction<EventObject> l) {
		event.on(type, l);
		return this;
	}

	/**
	 * Counts the links of each node, places unplaced nodes (at a placed neighbour, else at random
	 * within the size), evaluates link distances and charges, then runs the layout.
	 */
	public Force start() {
		int n = nodes.size(), m = links.length;
		for (int i = 0; i < n; i++) {
			nodes.get(i).index = i;
			nodes.get(i).weight = 0;
		}
		for (ForceLink l : links) {
			l.source.weight++;
			l.target.weight++;
		}
		for (ForceNode o : nodes) {
			if (Double.isNaN(o.x)) o.x = position(o, true);
			if (Double.isNaN(o.y)) o.y = position(o, false);
			if (Double.isNaN(o.px)) o.px = o.x;
			if (Double.isNaN(o.py)) o.py = o.y;
		}
		distances = new double[m];
		for (int i = 0; i < m; i++) {
			distances[i] = evaluate(linkDistance, links[i], i);
		}
		charges = new double[n];
		for (int i = 0; i < n; i++) {
			charges[i] = evaluate(charge, nodes.get(i), i);
		}
		boolean running = alpha > 0;
		alpha = .1;
		if (!running) {
			event.get("start").fire(new EventObject("start", this, alpha));
			Timer.INSTANCE.addEvent(new TimerEvent() {
				@Override
				public boolean run(double elapsedTime) {
					return tick();
				}
			});
		}
		return this;
	}

	@SuppressWarnings("unchecked")
	private double evaluate(Object v, Object d, int i) {
		return ObjectConverter.toDouble(v instanceof ValueFunction ? ((ValueFunction<Object, Object>) v).getValue(this, d, i, -1) : v);
	}

	private double position(ForceNode o, boolean x) {
		for (ForceLink l : links) {
			ForceNode other = l.source == o ? l.target : l.target == o ? l.source : null;
			if (other != null && !Double.isNaN(x ? other.x : other.y)) {
				return x ? other.x : other.y;
			}
		}
		return Math.random() * (x ? width : height);
	}

	/**
	 * One step of the simulation; returns true (and fires "end") once the layout has cooled.
	 */
	boolean tick() {
		if ((alpha *= .99) < .005) {
			alpha = 0;
			event.get("end").fire(new EventObject("end", this, alpha));
			return true;
		}
		for (int i = 0; i < links.length; i++) {
			ForceNode s = links[i].source, t = links[i].target;
			double x = t.x - s.x, y = t.y - s.y, l = x * x + y * y;
			if (l != 0) {
				l = Math.sqrt(l);
				l = alpha * (l - distances[i]) / l;
				x *= l;
				y *= l;
				// The lighter end (fewer links) moves more.
				double k = s.weight + t.weight != 0 ? (double) s.weight / (s.weight + t.weight) : .5;
				t.x -= x * k;
				t.y -= y * k;
				s.x += x * (1 - k);
				s.y += y * (1 - k);
			}
		}
		double k = alpha * GRAVITY;
		for (ForceNode o : nodes) {
			o.x += (width / 2 - o.x) * k;
			o.y += (height / 2 - o.y) * k;
		}
		if (charge instanceof ValueFunction || ObjectConverter.toDouble(charge) != 0) {
			QuadTree.RootQTNode<ForceNode> q = new QuadTree<ForceNode>().x(X).y(Y).quadtree(nodes);
			Map<QuadTree.QTNode<ForceNode>, double[]> acc = new IdentityHashMap<QuadTree.QTNode<ForceNode>, double[]>();
			accumulate(q, acc);
			for (ForceNode o : nodes) {
				if (o.fixed == 0) {
					q.visit(repulse(o, acc));
				}
			}
		}
		for (ForceNode o : nodes) {
			if (o.fixed != 0) {
				o.x = o.px;
				o.y = o.py;
			} else {
				o.x -= (o.px - (o.px = o.x)) * friction;
				o.y -= (o.py - (o.py = o.y)) * friction;
			}
		}
		event.get("tick").fire(new EventObject("tick", this, alpha));
		return false;
	}

	/**
	 * Sums the charge of each quad and its charge-weighted centre: {charge, cx, cy, charge of the
	 * quad's own point}.
	 */
	private double[] accumulate(QuadTree.QTNode<ForceNode> quad, Map<QuadTree.QTNode<ForceNode>, double[]> acc) {
		double[] a = new double[4];
		double cx = 0, cy = 0;
		if (!quad.leaf && quad.nodes != null) {
			for (QuadTree.QTNode<ForceNode> c : quad.nodes) {
				if (c != null) {
					double[] b = accumulate(c, acc);
					a[0] += b[0];
					cx += b[0] * b[1];
					cy += b[0] * b[2];
				}
			}
		}
		ForceNode p = quad.point;
		if (p != null) {
			// A point kept on an inner quad coincides with another: jiggle it apart.
			if (!quad.leaf) {
				p.x += Math.random() - .5;
				p.y += Math.random() - .5;
			}
			double k = alpha * charges[p.index];
			a[0] += a[3] = k;
			cx += k * p.x;
			cy += k * p.y;
		}
		a[1] = cx / a[0];
		a[2] = cy / a[0];
		acc.put(quad, a);
		return a;
	}

	/**
	 * A quad far enough away (its width over the distance below sqrt(0.64)) acts as one charge at
	 * its centre; otherwise its point acts alone and its children are visited.
	 */
	private static QuadTree.Visitor<ForceNode> repulse(final ForceNode node, final Map<QuadTree.QTNode<ForceNode>, double[]> acc) {
		return new QuadTree.Visitor<ForceNode>() {
			@Override
			public boolean visit(QuadTree.QTNode<ForceNode> quad, double x1, double y1, double x2, double y2) {
				double[] a = acc.get(quad);
				if (quad.point != node) {
					double dx = a[1] - node.x, dy = a[2] - node.y, dw = x2 - x1, dn = dx * dx + dy * dy;
					if (dw * dw / THETA2 < dn) {
						node.px -= dx * a[0] / dn;
						node.py -= dy * a[0] / dn;
						return true;
					}
					if (quad.point != null && dn > 0) {
						node.px -= dx * a[3] / dn;
						node.py -= dy * a[3] / dn;
					}
				}
				return a[0] == 0;
			}
		};
	}
}
