/*
 * Gives scene nodes a drag gesture: drag(g) attaches mousedown and touchstart listeners, and each
 * start registers move and end listeners on a subject node, which is the window for mouse input.
 * Each started drag keeps its own state in one-element arrays shared by its move and end
 * listeners: the last position, the offset from the origin function, and whether any move was
 * nonzero. Listeners added through on() get dragstart, then one drag per move with positions and
 * deltas, then dragend. The end listener removes the move and end listeners that its start
 * registered.
 */
package com.ibm.rave.core.behavior;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.JsonObject;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.event.BaseEvent;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.event.Touch;
import com.ibm.rave.core.event.TouchEvent;
import com.ibm.rave.core.event.TouchUtil;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.internal.event.CustomDispatcher;
import com.ibm.rave.core.internal.nativeImpl.PlatformInitialization;
import com.ibm.rave.core.internal.nativeImpl.event.DragSuppress;
import com.ibm.rave.core.internal.util.Identity;
import com.ibm.rave.core.nativeImpl.event.EventTracker;
import com.ibm.rave.core.nativeImpl.event.Mouse;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorEventListener;
import com.ibm.rave.core.selector.ValueFunction;

/**
 * Provides a "drag" interaction for objects within the scene
 */
public final class Drag implements RunFunction<Object> {

	/**
	 * Reads the pointer position relative to parent; the mouse version ignores the touch id, and a
	 * null result makes move and end events be ignored.
	 */
	@FunctionClass("get")
	@SwiftClosure("get")
	private static interface GetPosition {
		Point get(SceneNode parent, String dragTouchId);
	}
		
	@FunctionClass("get")
	@SwiftClosure("get")
	private static interface GetId {
		String get();
	}
	@JsonObject
	public static class Origin {
		public double x;
		public double y;
	}
	/**
	 * x and y are the pointer position plus the origin offset, and dx and dy are the change since
	 * the previous move; dragstart and dragend carry zeros.
	 */
	public static class EventObject extends BaseEvent<Drag> {
		public final double x;
		public final double y;
		public final double dx;
		public final double dy;
		
		EventObject(String type, double x, double y, double dx, double dy) {
			super(type);
			this.x = x;
			this.y = y;
			this.dx = dx;
			this.dy = dy;			
		}
	}
	@SwiftWeak(false)
	private final CustomDispatcher<EventObject, Drag, SceneNode> event = 
		CustomDispatcher.<EventObject, Drag, SceneNode>create(this, "drag", "dragstart", "dragend");
	/**
	 * When null the offset is (0,0), so drag events report the raw pointer position.
	 */
	private ValueFunction<? super SceneNode, Origin> originFunc;
	/**
	 * Maps the pressed node to its window, so mouse move and up listeners sit at window level
	 * rather than on the node.
	 */
	private final ValueFunction<Object, SceneNode> rave_window = new ValueFunction<Object, SceneNode>() {
		@Override
		public SceneNode getValue(Object context, Object data,
				int index, int groupIndex) {
			return PlatformInitialization.getWindow((SceneNode)data);
		}
	};
	private final ValueFunction<Object, SceneNode> identity = Identity.<SceneNode>create();
	
	/**
	 * Takes the identifier of the first changed touch of the current event, cast to a TouchEvent.
	 */
	private final GetId dragTouchId = new GetId() {
		@Override
		public String get() {
			return ((Touch) ((TouchEvent) EventTracker.INSTANCE.get()).changedTouches.get(0)).identifier;
		}
	};
	
    /**
     * Mouse starts pass no id, so their listener names end in just '.drag'.
     */
    private final SelectorEventListener<?> mousedowned =
    		dragStart(null, new GetPosition() {
    			@Override
    			public Point get(SceneNode parent, String dragTouchId) {
					return Mouse.mousePoint(parent);
				}            			
    		},
    		rave_window, "mousemove", "mouseup");
    /**
     * Touch starts put the touch id into the listener names, so each touch's move and end
     * listeners get distinct names.
     */
    private final SelectorEventListener<?> touchstart =
            dragStart(dragTouchId, new GetPosition() {
    			@Override
    			public Point get(SceneNode parent, String dragTouchId) {
					return TouchUtil.touchFromSource(parent, dragTouchId);
				}            			
    		}, identity, "touchmove", "touchend");
	
	@Override
	public Object run(Object context, Object ... data) {
		// With no data the call returns this; otherwise the first argument must be a Selector,
		// which gets the drag listeners.
		if (data == null || data.length == 0) {
			return this;
		}
		drag((Selector) data[0]);
		return null;
	}


	public void drag(Selector g) {
		g.on("mousedown.drag", mousedowned)
		.on("touchstart.drag", touchstart);
	}
	

