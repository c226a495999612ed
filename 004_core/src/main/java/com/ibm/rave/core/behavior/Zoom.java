/*
 * Pan-and-zoom behavior that turns mouse drags, wheel turns, double clicks and one- or two-finger
 * touch gestures into one shared view of translation x, y and scale k, and can rewrite linked x
 * and y scales to match. Calling zoom, or run, attaches four namespaced listeners to a selection.
 * Each gesture converts pointer positions to content locations with location, changes the view
 * through scaleTo and translateTo, and reports through zoomstarted, zoomed and zoomended, which
 * share a nesting counter so that start and end fire once per outer gesture. Double clicks and
 * double taps go through zoomTo, which stores the old view on the node and then, through the event
 * function, either animates to the new view in a transition or applies it at once.
 */
package com.ibm.rave.core.behavior;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.event.BaseEvent;
import com.ibm.rave.core.event.Event;
import com.ibm.rave.core.event.TouchEvent;
import com.ibm.rave.core.event.TouchList;
import com.ibm.rave.core.event.Touches;
import com.ibm.rave.core.event.WheelEvent;
import com.ibm.rave.core.geom.Dim;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.geom.Point3;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.event.CustomDispatcher;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.internal.nativeImpl.PlatformInitialization;
import com.ibm.rave.core.internal.nativeImpl.event.DragSuppress;
import com.ibm.rave.core.internal.nativeImpl.transitions.InheritedTransition;
import com.ibm.rave.core.internal.transitions.TransitionUtil;
import com.ibm.rave.core.internal.util.MathUtil;
import com.ibm.rave.core.interpolate.ZoomInterpolation;
import com.ibm.rave.core.nativeImpl.EventQueue;
import com.ibm.rave.core.nativeImpl.event.EventTracker;
import com.ibm.rave.core.nativeImpl.event.Mouse;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorEventListener;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.transition.Tween;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One instance holds one view, so every node it is bound to shares that view, its anchors and its
 * zooming counter.
 */
public final class Zoom implements RunFunction<Object> {

    /**
     * Default scale extent with lower bound 0 and no upper bound, so scaleTo only lifts negative
     * scales to 0.
     */
    private static final Dim zoomInfinity = new Dim(0, Double.POSITIVE_INFINITY);

    /**
     * Node property key for a view: zoomTo writes the starting view here, and both the animation
     * steps and the immediate path write the current view here.
     */
    @InlineStringConstant
    private static final String CHART_PROP = "__chart__";

    /**
     * Reads the current wheel event from EventTracker, so it is only meaningful while a wheel
     * event is being handled.
     */
    private static final GetZoomDelta zoomDelta = new GetZoomDelta() {
        @Override
        public double get() {
            WheelEvent event = (WheelEvent) EventTracker.INSTANCE.get();
            // Negated so that scrolling up, which has a negative deltaY, zooms in; a nonzero
            // deltaMode scales the value by 120. For example deltaY -100 in mode 0 gives 100, and
            // deltaY 3 in a nonzero mode gives -360.
            return -event.deltaY * (event.deltaMode != 0 ? 120 : 1);
        }
    };

    /**
     * Each listener name carries the .zoom namespace, so a later on call with the same name
     * replaces or removes just this listener.
     */
    @InlineStringConstant
    private static final String zoomWheel = "wheel.zoom";
    @InlineStringConstant
    private static final String mousedown = "mousedown.zoom";
    @InlineStringConstant
    private static final String mouseup = "mouseup.zoom";
    @InlineStringConstant
    private static final String mousemove = "mousemove.zoom";
    @InlineStringConstant
    private static final String touchstart = "touchstart.zoom";
    @InlineStringConstant
    private static final String dblclick = "dblclick.zoom";

