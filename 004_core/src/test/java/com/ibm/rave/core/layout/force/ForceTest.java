/*
 * Drives the force layout step by step by replacing the shared static Timer.INSTANCE with a timer
 * that queues events instead of scheduling them, then runs the queued event by hand until it
 * reports it is done. The listen helper logs start and end events with their alpha and merges each
 * run of tick events into one entry, which keeps the log short. Each test puts the saved timer
 * back afterwards.
 */
package com.ibm.rave.core.layout.force;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.Dim;
import com.ibm.rave.core.layout.Layout;
import com.ibm.rave.core.nativeImpl.timer.Timer;
import com.ibm.rave.core.nativeImpl.timer.TimerEvent;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ForceTest {
	/**
	 * Captured when the test instance is built, before captureTimer swaps the instance, so
	 * restoreTimer can put it back.
	 */
	private final Timer timer = Timer.INSTANCE;
	private final List<TimerEvent> queued = new ArrayEx<TimerEvent>();
	private final List<String> events = new ArrayEx<String>();

	/**
	 * Queues timer events instead of running them, so the test ticks the layout itself.
	 */
	@Before
	public void captureTimer() {
		Timer.INSTANCE = new Timer() {
			@Override
			public void addEvent(TimerEvent callback, double delay, double startTime) {
				queued.add(callback);
			}
		};
	}

	@After
	public void restoreTimer() {
		Timer.INSTANCE = timer;
	}

	private static ForceNode node(double x, double y) {
		ForceNode n = new ForceNode();
		n.x = x;
		n.y = y;
		return n;
	}

	private static ForceLink link(ForceNode s, ForceNode t) {
		ForceLink l = new ForceLink();
		l.source = s;
		l.target = t;
		return l;
	}

	private static double distance(ForceNode a, ForceNode b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	/**
	 * start must queue exactly one event; each run(15) call is one tick, and the loop stops when
	 * run returns true, so the count leaves out that final call.
	 */
	private int run(Force force) {
		force.start();
		assertEquals(1, queued.size());
		int ticks = 0;
		while (!queued.get(0).run(15)) {
			ticks++;
		}
		return ticks;
	}

	private Force listen(Force force) {
		RunFunction<Force.EventObject> l = new RunFunction<Force.EventObject>() {
			@Override
			public Object run(Force.EventObject e, Object... args) {
				// A tick is logged only when the previous entry is not already a tick.
				if (!e.type.equals("tick") || events.isEmpty() || !events.get(events.size() - 1).equals("tick")) {
					events.add(e.type + (e.type.equals("tick") ? "" : e.alpha));
				}
				return null;
			}
		};
		return force.on("start", l).on("tick", l).on("end", l);
	}

	@Test
	public void linkedNodesSettleNearLinkDistance() {
		ForceNode a = node(40, 50), b = node(60, 50), c = node(50, 60);
		ArrayEx<ForceNode> nodes = new ArrayEx<ForceNode>(a, b, c);
		Force force = listen(Layout.INSTANCE.force()).size(new Dim(100, 100)).charge(0).linkDistance(30).friction(.8)
				.nodes(nodes).links(new ForceLink[] { link(a, b), link(b, c) });
		// With fixed starting positions and no charge, the tick count and the event log repeat
		// exactly; alpha starts at 0.1 and ends at 0.
		int ticks = run(force);
		assertEquals(298, ticks);
		assertEquals("start0.1,tick,end0.0", events.toString());
		// weight counts the links a node takes part in, and b is in both; index is the node's
		// position in the node list.
		assertEquals(2, b.weight);
		assertEquals(2, c.index);
		// Gravity shortens the links a little.
		assertEquals(28, distance(a, b), 2);
		assertEquals(28, distance(b, c), 2);
	}

	@Test
	public void chargeRepelsAndUnplacedNodesGetPlaced() {
		ForceNode a = node(49, 50), b = node(51, 50), c = new ForceNode();
		ArrayEx<ForceNode> nodes = new ArrayEx<ForceNode>(a, b, c);
		Force force = Layout.INSTANCE.force().size(new Dim(100, 100)).nodes(nodes).links(new ForceLink[] { link(b, c) })
				.charge(new ValueFunction<Object, Object>() {
					@Override
					public Object getValue(Object context, Object d, int i, int j) {
						return -200;
					}
				}).linkDistance(new ValueFunction<Object, Object>() {
					@Override
					public Object getValue(Object context, Object d, int i, int j) {
						return 10;
					}
				});
		// start gives the unplaced node c the position of its linked neighbour b before any tick.
		force.start();
		// The unplaced node starts on its linked neighbour.
		assertEquals(51, c.x, 0);
		assertEquals(50, c.y, 0);
		while (!queued.get(0).run(15)) {
		}
		// A charge of -200 pushes a and b, which start 2 apart, more than 15 apart.
		assertTrue(distance(a, b) > 15);
		assertFalse(Double.isNaN(c.x + c.y));
		// Restarting a cooled layout runs it again on a new timer event.
		force.start();
		// The finished first event is still in the queue, so the restart's new event makes two.
		assertEquals(2, queued.size());
	}
}
