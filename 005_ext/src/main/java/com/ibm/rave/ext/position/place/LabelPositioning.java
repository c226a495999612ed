package com.ibm.rave.ext.position.place;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.nativeImpl.timer.TimerEvent;
import com.ibm.rave.core.selector.RunFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves labels (the i-th label belongs to the i-th anchor) so they overlap each other and the
 * anchors less while staying near their anchors and inside width x height. Simulated annealing:
 * each sweep tries one random move per label and keeps it when the energy drops, or with a
 * chance that shrinks as the temperature cools to 0 over the sweeps. The sweeps run on the timer
 * in batches, each batch followed by a "tick" event; "end" follows the last one.
 */
public class LabelPositioning {

	/** What a "tick" or "end" listener receives. */
	public static class EventObject {
		public String type;
		/** Sweeps done so far. */
		public int sweep;
	}

	private static final int SWEEPS_PER_TICK = 50;
	private static final double W_DISTANCE = 0.2, W_LABEL = 30, W_ANCHOR = 30, W_OUTSIDE = 30;

	private List<LabelBox> labels = new ArrayList<LabelBox>();
	private List<AnchorPoint> anchors = new ArrayList<AnchorPoint>();
	private double width = 1, height = 1;
	private int sweeps = 1000;
	private final Map<String, RunFunction<EventObject>> listeners = new HashMap<String, RunFunction<EventObject>>();
	private boolean stopped;

	public LabelPositioning label(List<LabelBox> labels) {
		this.labels = labels;
		return this;
	}

	public LabelPositioning anchor(List<AnchorPoint> anchors) {
		this.anchors = anchors;
		return this;
	}

	public LabelPositioning width(double width) {
		this.width = width;
		return this;
	}

	public LabelPositioning height(double height) {
		this.height = height;
		return this;
	}

	public LabelPositioning numberOfSweeps(int sweeps) {
		this.sweeps = sweeps;
		return this;
	}

	/** Registers the listener of "tick" or "end" (one per type; null removes it). */
	public LabelPositioning on(String type, RunFunction<EventObject> listener) {
		listeners.put(type, listener);
		return this;
	}

	/** Ends the run after the current batch (or its "tick"); "end" is still fired. */
	public void stop() {
		stopped = true;
	}

	/** Schedules the sweeps on the timer; listeners may be added after this call. */
	public LabelPositioning start() {
		stopped = false;
		Rave.timer.addEvent(new TimerEvent() {
			private int done;

			@Override
			public boolean run(double elapsedTime) {
				for (int end = Math.min(sweeps, done + SWEEPS_PER_TICK); done < end && !stopped; done++) {
					sweep(1 - (double) done / sweeps);
				}
				fire("tick", done);
				boolean last = stopped || done >= sweeps;
				if (last) {
					fire("end", done);
				}
				return last;
			}
		});
		return this;
	}

	private void fire(String type, int sweep) {
		RunFunction<EventObject> listener = listeners.get(type);
		if (listener != null) {
			EventObject event = new EventObject();
			event.type = type;
			event.sweep = sweep;
			listener.run(event);
		}
	}

	private void sweep(double temperature) {
		double maxMove = Math.max(width, height) / 20;
		for (int i = 0; i < labels.size(); i++) {
			LabelBox label = labels.get(i);
			double x = label.x, y = label.y, before = energy(i);
			label.x += (Math.random() - 0.5) * maxMove;
			label.y += (Math.random() - 0.5) * maxMove;
			double delta = energy(i) - before;
			if (delta > 0 && Math.random() >= Math.exp(-delta / Math.max(temperature, 1e-9))) {
				label.x = x;
				label.y = y;
			}
		}
	}

	/** The part of the energy that label i is involved in. */
	private double energy(int i) {
		LabelBox l = labels.get(i);
		double energy = 0;
		if (i < anchors.size()) {
			AnchorPoint a = anchors.get(i);
			double dx = l.x + l.width / 2 - a.x, dy = l.y - l.height / 2 - a.y;
			energy += W_DISTANCE * Math.sqrt(dx * dx + dy * dy);
		}
		for (int j = 0; j < labels.size(); j++) {
			LabelBox o = labels.get(j);
			if (j != i) {
				energy += W_LABEL * overlap(l, o.x, o.y - o.height, o.x + o.width, o.y);
			}
		}
		for (AnchorPoint a : anchors) {
			energy += W_ANCHOR * overlap(l, a.x - a.r, a.y - a.r, a.x + a.r, a.y + a.r);
		}
		double inside = overlap(l, 0, 0, width, height);
		return energy + W_OUTSIDE * (l.width * l.height - inside);
	}

	private static double overlap(LabelBox l, double x1, double y1, double x2, double y2) {
		double w = Math.min(l.x + l.width, x2) - Math.max(l.x, x1);
		double h = Math.min(l.y, y2) - Math.max(l.y - l.height, y1);
		return w > 0 && h > 0 ? w * h : 0;
	}
}