    /**
     * Dispatches the three public events zoomstart, zoom and zoomend; callers add listeners
     * through on.
     */
    @SwiftWeak(false)
    private final CustomDispatcher<EventObject, Zoom, SceneNode> _event = CustomDispatcher.create(this, "zoomstart", "zoom", "zoomend");
    /**
     * Pending timeout handle for a wheel burst; a non-null value means a wheel gesture is still
     * open and zoomstart has already been sent.
     */
    private Object mousewheelTimer;
    /**
     * Time of the last single-finger touch start, used to detect a double tap within 500 ms; NaN
     * makes the comparison false, so NaN means there is no tap to pair with.
     */
    private double touchtime = Double.NaN;

    /**
     * Translation x, y and scale k that map a content location l to the screen point l * k +
     * translation.
     */
    private static class View {
        View(double x, double y, double k) {
            this.x = x;
            this.y = y;
            this.k = k;
        }
        double x;
        double y;
        double k;
    };

    /**
     * sx0 and sy0 are copies taken when a scale is set and stay fixed as the reference; sx1 and
     * sy1 are the caller's scales, whose domains rescale rewrites from the view.
     */
    private AbstractScale<?, Number> sx0;
    private AbstractScale<?, Number> sx1;
    private AbstractScale<?, Number> sy0;
    private AbstractScale<?, Number> sy1;
    /**
     * Starts as the identity view. Gesture code changes its fields in place, while the setters, x,
     * y and the animation replace it with a new View.
     */
    private View view = new View(0, 0, 1);
    /**
     * translate0 and center0 anchor a wheel burst: center0 is the screen point and translate0 the
     * content location that must stay under it. zoomTo also sets center0, so the animation zooms
     * around the clicked point.
     */
    private Point translate0;
    private Point center0;
    /**
     * Optional fixed center for wheel zooming; when null, the wheel zooms around the pointer.
     */
    private Point _center;
    /**
     * Animation length for zoomTo; a value of 0 or less applies the new view without a transition.
     */
    private double _duration = 250;
    /**
     * Count of open gestures; zoomstart is sent only on the step from 0 to 1 and zoomend only on
     * the step from 1 to 0.
     */
    private int zooming = 0;
    /**
     * Viewport size, read only by the animated zoom for its default center and its visible width.
     */
    private Point _size = new Point(960, 500);
    private Dim _scaleExtent = zoomInfinity;
    /**
     * Gesture listeners built once in the constructor, so zoom and the touch cleanup can bind the
     * same objects again.
     */
    private SelectorEventListener<?> mousedowned;
    private SelectorEventListener<?> touchstarted;
    private SelectorEventListener<?> dblclicked;
    private SelectorEventListener<?> mousewheeled;

    /**
     * Applies the current view to the nodes of a selection; zoomTo calls it, and callers can call
     * it on a selection or transition.
     */
    public RunFunction<Object> event = new ZoomEvent(this);

    /**
     * Treats its first argument as the Selector to bind and returns nothing.
     */
    @Override
    public Object run(Object context, Object... args) {
        zoom((Selector) args[0]);
        return null;
    }

