package com.ibm.rave.core.internal.geo;

import com.ibm.rave.core.geo.StreamListener;

/**
 * A stream listener whose six callbacks go to swappable handlers, so a listener can change state by
 * replacing a handler. Handlers that are not set do nothing.
 */
public class DelegatingStreamListener implements StreamListener {

	/** Common type of the handlers, the values of a delegate map keyed by handler name. */
	public interface BaseStreamStateHandler {
	}

	public interface StreamStateHandler extends BaseStreamStateHandler {
		void handle();
	}

	public interface StreamPointStateHandler extends BaseStreamStateHandler {
		void handle(double x, double y, double z);
	}

	static final StreamStateHandler NONE = () -> {};

	private StreamPointStateHandler point = (x, y, z) -> {};
	private StreamStateHandler lineStart = NONE, lineEnd = NONE, polygonStart = NONE,
			polygonEnd = NONE, sphere = NONE;
	private boolean valid = true;

	public DelegatingStreamListener() {
	}

	public void point(double x, double y, double z) {
		point.handle(x, y, z);
	}

	public void lineStart() {
		lineStart.handle();
	}

	public void lineEnd() {
		lineEnd.handle();
	}

	public void polygonStart() {
		polygonStart.handle();
	}

	public void polygonEnd() {
		polygonEnd.handle();
	}

	public void sphere() {
		sphere.handle();
	}

	public void setPointDelegate(StreamPointStateHandler h) {
		point = h;
	}

	public void setLineStartDelegate(StreamStateHandler h) {
		lineStart = h;
	}

	public void setLineEndDelegate(StreamStateHandler h) {
		lineEnd = h;
	}

	public void setPolygonStartDelegate(StreamStateHandler h) {
		polygonStart = h;
	}

	public void setPolygonEndDelegate(StreamStateHandler h) {
		polygonEnd = h;
	}

	public void setSphereDelegate(StreamStateHandler h) {
		sphere = h;
	}

	/**
	 * A projection or clip marks the listener it handed out invalid once its settings change, so
	 * holders of a cached listener know to ask for a new one.
	 */
	public void setValid(boolean v) {
		valid = v;
	}

	public boolean isValid() {
		return valid;
	}
}