	/**
	 * Creates a listener factory for starting a drag.  The events to create
	 * the specific listener depend on the type of pointing device.  This method 
	 * performs the common drag behavior and just delegates the differences to 
	 * specifically created listeners.
	 */
	private SelectorEventListener<Event> dragStart(
			final GetId id, final GetPosition position,
			final ValueFunction<Object, SceneNode> subject, 
			final String move, 
			final String end) {
		final Drag self = this;
		
		return new SelectorEventListener<Event>() {
			@Override
			public void onEvent(SceneNode context, Object data, 
					int index, int groupIndex, Event ev) {
			
				// The pressed target is kept so that the end listener can compare it with the
				// target of the release event.
				Object target = EventTracker.INSTANCE.get().target;
			
				SceneNode parent = context.getParentNode();
				CustomDispatcher.DispatchContext<EventObject,Drag> dispatch = 
					self.event.of(context, data, index, groupIndex);
				
				// One-element arrays let the inner move and end listeners update state that
				// belongs to this start call.
				final int [] dragged = new int [] { 0 } ;							
				final String dragId = (id != null) ? id.get() : null;
				// e.g. touch id 5 gives '.drag-5', so the move listener is registered as
				// 'touchmove.drag-5'.
				final String dragName = ".drag" + ((dragId == null) ? "" : "-" + dragId);
				final Point [] dragOffset = new Point [1];
				final Selector dragSubject = 
				    Rave.select(subject.getValue(context, target, index, groupIndex));
				final DragSuppress.Suppress dragRestore = DragSuppress.dragSuppress(target);
				final Point [] position0 = new Point [] {
						position.get(parent, dragId)
				};
				if (self.originFunc != null) {
					Origin value = self.originFunc.getValue(context, data, index, groupIndex);
					// The offset is origin minus start position; e.g. origin (10,10) and pointer
					// (4,6) give (6,4), which is added to each later position.
					dragOffset[0] = new Point(value.x - position0[0].getX(), value.y - position0[0].getY());
				} else {
					dragOffset[0] = new Point(0,0);
				}
				
				// dragstart fires before any move or end listener is registered.
				dispatch.dispatch(
				    new EventObject("dragstart",  0, 0, 0, 0));
				
				SelectorEventListener<Event> moved = 
				    new SelectorEventListener<Event>() {
					@Override
					public void onEvent(SceneNode context, Object data, 
							int index, int groupIndex, Event ev) {						
                        // If no position is found for this drag, the event is ignored.
                        Point position1 = position.get(parent, dragId);
                        if (position1 == null)
                        	return;
						double dx = position1.getX() - position0[0].getX();
						double dy = position1.getY() - position0[0].getY();
						
						// Deltas are truncated to int and ORed in, so the flag stays 0 only while
						// every move is under one unit on both axes.
						dragged[0] |= ((int)dx) | ((int)dy);
					
						// Storing the new position makes dx and dy per-move deltas rather than
						// totals since the start.
						position0[0] = position1 ;
						dispatch.dispatch(new EventObject( "drag", 
								position1.getX() + dragOffset[0].getX(), position1.getY() + dragOffset[0].getY(),
							dx, dy));
					}					
				};
				SelectorEventListener<Event> ended = 
				    new SelectorEventListener<Event>() {
					@Override
					public void onEvent(SceneNode context, Object data, 
							int index, int groupIndex, Event ev) {
					    // The same null check as in the move listener, so an end event without a
					    // position leaves the drag running.
					    if (position.get(parent, dragId) == null)
					    	return;
						// Registering null under the same names removes this drag's move and end
						// listeners.
						dragSubject
						.on(move + dragName, null)
						.on(end + dragName, null);						
						// reactivate the suppressed clicks
						dragRestore.suppress(dragged[0] != 0 && EventTracker.INSTANCE.get().target == target);
						dispatch.dispatch(
						    new EventObject("dragend", 0, 0, 0, 0));
					}				
				};
						
				/* Register the listeners */
				dragSubject
				.on(move + dragName, moved)
				.on(end + dragName, ended);
			}
		};
	}
	

    /**
     * Returns the current origin function
     * @return the origin function
     */
    public ValueFunction<? super SceneNode, Origin> origin() { return originFunc; }
	

    /**
     * Sets a custom origin accessor to specify the origin of the dragging operation.
     * By default, the origin is the pointer position.
     *
     * @param x The new origin function.
     * @return this Drag instance
     */
    public Drag origin(ValueFunction<? super SceneNode, Origin> x) { originFunc = x; return this; }
	
	/**
	 * Returns the listener that the dispatcher holds for the given type.
	 */
	public RunFunction<? super SceneNode> on(String type) {
		return event.on(type);
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public Drag on(String type, RunFunction<? super SceneNode> f) {
		event.on(type, f);
		return this;
	}
}