    /**
     * The listeners are anonymous classes that capture self, so all gesture state lives in this
     * instance's fields.
     */
    public Zoom() {
        final Zoom self = this;
        self.mousedowned = new SelectorEventListener<Event>() {
            @Override
            public void onEvent(SceneNode context, Object data, int i, int j, Event e) {
                final SceneNode that = context;
                // Content location under the pointer at press time; each move translates the view
                // so this location follows the pointer, which pans without changing the scale.
                final Point location0 = self.location(Mouse.mousePoint(that));
                final DragSuppress.Suppress dragRestore = DragSuppress.dragSuppress(that);
                // Target of the mousedown, compared with the mouseup target to decide the argument
                // passed to dragRestore.
                Object target = EventTracker.INSTANCE.get().target;
                final CustomDispatcher.DispatchContext<EventObject, Zoom> dispatch = self._event.of(that, data, i, j);
                final boolean[] dragged = {false};
                // Move and up are listened for on the window, so the drag keeps tracking after the
                // pointer leaves the node.
                final Selector subject = Rave.select(PlatformInitialization.getWindow(that));
                SelectorEventListener<Event> moved = new SelectorEventListener<Event>() {
                    @Override
                    public void onEvent(SceneNode context, Object data, int i, int j, Event event) {

                        dragged[0] = true;
                        self.translateTo(Mouse.mousePoint(that), location0);
                        self.zoomed(dispatch);
                    }
                };
                SelectorEventListener<Event> ended = new SelectorEventListener<Event>() {
                    @Override
                    public void onEvent(SceneNode context, Object data, int i, int j, Event event) {
                        subject.on(mousemove, (SelectorEventListener<?>) null).on(mouseup, (SelectorEventListener<?>) null);
                        // Passes true only if the pointer moved and the mouseup target is the same
                        // as the mousedown target.
                        dragRestore.suppress(dragged[0] && EventTracker.INSTANCE.get().target == target);
                        self.zoomended(dispatch);
                    }
                };
                subject.on(mousemove, moved).on(mouseup, ended);
                // Stops any running transition on the node before the drag takes over the view.
                TransitionUtil.interrupt(context);
                self.zoomstarted(dispatch);
            }
        };

        self.touchstarted = new SelectorEventListener<TouchEvent>() {
            @Override
            public void onEvent(SceneNode context, Object data, int i, int j, TouchEvent e) {
                final SceneNode that = context;
                final DragSuppress.Suppress dragRestore = DragSuppress.dragSuppress(that);
                final CustomDispatcher.DispatchContext<EventObject, Zoom> dispatch = self._event.of(that, data, i, j);
                final Selector subject = Rave.select(that);
                // The listener names carry the identifier of the first changed touch, so this
                // gesture's move and end listeners can be removed by that namespace when it
                // finishes.
                String zoomName = ".zoom-" + ((TouchEvent) EventTracker.INSTANCE.get()).changedTouches.get(0).identifier;
                final String touchmove = "touchmove" + zoomName;
                final String touchend = "touchend" + zoomName;
                // Nodes that received move and end listeners, kept so the cleanup can unbind all
                // of them.
                final List<SceneNode> targets = new ArrayList<>();
                // Maps each touch identifier to the content location where that touch went down;
                // only identifiers in this map steer the view.
                final OMap<String, Point> locations0 = new OMap<>();
                // One-element arrays so the inner listeners can write them: distance0 is the
                // squared span of the first two touches, the base for pinch scaling, and scale0 is
                // the view scale at the last relocate.
                final double[] distance0 = {0};
                final double[] scale0 = new double[1];
                // Rebases the gesture: records the current scale as scale0 and recomputes the
                // content location of each tracked touch from its present position, so later moves
                // are measured from now. Touches that are not already tracked stay out of the map.
                final Relocate relocate = new Relocate() {
                    @Override
                    public List<Touches.TouchPoint> relocate() {
                        final List<Touches.TouchPoint> touches = Touches.touches(that);
                        scale0[0] = self.view.k;
                        for (Touches.TouchPoint t : touches) {
                            if (locations0.containsKey(t.identifier)) {
                                locations0.put(t.identifier, self.location(t));
                            }
                        }
                        return touches;
                    }
                };
                SelectorEventListener<Event> moved = new SelectorEventListener<Event>() {
                    @Override
                    public void onEvent(SceneNode context1, Object data, int i, int j, Event event) {
                        final List<Touches.TouchPoint> touches = Touches.touches(that);
                        TransitionUtil.interrupt(context);
                        Touches.TouchPoint p0 = null;
                        Touches.TouchPoint p1 = null;
                        Point l0 = null;
                        Point l1 = null;
                        // Finds the first two tracked touches in order. l1 is reset on every step,
                        // so after the loop it is non-null only when a second tracked touch was
                        // found and the loop broke; otherwise p0 and l0 hold the single tracked
                        // touch.
                        for (int i1 = 0, n = touches.size(); i1 < n; i1++, l1 = null) {
                            p1 = touches.get(i1);
                            if ((l1 = locations0.get(p1.identifier)) != null) {
                                if (l0 != null) {
                                    break;
                                }
                                p0 = p1;
                                l0 = l1;
                            }

                        }
                        if (l1 != null) {
                            double temp;
                            // Squared span now; scale1 is the square root of the ratio of squared
                            // spans, which is the ratio of the spans. For spans of 100 and then
                            // 200 this gives 40000 / 10000 = 4, so scale1 = 2 and scale0 is
                            // doubled.
                            double distance1 = (temp = p1.getX() - p0.getX()) * temp + (temp = p1.getY() - p0.getY()) * temp;
                            double scale1 = 0;
                            if (distance0[0] != 0) {
                                scale1 = Math.sqrt(distance1 / distance0[0]);
                            }
                            // Both the screen points and their content locations are reduced to
                            // midpoints, so a pinch scales around the point between the fingers
                            // and pans with it.
                            p0 = new Touches.TouchPoint((p0.getX() + p1.getX()) / 2, (p0.getY() + p1.getY()) / 2);
                            l0 = new Touches.TouchPoint((l0.getX() + l1.getX()) / 2, (l0.getY() + l1.getY()) / 2);
                            // Runs before translateTo because translateTo measures through point,
                            // which uses the new k.
                            self.scaleTo(scale1 * scale0[0]);
                        }
                        self.touchtime = Double.NaN; // prevent dbltap
                        // With one finger this is a plain pan; with two, it keeps the midpoint of
                        // the starting locations under the current midpoint of the fingers.
                        self.translateTo(p0, l0);
                        self.zoomed(dispatch);
                    }
                };
                SelectorEventListener<TouchEvent> ended = new SelectorEventListener<TouchEvent>() {
                    @Override
                    public void onEvent(SceneNode context, Object data, int i, int j, TouchEvent event) {
                        TouchEvent toucheEvent = (TouchEvent) EventTracker.INSTANCE.get();

                        // While fingers remain on the surface, the lifted touches are dropped from
                        // tracking; if any tracked touch is left, the gesture continues from a
                        // rebased start and returns without ending.
                        if (toucheEvent.touches.size() != 0) {
                            TouchList changed = toucheEvent.changedTouches;
                            for (int i1 = 0, n = changed.size(); i1 < n; i1++) {
                                locations0.remove(changed.get(i1).identifier);
                            }
                            Iterator<String> iterator = locations0.keySet().iterator();
                            if (iterator.hasNext()) {
                                String identifier = iterator.next();
                                relocate.relocate();
                                return;
                            }
                        }
                        // The last tracked finger was lifted: unbind every per-touch listener by
                        // its namespace, put back the mousedown and touchstart listeners that the
                        // start swapped out, lift the drag suppression and close the gesture.
                        Rave.selectAll(targets).on(zoomName, (SelectorEventListener<?>) null);
                        subject.on(mousedown, self.mousedowned).on(touchstart, self.touchstarted);
                        dragRestore.suppress(false);
                        self.zoomended(dispatch);
                    }
                };
                SelectorEventListener<TouchEvent> started = new SelectorEventListener<TouchEvent>() {
                    @Override
                    public void onEvent(SceneNode context, Object data, int i, int j, TouchEvent event) {
                        // Reads the touch event from EventTracker instead of the parameter,
                        // because the first call passes null arguments.
                        TouchEvent touchEvent = (TouchEvent) EventTracker.INSTANCE.get();
                        SceneNode target = touchEvent.target;
                        // Move and end listeners go on the node that the touch hit.
                        Rave.select(target).on(touchmove, moved).on(touchend, ended);
                        targets.add(target);
                        TouchList changed = touchEvent.changedTouches;
                        for (int i1 = 0, n = changed.size(); i1 < n; i1++) {
                            // New identifiers enter with null; relocate then fills in their
                            // content locations.
                            locations0.put(changed.get(i1).identifier, null);
                        }
                        List<Touches.TouchPoint> touches = relocate.relocate();
                        double now = Lang.now();
                        // One finger: a second tap within 500 ms of the last one zooms in by one
                        // power of two around that finger. For example scale 3 has log2 of about
                        // 1.58, floor 1, plus 1, so zoomTo targets 2 to the power 2, which is
                        // scale 4.
                        if (touches.size() == 1) {
                            if (now - self.touchtime < 500) {
                                Touches.TouchPoint p = touches.get(0);
                                self.zoomTo(that, p, locations0.get(p.identifier), Math.floor(Math.log(self.view.k) / MathUtil.LN2) + 1);
                                EventTracker.INSTANCE.preventDefault();
                            }
                            self.touchtime = now;
                        } else if (touches.size() > 1) {
                            Touches.TouchPoint p = touches.get(0);
                            Touches.TouchPoint q = touches.get(1);
                            double dx = p.getX() - q.getX();
                            double dy = p.getY() - q.getY();
                            distance0[0] = dx * dx + dy * dy;
                        }

                    }
                };
                // While the gesture runs, mouse presses on this node are ignored and further touch
                // starts go to started, which adds the new fingers to the same gesture.
                subject.on(mousedown, (SelectorEventListener<?>) null).on(touchstart, started);
                // Handles the touch that opened the gesture, using the current event.
                started.onEvent(null, null, -1, -1, null);
                self.zoomstarted(dispatch);
            }
        };
        self.dblclicked = new SelectorEventListener<com.ibm.rave.core.event.UIEvent>() {
            @Override
            public void onEvent(SceneNode context, Object data, int i, int j, com.ibm.rave.core.event.UIEvent e) {
                Point p = Mouse.mousePoint(context);
                // Works in log2 of the scale so each double click moves to a neighbouring power of
                // two, keeping the clicked location under the pointer. Scale 4 goes to 8, or to 2
                // with shift; scale 3 goes to 4, or to 2 with shift.
                double k = Math.log(self.view.k) / MathUtil.LN2;
                self.zoomTo(context, p, self.location(p), ((com.ibm.rave.core.event.UIEvent) EventTracker.INSTANCE.get()).shiftKey ? Math.ceil(k) - 1 : Math.floor(k) + 1);
            }
        };
        self.mousewheeled = new SelectorEventListener<Event>() {
            @Override
            public void onEvent(SceneNode context, Object data, int i, int j, Event e) {
                final SceneNode that = context;
                final CustomDispatcher.DispatchContext<EventObject, Zoom> dispatch = self._event.of(that, data, i, j);
                // A pending timer means this event continues the current wheel burst, so only the
                // timer is reset. The first event of a burst fixes the anchor, interrupts
                // transitions and sends zoomstart.
                if (self.mousewheelTimer != null) {
                    EventQueue.clearTimeout(self.mousewheelTimer);
                } else {
                    self.center0 = self._center != null ? self._center : Mouse.mousePoint(that);
                    self.translate0 = self.location(self.center0);
                    TransitionUtil.interrupt(that);
                    self.zoomstarted(dispatch);
                }

                // The burst ends 50 ms after its last wheel event; the timeout then clears the
                // handle and sends zoomend.
                self.mousewheelTimer = EventQueue.setTimeout(new com.ibm.rave.core.util.Runnable(){public void run(){
                    self.mousewheelTimer = null;
                    self.zoomended(dispatch);
                }}, 50);
                EventTracker.INSTANCE.preventDefault();
                // Each delta unit multiplies the current scale by 2 to the power 0.002, so a delta
                // of 500 doubles it; translateTo then pins the anchored location back under
                // center0.
                self.scaleTo(Math.pow(2, zoomDelta.get() * 0.002) * self.view.k);
                self.translateTo(self.center0, self.translate0);
                self.zoomed(dispatch);
            }
        };
    }

    public void zoom(Selector g) {
        // Binds all four gesture listeners to the selection under their namespaced names.
        g.on(mousedown, mousedowned).on(zoomWheel, mousewheeled).on(dblclick, dblclicked).on(touchstart, touchstarted);
    }

    /**
     * Applies the view to each node of a selection, either immediately or, under a transition, as
     * an animation that starts from the view stored on the node.
     */
    private static class ZoomEvent implements RunFunction<Object> {

        @SwiftWeak
        final Zoom _zoom;

        ZoomEvent(Zoom zoom) {
            _zoom = zoom;
        }

        public void doRun(Selection<?> g, @SwiftWeak final Zoom zoom, Object... args) {
            g.each(new CallbackFunction<SceneNode>() {
                @Override
                public void run(SceneNode context, Object data, int index, int groupIndex) {
                    final CustomDispatcher.DispatchContext<EventObject, Zoom> dispatch = zoom._event.of(context, data, index, groupIndex);
                    // view1 is the target view, captured now because the start handler replaces
                    // zoom.view with the stored starting view.
                    final View view1 = zoom.view;
                    // A non-null inherited transition selects the animated path; otherwise the
                    // view is applied at once.
                    if (InheritedTransition.get() != null) {
                        Rave.select(context).transition()
                                .each("start.zoom", new RunFunction<SceneNode>() {
                                    @Override
                                    public Object run(SceneNode context, Object... args) {
                                        SceneNode node = context;
                                        // Starts from the view that zoomTo stored on the node, or
                                        // from the identity view if none was stored.
                                        Object temp = node.getProperty(CHART_PROP);
                                        if (temp == null) {
                                            zoom.view = new View(0, 0, 1);
                                        } else {
                                            zoom.view = (View) temp;
                                        }
                                        zoom.zoomstarted(dispatch);
                                        return null;
                                    }
                                })
                                .tween("zoom:zoom", new ValueFunction<SceneNode, Tween<SceneNode>>() {
                                    @Override
                                    public Tween<SceneNode> getValue(SceneNode context, Object data, int index, int groupIndex) {
                                        // Interpolates triples of visible content center x, y and
                                        // visible width dx / k, with the center at center0 or at
                                        // the middle of _size. For example, width 960 at k 2 gives
                                        // a visible width of 480.
                                        double dx = zoom._size.getX(),
                                                dy = zoom._size.getY(),
                                                cx = zoom.center0 != null ? zoom.center0.getX() : dx / 2,
                                                cy = zoom.center0 != null ? zoom.center0.getY() : dy / 2;
                                        Point3 p0 = new Point3((cx - zoom.view.x) / zoom.view.k, (cy - zoom.view.y) / zoom.view.k, dx / zoom.view.k),
                                                p1 = new Point3((cx - view1.x) / view1.k, (cy - view1.y) / view1.k, dx / view1.k);
                                        ZoomInterpolation.ZoomInterpolator i = ZoomInterpolation.INSTANCE.create(p0, p1);
                                        return new Tween<SceneNode>() {
                                            @Override
                                            public void tween(SceneNode context, double t) {
                                                Point3 l = i.interpolate(t);
                                                // Turns the interpolated width back into a scale and
                                                // places the view so that content point l sits at
                                                // the screen center cx, cy.
                                                double k = dx / l.getZ();
                                                zoom.view = new View(cx - l.getX() * k, cy - l.getY() * k, k);
                                                // Keeps the node's stored view equal to the latest
                                                // step.
                                                context.setProperty(CHART_PROP, zoom.view);
                                                zoom.zoomed(dispatch);
                                            }
                                        };
                                    }
                                })
                                .each("interrupt.zoom", new RunFunction<SceneNode>() {
                                    @Override
                                    public Object run(SceneNode context, Object... args) {
                                        // Interrupt and end each close the gesture, balancing the
                                        // zoomstarted call in the start handler.
                                        zoom.zoomended(dispatch);
                                        return null;
                                    }
                                })
                                .each("end.zoom", new RunFunction<SceneNode>() {
                                    @Override
                                    public Object run(SceneNode context, Object... args) {
                                        zoom.zoomended(dispatch);
                                        return null;
                                    }
                                });
                    } else {
                        // Without a transition, the view is stored on the node and all three
                        // events fire in order.
                        context.setProperty(CHART_PROP, zoom.view);
                        zoom.zoomstarted(dispatch);
                        zoom.zoomed(dispatch);
                        zoom.zoomended(dispatch);
                    }
                }
            });
        }

        @Override
        public Object run(Object context, Object... args) {
            doRun((Selection<?>) args[0], _zoom, args);
            return null;
        }
    }

    public Point translate() {
        // Returns a new Point built from the view, so changing it does not move the view.
        return new Point(view.x, view.y);
    }

    public Zoom translate(Point point) {
        // Replaces the view and rescales the linked scales immediately, without sending any zoom
        // event.
        view = new View(point.getX(), point.getY(), view.k);
        rescale();
        return this;
    }

    public double scale() {
        return view.k;
    }

    public Zoom scale(double s) {
        // Unlike the gesture paths, this setter does not clamp to scaleExtent.
        view = new View(view.x, view.y, s);
        rescale();
        return this;
    }

    public Dim scaleExtent() {
        return _scaleExtent;
    }

    public Zoom scaleExtent(Dim dim) {
        // Stores a copy; null restores the unbounded default. Width is read as the lower scale
        // bound and height as the upper one.
        _scaleExtent = dim == null ? zoomInfinity : new Dim(dim.getWidth(), dim.getHeight());
        return this;
    }

    public Point center() {
        return _center;
    }

    public Zoom center(Point p) {
        // Stores a copy; null makes the wheel zoom around the pointer.
        _center = p != null ? new Point(p.getX(), p.getY()) : null;
        return this;
    }

    public double duration() {
        return _duration;
    }

    public Zoom duration(double duration) {
        _duration = duration;
        return this;
    }

    public Point size() {
        return _size;
    }

    public Zoom size(Point p) {
        // Stores a copy, or null.
        _size = p != null ? new Point(p.getX(), p.getY()) : null;
        return this;
    }

    public AbstractScale<?, Number> x() {
        return sx1;
    }

    public Zoom x(AbstractScale<?, Number> z) {
        // Takes z as the live scale and a copy as the fixed reference, then resets the view to
        // identity so the current domain counts as unzoomed; the domain itself is not rewritten
        // here.
        sx1 = z;
        sx0 = z.copy();
        view = new View(0, 0, 1);
        return this;
    }

    public AbstractScale<?, ?> y() {
        return sy1;
    }

    public Zoom y(AbstractScale<?, Number> z) {
        // Same as x: z is the live scale, a copy is the reference, and the view is reset to
        // identity.
        sy1 = z;
        sy0 = z.copy();
        view = new View(0, 0, 1);
        return this;
    }

    private Point location(Point p) {
        // Maps a screen point to a content location, the inverse of point. With view x 100 and k
        // 2, screen x 300 maps to content x 100.
        return new Point((p.getX() - view.x) / view.k, (p.getY() - view.y) / view.k);
    }

    private Point point(Point l) {
        // Maps a content location to a screen point under the current view.
        return new Point(l.getX() * view.k + view.x, l.getY() * view.k + view.y);
    }

    private void scaleTo(double s) {
        // Clamps into the extent and changes the view in place. With an extent of 1 to 8, a
        // request for 10 gives 8.
        view.k = Math.max(_scaleExtent.getWidth(), Math.min(_scaleExtent.getHeight(), s));
    }

    private void translateTo(Point p, Point l) {
        // Shifts the view so content location l lands on screen point p without changing k; call
        // it after scaleTo, because point uses the current k.
        Point _l = point(l);
        view.x += p.getX() - _l.getX();
        view.y += p.getY() - _l.getY();
    }

    private void rescale() {
        // A scale with a zoom transform is given k and the translate directly. Any other scale
        // gets a new domain: each range value of the reference copy is mapped back through the
        // view and inverted. With range 0 to 960, x -480 and k 2, the range ends map to 240 and
        // 720, and the domain becomes the reference scale's values at those points.
        if (sx1 != null) {
            if (sx1.getZoomTransform() != null) {
                sx1.getZoomTransform().zoomTransform(view.k, view.x);
            } else {
                List<Number> ro = sx0.range();
                List<Number> r = new ArrayList<>();
                int len = ro.size();
                for (int i = 0; i < len; i++) {
                    Object value = sx0.getInvert().getValue((ObjectConverter.toDouble(ro.get(i)) - view.x) / view.k);
                    r.add(ObjectConverter.toDouble(value));
                }
                sx1.domain(r);
            }
        }
        if (sy1 != null) {
            if (sy1.getZoomTransform() != null) {
                sy1.getZoomTransform().zoomTransform(view.k, view.y);
            } else {
                List<Number> ro = sy0.range();
                List<Number> r = new ArrayList<>();
                int len = ro.size();
                for (int i = 0; i < len; i++) {
                    Object value = sy0.getInvert().getValue((ObjectConverter.toDouble(ro.get(i)) - view.y) / view.k);
                    r.add(ObjectConverter.toDouble(value));
                }
                sy1.domain(r);
            }
        }
    }

    private void zoomstarted(CustomDispatcher.DispatchContext<EventObject, Zoom> dispatch) {
        if (zooming++ == 0) {
            // Only the outermost start is reported, and its event carries no view.
            dispatch.dispatch(new EventObject("zoomstart", 0, null));
        }
    }

    private void zoomed(CustomDispatcher.DispatchContext<EventObject, Zoom> dispatch) {
        // Brings the linked scales up to date before listeners read the view.
        rescale();
        dispatch.dispatch(new EventObject("zoom", view.k, new double[]{view.x, view.y}));
    }

    private void zoomended(CustomDispatcher.DispatchContext<EventObject, Zoom> dispatch) {
        // center0 is cleared only when the outermost zoom ends, as a wheel gesture still uses it.
        if (--zooming == 0) {
            dispatch.dispatch(new EventObject("zoomend", 0, null));
            center0 = null;
        }
    }

    public RunFunction<? super SceneNode> on(String type) {
        // Returns the listener registered for the event type through the dispatcher.
        return _event.on(type);
    }

    public Zoom on(String type, RunFunction<SceneNode> listener) {
        // Registers the listener with the dispatcher and returns this for chaining.
        _event.on(type, listener);
        return this;
    }


    private void zoomTo(SceneNode that, Point p, Point l, double k) {
        // Stores a copy of the current view as the animation's starting view before scaleTo and
        // translateTo change the shared view in place. Here k is a base-2 exponent.
        that.setProperty(CHART_PROP, new View(view.x, view.y, view.k));

        scaleTo(Math.pow(2, k));
        center0 = p;
        translateTo(p, l);
        Selection<?> context = Rave.select(that);
        // With a duration of 0 or less, the event function runs without a transition and applies
        // the view immediately.
        if (_duration > 0) {
            context = context.transition().duration((double) _duration);
        }
        context.call(event);
    }

    /**
     * scale and translate carry the view only for zoom events; zoomstart and zoomend send 0 and
     * null.
     */
    public static class EventObject extends BaseEvent<Zoom> {
        public final double scale;
        public final double[] translate;

        EventObject(String type, double scale, double[] translate) {
            super(type);
            this.scale = scale;
            this.translate = translate;
        }
    }

    @FunctionClass("get")
    @SwiftClosure("get")
    private static interface GetZoomDelta {
        double get();
    }

    /**
     * Callback that rebases a touch gesture and returns the current touches.
     */
    @FunctionClass("relocate")
    @SwiftClosure("relocate")
    private static interface Relocate {
        List<Touches.TouchPoint> relocate();
    }
}
