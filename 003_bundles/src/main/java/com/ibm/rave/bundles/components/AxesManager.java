/*
 * Keeps up to four chart axes and their gridlines in step: scales, component settings and drawing
 * targets are stored per slot, then draw() renders each one into its selected group or clears it.
 * Scales, components, data slots and formatters are indexed by role (X1, X2, Y1, Y2), while
 * selectors, bounds and drew flags are indexed by screen position (BOTTOM, TOP, LEFT, RIGHT).
 * positionToRole and roleToPosition translate between the two using the transpose and swap flags.
 * A caller sets scales, selectors and bounds through the fluent setters, may run preLayout to
 * measure axes off-screen and shrink the plot rectangle, sets scale ranges, then calls draw.
 * redraw replays the last draw for pan and zoom.
 */
package com.ibm.rave.bundles.components;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.util.Comparator;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.internal.AbstractView;
import com.ibm.rave.library.framework.internal.BundleContext;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;

import java.util.List;

public class AxesManager
{
  private final BundleContext _context;
  /**
   * When true, draw applies attributes directly without transitions; draw sets it back to false at
   * its end.
   */
  private boolean _firstDraw=false;
  /**
   * When false, draw clears every axis and grid instead of drawing them.
   */
  private boolean _visible=true;
  /**
   * Transition length used when an axis or grid that rendered on the previous draw is drawn again;
   * zero disables animation.
   */
  private int _duration=0;
  /**
   * Definitions group that receives the axis clip paths; while it is null, axes are drawn without
   * clipping.
   */
  private Selector _defs=null;
  /**
   * These three flags only change how positionToRole and roleToPosition map screen positions to
   * scale roles.
   */
  private boolean _transpose=false;
  private boolean _swapX=false;
  private boolean _swapY=false;

  /**
   * Role indices, used for _scales, the components, the data slots and the formatters.
   */
  public static final int X1 = 0;
  public static final int X2 = 1;
  public static final int Y1 = 2;
  public static final int Y2 = 3;
  /**
   * Role name passed to each component's setRole and used as the first formatter lookup key.
   */
  private static final String ROLES[] = new String[] { "ROLE_X1", "ROLE_X2", "ROLE_Y1", "ROLE_Y2" };
  
  private static final String ROLE_FORMATTERS[] = new String[] { "ROLE_X1", "ROLE_X2", "ROLE_Y1", "ROLE_Y2" };

  /**
   * Indexed by role; a null entry means draw clears that role's position instead of drawing it.
   */
  private final CoordinateScaleImpl _scales[] = new CoordinateScaleImpl[4];
  /**
   * Indexed by role; read only by redraw while panning, and by hideAnyPanZoom.
   */
  private final boolean _suppressPanLabels[] = new boolean[4];
  
  /**
   * Tick-label display setting captured in drawAxis, so redraw can reapply it before replaying.
   */
  private final boolean _drawAxisLabels[] = new boolean[4];
  /**
   * Indexed by role and created lazily by axisComponent, so settings made before draw persist
   * across draws.
   */
  private final AxisComponentImpl _axisComponents[] = new AxisComponentImpl[4];
  /**
   * Group each role drew into during the latest draw; draw resets every entry to null first, so
   * redraw only replays roles drawn last time.
   */
  private final Selector _lastAxisDrawSelectors[] = new Selector[4];
  private final GridComponentImpl _gridComponents[] = new GridComponentImpl[4];
  private final Selector _lastGridDrawSelectors[] = new Selector[4];
  
  /**
   * Shared blank components; clearAxis and clearGrid null their scale or axis and call them on a
   * group to empty it.
   */
  private final AxisComponentImpl _clearAxis = new AxisComponentImpl();
  private final GridComponentImpl _clearGrid = new GridComponentImpl();

  /**
   * Screen position indices; they share the values 0 to 3 with the role indices but index
   * different arrays.
   */
  public static final int BOTTOM = 0;
  public static final int TOP = 1;
  public static final int LEFT = 2;
  public static final int RIGHT = 3;
  /**
   * Orientation name per position, passed to components as orient and used in layout group class
   * names.
   */
  private static final String ORIENTATIONS[] = new String[] { "bottom", "top", "left", "right" };

  private static final String FORMATTERS[] = new String[] { "bottom", "top", "left", "right" };
  
  /**
   * Indexed by position; an entry is null when unset or when the selection was empty, as
   * checkSelector enforces.
   */
  private final Selector _axisSelectors[] = new Selector[4];
  private final Selector _gridSelectors[] = new Selector[4];
  /**
   * Indexed by position; the objects are updated in place by setRect rather than replaced.
   */
  private final RectStruct _axisRects[] = new RectStruct[4];
  /**
   * Plot area the scales are ranged over; preLayout shrinks it as each axis is measured.
   */
  private RectStruct _elementRect = new RectStruct(0,0,0,0);
  /**
   * Indexed by position, holding each component's renderedShapes result from the last draw; only a
   * true entry allows a transition on the next draw.
   */
  private final boolean _lastAxisDrew[] = new boolean[4];
  private final boolean _lastGridDrew[] = new boolean[4];
  
  /**
   * One entry list per role, read for axis titles and tick formatters and replaced by setDataSlot.
   */
  private ArrayEx<ArrayEx<DataSlotEntry>> _dataSlotEntries = new ArrayEx<ArrayEx<DataSlotEntry>>();
  
  public AxesManager(BundleContext context)
  {
    _context = context;
    // Every role starts with an empty data slot list, so _dataSlotEntries.get(role) in the default
    // property methods never yields a missing entry.
    for (int i=0; i<4; ++i)
    {
      _scales[i] = null;
      _suppressPanLabels[i] = false;
      _axisComponents[i] = null;
      _lastAxisDrawSelectors[i] = null; 
      _gridComponents[i] = null; 
      _lastGridDrawSelectors[i] = null; 
      _axisSelectors[i] = null; 
      _gridSelectors[i] = null; 
      _axisRects[i] = new RectStruct(0,0,0,0);
      _lastAxisDrew[i] = false;
      _lastGridDrew[i] = false;
      
      _dataSlotEntries.set(i, new ArrayEx<DataSlotEntry>());
    }
  }

  //--------- layout --------
  private static class AxisLayout
  {
    /**
     * Screen position and sort score of one axis; lower scores are measured first in preLayout.
     */
    public int position;
    public int score;
    
    AxisLayout(int position, int score)
    {
      this.position = position;
      this.score = score;
    }
  }

  /**
   * True only while preLayout runs; it switches getPositionToDraw, preDrawAxis and postDrawAxis
   * into measuring mode.
   */
  private boolean _layoutInProgress=false;
  /**
   * Positions sorted by layout score; during layout the i-th draw step handles
   * _layoutAxisOrder[i].
   */
  private int[] _layoutAxisOrder = new int[4];
  /**
   * Upper limits on the space one axis may take from the plot area during layout.
   */
  double _layoutMaxWidth = 0;
  double _layoutMaxHeight = 0;
  /**
   * Padding arguments saved by preLayout for preDrawAxis, which ranges each scale just before its
   * axis is measured.
   */
  private double _xPadding;
  private double _xOuterPadding;
  private double _yPadding;
  private double _yOuterPadding;
  private int _xPixelPad;
  private int _yPixelPad;

  /**
   * Measures axes off-screen and carves the plot rectangle. Each present axis is drawn into a
   * temporary group in score order, and its preferred size is removed from _elementRect before the
   * next axis is ranged and drawn. Selectors and drew flags are saved and restored, so a later
   * real draw targets the normal groups, while _elementRect stays shrunk as the layout result.
   */
  public AxesManager preLayout(ChartLayoutComponentImpl layoutComponent, boolean axesBeforeLegend, double xPadding, double xOuterPadding, int xPixelPad, double yPadding, double yOuterPadding, int yPixelPad)
  {
    _xPadding = xPadding;
    _xOuterPadding = xOuterPadding;
    _xPixelPad = xPixelPad;
    _yPadding = yPadding;
    _yOuterPadding = yOuterPadding;
    _yPixelPad = yPixelPad;
    _layoutInProgress = true;
    
    // Duration is zeroed so the measuring draw starts no transitions; the saved value is put back
    // after draw returns.
    int layoutDuration = _duration;
    _duration = 0;
    
    String children[] = new String[] { "g.layoutAxis-bottom", "g.layoutAxis-top", "g.layoutAxis-left", "g.layoutAxis-right",
      "g.layoutGrid-bottom", "g.layoutGrid-top", "g.layoutGrid-left", "g.layoutGrid-right" };
    // Builds the temporary axis and grid groups under g.axes-layout that the measuring draw
    // renders into.
    AbstractView.createGroupStructure(_context.node.select("g.axes-layout"), children);
    
    // Snapshot of the real targets and drew flags, restored after the measuring draw replaces
    // them.
    final Selector[] layoutAxisSelectors = new Selector[4];
    final Selector[] layoutGridSelectors = new Selector[4];
    final boolean[] layoutLastAxisDrew = new boolean[4];
    final boolean[] layoutLastGridDrew = new boolean[4];
    
    for (int position = 0; position < 4; position++)
    {
      if(_axisComponents[position] != null)
        _axisComponents[position].preLayout();
      
      layoutAxisSelectors[position] = _axisSelectors[position];
      layoutGridSelectors[position] = _gridSelectors[position];
      layoutLastAxisDrew[position] = _lastAxisDrew[position];
      layoutLastGridDrew[position] = _lastGridDrew[position];
      // Only axes that already have a target are redirected, so an absent axis stays absent during
      // layout.
      if (_axisSelectors[position] != null)
        axisSelector(position, _context.node.select("g.layoutAxis-"+ORIENTATIONS[position]));
      
      if (_gridSelectors[position] != null)
        gridSelector(position, _context.node.select("g.layoutGrid-"+ORIENTATIONS[position]));
    }
    
    // The layout component's element rectangle becomes the starting area that postDrawAxis
    // shrinks.
    layoutComponent.preLayout(axesBeforeLegend, true);
    setRect(_elementRect, layoutComponent.elementRect());
    
    int countHorz = 0;
    int countVert = 0;
    ArrayEx<AxisLayout> axes = new ArrayEx<AxisLayout>();
    
    for (int position=0; position<4; ++position)
    {
      int role = positionToRole(position);
      boolean isHorz = position==TOP || position==BOTTOM;
      int score=0;
      
      // Scores give the measuring order: continuous vertical 1, ordinal or clustered vertical 2,
      // continuous horizontal 3, ordinal or clustered horizontal 4, and 5 for positions without a
      // drawable axis.
      if (_axisSelectors[position]!=null && _scales[role]!=null)
      {
        if (isHorz)
          ++countHorz;
        else
          ++countVert;
        
        // For example, a bar chart with an ordinal bottom axis and a continuous left axis scores
        // LEFT 1 and BOTTOM 4, so the left axis is measured first.
        if (_scales[role].isOrdinal() || _scales[role].isClustered())
        {
          score = isHorz ? 4 : 2;
          axes.add(new AxisLayout(position, score));
        }
        else
        {
          score = isHorz ? 3 : 1;
          axes.add(new AxisLayout(position, score));
        }
      }
      else
        axes.add(new AxisLayout(position, 5));
    }
    
    // Sorts ascending by score; the comparator does not order positions that have equal scores.
    axes.sort(new Comparator<AxisLayout>()
    {
      public int compare(AxisLayout a1, AxisLayout a2)
      {
        int a1value = a1.score;
        int a2value = a2.score;
        return a1value<a2value ? -1 : (a1value>a2value ? 1 : 0);
      }
    });
    
    _layoutAxisOrder = new int[4];
    for(int i=0; i<4; i++)
      _layoutAxisOrder[i] = axes.get(i).position;
    
    // With two vertical axes and an element width of 600, each may take at most 300; with one it
    // may take at most 240.
    _layoutMaxWidth = _elementRect.width*(countVert>1 ? .5 : .4);
    _layoutMaxHeight = _elementRect.height*(countHorz>1 ? .5 : .4);
    // Every axis rectangle starts as the full element rectangle before measuring.
    for(int index=0; index<4; ++index)
    {
      int position = _layoutAxisOrder[index];
      setRect(_axisRects[position], _elementRect);
    }
    
    // This draw runs through preDrawAxis and postDrawAxis, which range each scale and subtract
    // each axis's size in turn.
    draw();
    _duration = layoutDuration;
    
    // The temporary layout content is removed once measuring is done.
    _context.node.select("g.axes-layout").selectAll("*").remove();
    
    // Restores real targets and drew flags so the next draw animates as if preLayout had not run.
    for (int position = 0; position < 4; position++)
    {
      _lastAxisDrew[position] = layoutLastAxisDrew[position];
      _lastGridDrew[position] = layoutLastGridDrew[position];
      _axisSelectors[position] = layoutAxisSelectors[position];
      _gridSelectors[position] = layoutGridSelectors[position];
    }
    
    _layoutInProgress = false;
    return this;
  }
  
  /**
   * Maps a draw step to a position: the sorted layout order while measuring, otherwise the step
   * itself.
   */
  private int getPositionToDraw(int index)
  {
    return _layoutInProgress ? _layoutAxisOrder[index] : index;
  }

  private void preDrawAxis(int index)
  {
    // Ranges the scale on the rectangle left by axes already measured, so tick density matches the
    // remaining space; X roles are ranged horizontally, Y roles vertically.
    if(_layoutInProgress)
    {
      int position = _layoutAxisOrder[index];
      int role = positionToRole(position);
      if (role == X1 || role == X2)
        this.setScaleRangePadded(_scales[role],false,_xPadding,_xOuterPadding,_xPixelPad);
      else
        this.setScaleRangePadded(_scales[role],true, _yPadding,_yOuterPadding,_yPixelPad);
      // Orientation changes are allowed only while measuring; postDrawAxis turns this off again.
      _axisComponents[role].allowAutomaticAxisLayoutToChangeOrientation(true);
    }
  }

  private void postDrawAxis(int index)
  {
    if(_layoutInProgress)
    {
      int position = _layoutAxisOrder[index];
      int role = positionToRole(position);
      AxisComponentImpl axis = _axisComponents[role];
      // For example, with element height 400 and one horizontal axis, the cap is 160; a bottom
      // axis preferring 200 takes 160, leaving height 240.
      double size = axis.getPreferredSize();
      if(position == TOP || position == BOTTOM)
      {
        if(size > _layoutMaxHeight)
          size = _layoutMaxHeight;
        
        _elementRect.height -= size;
        // A top axis also moves the plot area down; a bottom axis only reduces its height.
        if(position == TOP)
          _elementRect.y += size;
      }
      else
      {
        if(size > _layoutMaxWidth)
          size = _layoutMaxWidth;
        
        _elementRect.width -= size;
        // A left axis also moves the plot area right; a right axis only reduces its width.
        if(position == LEFT)
          _elementRect.x += size;
      }
      
      _axisComponents[role].allowAutomaticAxisLayoutToChangeOrientation(false);
    }
  }

  //--------- imperative --------

  public void draw()
  {
    // Cleared first so redraw only replays roles drawn in this pass.
    for (int role = 0; role < 4; role++)
    {
      _lastAxisDrawSelectors[role] = null;
      _lastGridDrawSelectors[role] = null;
    }
    
    for (int index = 0; index < 4; ++index)
    {
      int position = getPositionToDraw(index);
      int role = positionToRole(position);
      
      // Gridlines are drawn only along with their axis, because drawGrid takes its axis from the
      // role's axis component.
      if (_visible && _axisSelectors[position]!=null && _scales[role]!=null)
      {
        preDrawAxis(index);
        drawAxis(position, role);
        postDrawAxis(index);
        
        if (_gridSelectors[position]!=null)
          drawGrid(position, role);
      }
      else
      {
        // A missing scale, target or visibility clears both axis and grid, which also resets their
        // drew flags so the next appearance is not animated.
        clearAxis(position);
        clearGrid(position);
      }
    }
    _firstDraw = false;
  }
  
  // return true if any axis has pan/zoom labels suppressed
  public boolean hideAnyPanZoom()
  {
    // BOTTOM through RIGHT equal 0 through 3, so this checks all four role entries.
    return _suppressPanLabels[BOTTOM] || _suppressPanLabels[TOP] || _suppressPanLabels[LEFT] || _suppressPanLabels[RIGHT];
  }
  
  /**
   * Replays the last draw of each role into the same groups, with the stored components and
   * current scales.
   */
  public void redraw(boolean panning)
  {
    for (int role = 0; role < 4; role++)
    {
      if (_axisComponents[role]!=null && _lastAxisDrawSelectors[role] != null)
      {
        _axisComponents[role].displayTickLabels(_drawAxisLabels[role]);
        // While panning, labels stay shown only for roles not suppressed; otherwise they are
        // always shown.
        _axisComponents[role].showPanZoomTickLabels(panning ? !_suppressPanLabels[role] : true);
        // Orientation changes are blocked during the replay and the previous setting is restored
        // afterwards.
        boolean isAllow = _axisComponents[role].isAllowAutomaticAxisLayoutToChangeOrientation();
        _axisComponents[role].allowAutomaticAxisLayoutToChangeOrientation(false);
        _lastAxisDrawSelectors[role].call(_axisComponents[role]);
        _axisComponents[role].allowAutomaticAxisLayoutToChangeOrientation(isAllow);
      }
      if (_gridComponents[role]!=null && _lastGridDrawSelectors[role] != null)
        _lastGridDrawSelectors[role].call(_gridComponents[role]);
    }
  }
  
  /**
   * When true, drawAxis turns off staggered and 45 degree labels regardless of the property
   * values.
   */
  boolean _preventStaggerRotate45 = false;
  
  public void preventStaggerRotate45(boolean preventStaggerRotate45)
  {
    _preventStaggerRotate45=preventStaggerRotate45;
  }

  private void drawAxis(int position, int role)
  {
    Selector axisGroup = _axisSelectors[position];
    _lastAxisDrawSelectors[role] = axisGroup;
    AxisComponentImpl comp = axisComponent(role);
    
    // Property keys are chosen by role: Y1 reads axis.y, Y2 reads axis.y2, and both X1 and X2 read
    // axis.x.
    String layoutModeID = role==Y1 ? "axis.y.labels.layoutMode" : (role==Y2 ? "axis.y2.labels.layoutMode" : "axis.x.labels.layoutMode");
    String allowStaggerID = role==Y1 ? "axis.y.labels.allowStagger" : (role==Y2 ? "axis.y2.labels.allowStagger" : "axis.x.labels.allowStagger");
    String allowRotate45ID = role==Y1 ? "axis.y.labels.allowRotate45" : (role==Y2 ? "axis.y2.labels.allowRotate45" : "axis.x.labels.allowRotate45");
    String allowRotate90ID = role==Y1 ? "axis.y.labels.allowRotate90" : (role==Y2 ? "axis.y2.labels.allowRotate90" : "axis.x.labels.allowRotate90");

    String layoutMode = ObjectConverter.toString(_context.getPropertyValue(layoutModeID));
    boolean allowStagger = !_preventStaggerRotate45 && ObjectConverter.toBoolean(_context.getPropertyValue(allowStaggerID));
    boolean allowRotate45 = !_preventStaggerRotate45 && ObjectConverter.toBoolean(_context.getPropertyValue(allowRotate45ID));
    boolean allowRotate90 = ObjectConverter.toBoolean(_context.getPropertyValue(allowRotate90ID));

    String textTruncateIndicator = ObjectConverter.asString(_context.getPropertyValue("axis.labels.truncationText"));

    RectStruct axisBounds = _axisRects[position];
    String orient = ORIENTATIONS[position];
    // The group is translated by the offset from getTranslation for these bounds and orientation;
    // the clip code below subtracts it to work in group-local coordinates.
    double[] transform = AxisComponentImpl.getTranslation(axisBounds, orient);
    String axisTransform = "translate("+transform[0]+","+transform[1]+")";
    
    ((AxisComponentImpl) comp.scale(_scales[role])
      .setRole(ROLES[role])
      .bounds(axisBounds)
      .elementRect(_elementRect)
      .orient(orient)
      .layoutMode(layoutMode)
      .allowStagger(allowStagger)
      .allowRotate45(allowRotate45)
      .allowRotate90(allowRotate90)
      .setPreExecute(_context.getPreExecute()))
      .textTruncateIndicator(textTruncateIndicator);
    
    // Captures the tick-label setting so redraw can reapply it.
    _drawAxisLabels[role] = comp._displayTickLabels;
    
    Selection<?> axisGroupUpdate = (Selection<?>) axisGroup;
    // Animates only with a positive duration, after the first draw, and when this position
    // rendered shapes last time.
    if (_duration>0 && !_firstDraw && _lastAxisDrew[position])
    {
      axisGroupUpdate = (Selection<?>) axisGroup.transition().duration(_duration);
    }

    axisGroupUpdate.attr("transform", axisTransform);
    axisGroupUpdate.call(comp);
    ArrayEx<DataSlotEntry> dataSlotEntryList = _dataSlotEntries.get(role);
    // The role's data slot entries are attached as a property on the title elements.
    axisGroup.selectAll(".axis-title").property("dataSlots", dataSlotEntryList);
    // Records whether anything was rendered, which gates the next transition here.
    _lastAxisDrew[position] = comp.renderedShapes();

    if (_defs!=null)
    {
      ClipPathComponentImpl clipAxis = new ClipPathComponentImpl(_context.instanceId()+"clip"+orient);
      // A temporary sample label is measured to get a typical label width and height for padding
      // the clip, then removed.
      Selector text = axisGroup.append("text").text("000,000");
      RaveRect bbox = text.node().getBBox();
      double w = bbox.width;
      double h = bbox.height;
      text.remove();
      
      RectStruct clipRect;
      if(position == BOTTOM || position == TOP)
      {
        // For example, bounds x 50 width 300 and translation x 50 give edges 0 and 300; a
        // continuous scale over element x 50 width 300 with label width 40 widens this to -40 and
        // 340.
        double leftEdge = axisBounds.x + transform[0]*-1;
        double rightEdge = leftEdge + axisBounds.width;
        if (!_scales[role].isOrdinal() && !_scales[role].isClustered())
        {
          double numericLeftEdge = _elementRect.x - w + transform[0]*-1;
          double numericRightEdge = numericLeftEdge + _elementRect.width + (2*w);
          if(numericLeftEdge < leftEdge)
            leftEdge = numericLeftEdge;
          if(numericRightEdge > rightEdge)
            rightEdge = numericRightEdge;
        }
        clipRect = new RectStruct(leftEdge, axisBounds.y + transform[1]*-1, rightEdge - leftEdge, axisBounds.height);
      }
      else
      {
        // Vertical axes clip to the axis width and to the element height plus half a label height
        // above and below.
        clipRect = new RectStruct(axisBounds.x + transform[0]*-1, _elementRect.y - h / 2 + transform[1]*-1, axisBounds.width, _elementRect.height + h);
      }
      
      clipAxis.clipRect(clipRect).applyTo(axisGroup.select(".axis."+orient)).run((Selection<?>) _defs);
    }
  }
  
  private void clearAxis(int position)
  {
    if (_axisSelectors[position]!=null)
    {
      _clearAxis.scale(null);
      _axisSelectors[position].call(_clearAxis);
    }
    // Reset even without a target, so a later draw at this position starts without a transition.
    _lastAxisDrew[position] = false; 
  }
  
  private void drawGrid(int position, int role)
  {
    Selector gridGroup = _gridSelectors[position];
    _lastGridDrawSelectors[role] = gridGroup;
    GridComponentImpl comp = gridComponent(role);
    RectStruct axisBounds = _axisRects[position];
    String orient = ORIENTATIONS[position];
    double[] transform = AxisComponentImpl.getTranslation(axisBounds, orient);
    String axisTransform = "translate("+transform[0]+","+transform[1]+")";
    
    // Gridlines span the whole element rectangle and use the axis just built by drawAxis for this
    // role.
    comp.setRole(ROLES[role])
      .orient(orient)
      .setPreExecute(_context.getPreExecute()).bounds(_elementRect).axis(_axisComponents[role].axis());
    // Animation is gated on the grid's own drew flag from its previous draw.
    if (_duration>0 && !_firstDraw && _lastGridDrew[position])
      gridGroup.transition().duration(_duration).attr("transform", axisTransform).call(comp);
    else
      gridGroup.attr("transform", axisTransform).call(comp);
    // Records whether this grid rendered shapes, which gates its next transition.
    _lastGridDrew[position] = comp.renderedShapes();
  }
  
  private void clearGrid(int position)
  {
    if (_gridSelectors[position]!=null)
    {
      _clearGrid.axis(null);
      _gridSelectors[position].call(_clearGrid);
    }
    _lastGridDrew[position] = false;
  }

  //--------- fluent --------

  public final AxesManager visible(boolean visible)
  {
    _visible = visible;
    return this;
  }
  
  public final AxesManager duration(int duration)
  {
    _duration = duration;
    return this;
  }

  /**
   * Takes effect at the next draw through positionToRole; stored selectors and bounds stay with
   * their positions.
   */
  public final AxesManager transpose(boolean transpose)
  {
    _transpose = transpose;
    return this;
  }

  public final AxesManager swapX(boolean swapX)
  {
    _swapX = swapX;
    return this;
  }

  public final AxesManager swapY(boolean swapY)
  {
    _swapY = swapY;
    return this;
  }

  /**
   * Indexed by role; the position it appears at depends on the transpose and swap flags.
   */
  public AxesManager scale(int role, CoordinateScaleImpl scale)
  {
    _scales[role] = scale;
    return this;
  }
  
  /**
   * Indexed by role; only affects redraw while panning.
   */
  public AxesManager suppressPanLabels(int role, boolean suppressLabels)
  {
    _suppressPanLabels[role] = suppressLabels;
    return this;
  }
  
  /**
   * Lazily creates the role's component and returns the same instance afterwards.
   */
  public AxisComponentImpl axisComponent(int role)
  {
    if (_axisComponents[role]==null)
      _axisComponents[role] = new AxisComponentImpl();
    return _axisComponents[role];
  }
  
  public GridComponentImpl gridComponent(int role)
  {
    if (_gridComponents[role]==null)
      _gridComponents[role] = new GridComponentImpl();
    return _gridComponents[role];
  }
  
  /**
   * Empty selections are stored as null, so drawAxis skips clipping.
   */
  public AxesManager defsSelector(Selector defs)
  {
    _defs = checkSelector(defs);
    return this;
  }

  /**
   * Indexed by position; an empty selection leaves the position without a target, and draw then
   * clears it.
   */
  public AxesManager axisSelector(int position, Selector axisGroup)
  {
    _axisSelectors[position] = checkSelector(axisGroup);
    return this;
  }
  
  public AxesManager gridSelector(int position, Selector gridGroup)
  {
    _gridSelectors[position] = checkSelector(gridGroup);
    return this;
  }
  
  /**
   * Normalizes null and empty selections to null, so other methods only need a null check.
   */
  private static Selector checkSelector(Selector s)
  {
    return s!=null && !s.empty() ? s : null;
  }
  
  public AxesManager elementRect(RectStruct elementRect)
  {
    setRect(_elementRect,elementRect);
    return this;
  }

  /**
   * Indexed by position, not by role.
   */
  public AxesManager axisRect(int position, RectStruct axisRect)
  {
    setRect(_axisRects[position],axisRect);
    return this;
  }
  
  /**
   * Copies values into the existing rectangle so references handed to components stay current; a
   * null source zeroes it.
   */
  private static void setRect(RectStruct target, RectStruct source)
  {
    if (source!=null)
    {
      target.x = source.x;
      target.y = source.y;
      target.width = source.width;
      target.height = source.height;
    }
    else
    {
      target.x = 0;
      target.y = 0;
      target.width = 0;
      target.height = 0;
    }
  }
  
  /**
   * Points every target at the conventional groups under the context node; any that are missing
   * become null.
   */
  public AxesManager useDefaultSelectors()
  {
    defsSelector(_context.node.select("defs"));
    axisSelector(BOTTOM, _context.node.select("g.axisTransform.bottom"));
    axisSelector(TOP, _context.node.select("g.axisTransform.top"));
    axisSelector(LEFT, _context.node.select("g.axisTransform.left"));
    axisSelector(RIGHT, _context.node.select("g.axisTransform.right"));
    gridSelector(BOTTOM, _context.node.select("g.grid.bottom"));
    gridSelector(TOP, _context.node.select("g.grid.top"));
    gridSelector(LEFT, _context.node.select("g.grid.left"));
    gridSelector(RIGHT, _context.node.select("g.grid.right"));
    return this;
  }
  
  /**
   * Copies the plot area and the four side rectangles from a completed chart layout.
   */
  public AxesManager useBoundsFromLayout(ChartLayoutComponentImpl layoutInfo)
  {
    setRect(_elementRect,layoutInfo.elementRect());
    setRect(_axisRects[BOTTOM],layoutInfo.bottomRect());
    setRect(_axisRects[TOP],layoutInfo.topRect());
    setRect(_axisRects[LEFT],layoutInfo.leftRect());
    setRect(_axisRects[RIGHT],layoutInfo.rightRect());
    return this;
  }
  
  /**
   * Applies X1 defaults from the axis.x properties. The title label is built from the X1 data slot
   * entries, so setDataSlot must run first for them to affect it.
   */
  public AxesManager useDefaultX1Properties(boolean setGridParameters)
  {
    axisComponent(X1)
      .padding(16)
      .displayAxisTitle(ObjectConverter.toBoolean(_context.getPropertyValue("axis.x.title.display")))
      .axisTitle(_context.getDataSlotLabel("axis.x.title.text", _dataSlotEntries.get(X1)))
      .displayAxisLine(ObjectConverter.toBoolean(_context.getPropertyValue("axis.x.line.display")))
      .lineColor(ObjectConverter.asString(_context.getPropertyValue("axis.x.line.style.stroke")))
      .displayTicks(ObjectConverter.toBoolean(_context.getPropertyValue("axis.x.ticks.display")))
      .tickColor(ObjectConverter.asString(_context.getPropertyValue("axis.x.ticks.style.stroke")))
      .displayTickLabels(ObjectConverter.toBoolean(_context.getPropertyValue("axis.x.labels.display")));
    
    String titleFontStyle = ObjectConverter.asString(_context.getPropertyValue("axis.x.title.style.font"));
    String labelFontStyle = ObjectConverter.asString(_context.getPropertyValue("axis.x.labels.style.font"));
 

    // A non-empty font shorthand wins; otherwise fill, font-size and font-family are passed
    // separately.
    if(labelFontStyle != null && labelFontStyle.length() > 0)
    {
      axisComponent(X1)
        .labelStyle(labelFontStyle);
    }
    else
    {
      axisComponent(X1)
        .labelStyle(ObjectConverter.asString(_context.getPropertyValue("axis.x.labels.style.fill")),
          ObjectConverter.asString(_context.getPropertyValue("axis.x.labels.style.font-size")),
          ObjectConverter.asString(_context.getPropertyValue("axis.x.labels.style.font-family")));
    }
    if(titleFontStyle != null && titleFontStyle.length() > 0)
    {
      axisComponent(X1)
        .titleStyle(titleFontStyle);
    }
    else
    {
      axisComponent(X1)
        .titleStyle(ObjectConverter.asString(_context.getPropertyValue("axis.x.title.style.fill")),
          ObjectConverter.asString(_context.getPropertyValue("axis.x.title.style.font-size")),
          ObjectConverter.asString(_context.getPropertyValue("axis.x.title.style.font-family")));
    }
    // Gridline settings are applied only when asked, so callers can configure the grid themselves.
    if(setGridParameters)
      gridComponent(X1)
        .displayGridlines(ObjectConverter.toBoolean(_context.getPropertyValue("axis.x.gridlines.display")))
        .gridlineStyle(ObjectConverter.asString(_context.getPropertyValue("axis.x.gridlines.style.stroke")),
          ObjectConverter.asString(_context.getPropertyValue("axis.x.gridlines.style.stroke-dasharray")));
    
    //set the suppression flag
    suppressPanLabels(X1,
        ObjectConverter.toBoolean(_context.getPropertyValue("axis.x.labels.zoomPan")));
    return this;
  }
  
  /**
   * Same pattern as the X1 defaults, reading the axis.y properties into the Y1 axis and grid.
   */
  public AxesManager useDefaultY1Properties(boolean setGridParameters)
  {
    axisComponent(Y1)
      .padding(16)
      .displayAxisTitle(ObjectConverter.toBoolean(_context.getPropertyValue("axis.y.title.display")))
      .axisTitle(_context.getDataSlotLabel("axis.y.title.text", _dataSlotEntries.get(Y1)))
      .displayAxisLine(ObjectConverter.toBoolean(_context.getPropertyValue("axis.y.line.display")))
      .lineColor(ObjectConverter.asString(_context.getPropertyValue("axis.y.line.style.stroke")))
      .displayTicks(ObjectConverter.toBoolean(_context.getPropertyValue("axis.y.ticks.display")))
      .tickColor(ObjectConverter.asString(_context.getPropertyValue("axis.y.ticks.style.stroke")))
      .displayTickLabels(ObjectConverter.toBoolean(_context.getPropertyValue("axis.y.labels.display")));
    
    String titleFontStyle = ObjectConverter.asString(_context.getPropertyValue("axis.y.title.style.font"));
    String labelFontStyle = ObjectConverter.asString(_context.getPropertyValue("axis.y.labels.style.font"));

    if(labelFontStyle != null && labelFontStyle.length() > 0)
    {
      axisComponent(Y1)
        .labelStyle(labelFontStyle);
    }
    else
    {
      axisComponent(Y1)
        .labelStyle(ObjectConverter.asString(_context.getPropertyValue("axis.y.labels.style.fill")),
          ObjectConverter.asString(_context.getPropertyValue("axis.y.labels.style.font-size")),
          ObjectConverter.asString(_context.getPropertyValue("axis.y.labels.style.font-family")));
    }
    if(titleFontStyle != null && titleFontStyle.length() > 0)
    {
      axisComponent(Y1)
        .titleStyle(titleFontStyle);
    }
    else
    {
      axisComponent(Y1)
        .titleStyle(ObjectConverter.asString(_context.getPropertyValue("axis.y.title.style.fill")),
          ObjectConverter.asString(_context.getPropertyValue("axis.y.title.style.font-size")),
          ObjectConverter.asString(_context.getPropertyValue("axis.y.title.style.font-family")));
    }
   if(setGridParameters)
      gridComponent(Y1)
        .displayGridlines(ObjectConverter.toBoolean(_context.getPropertyValue("axis.y.gridlines.display")))
        .gridlineStyle(ObjectConverter.asString(_context.getPropertyValue("axis.y.gridlines.style.stroke")),
          ObjectConverter.asString(_context.getPropertyValue("axis.y.gridlines.style.stroke-dasharray")));

    suppressPanLabels(Y1,
        ObjectConverter.toBoolean(_context.getPropertyValue("axis.y.labels.zoomPan")));
    
    return this;
  }
  
  /**
   * Same pattern as the X1 defaults, reading the axis.y2 properties into the Y2 axis and grid.
   */
  public AxesManager useDefaultY2Properties(boolean setGridParameters)
  {
    axisComponent(Y2)
      .padding(16)
      .displayAxisTitle(ObjectConverter.toBoolean(_context.getPropertyValue("axis.y2.title.display")))
      .axisTitle(_context.getDataSlotLabel("axis.y2.title.text", _dataSlotEntries.get(Y2)))
      .displayAxisLine(ObjectConverter.toBoolean(_context.getPropertyValue("axis.y2.line.display")))
      .lineColor(ObjectConverter.asString(_context.getPropertyValue("axis.y2.line.style.stroke")))
      .displayTicks(ObjectConverter.toBoolean(_context.getPropertyValue("axis.y2.ticks.display")))
      .tickColor(ObjectConverter.asString(_context.getPropertyValue("axis.y2.ticks.style.stroke")))
      .displayTickLabels(ObjectConverter.toBoolean(_context.getPropertyValue("axis.y2.labels.display")));
    
    String titleFontStyle = ObjectConverter.asString(_context.getPropertyValue("axis.y2.title.style.font"));
    String labelFontStyle = ObjectConverter.asString(_context.getPropertyValue("axis.y2.labels.style.font"));

    if(labelFontStyle != null && labelFontStyle.length() > 0)
    {
      axisComponent(Y2)
        .labelStyle(labelFontStyle);
    }
    else
    {
      axisComponent(Y2)
        .labelStyle(ObjectConverter.asString(_context.getPropertyValue("axis.y2.labels.style.fill")),
          ObjectConverter.asString(_context.getPropertyValue("axis.y2.labels.style.font-size")),
          ObjectConverter.asString(_context.getPropertyValue("axis.y2.labels.style.font-family")));
    }
    if(titleFontStyle != null && titleFontStyle.length() > 0)
    {
      axisComponent(Y2)
        .titleStyle(titleFontStyle);
    }
    else
    {
      axisComponent(Y2)
        .titleStyle(ObjectConverter.asString(_context.getPropertyValue("axis.y2.title.style.fill")),
          ObjectConverter.asString(_context.getPropertyValue("axis.y2.title.style.font-size")),
          ObjectConverter.asString(_context.getPropertyValue("axis.y2.title.style.font-family")));
    }
   if(setGridParameters)
      gridComponent(Y2)
        .displayGridlines(ObjectConverter.toBoolean(_context.getPropertyValue("axis.y2.gridlines.display")))
        .gridlineStyle(ObjectConverter.asString(_context.getPropertyValue("axis.y2.gridlines.style.stroke")),
          ObjectConverter.asString(_context.getPropertyValue("axis.y2.gridlines.style.stroke-dasharray")));

    suppressPanLabels(Y2,
        ObjectConverter.toBoolean(_context.getPropertyValue("axis.y2.labels.zoomPan")));
    
    return this;
  }
  
  /**
   * Builds the role's tick formatters from custom formatters keyed by role name, by the
   * orientation name of the position the role currently occupies, then by axis and all. Two
   * formatters are built from the same keys and info: flag false for full tick labels, flag true
   * for simplified ones.
   */
  public AxesManager setTickFormatterList(int role, ArrayEx<DataSlotEntry> entries, String format, ValueFunction<Object, String> defaultFunction)
  {
    String fmtRole;
    switch(role)
    {
    case Y1:
      fmtRole = "ROLE_Y1";
      break;
    case Y2:
      fmtRole = "ROLE_Y2";
      break;
    case X2:
      fmtRole = "ROLE_X2";
      break;
    case X1:
    default:
      fmtRole = "ROLE_X1";
      break;
    }
    ValueFunction<Object, String> fmt =
        _context.getCustomFormatterWithFlag(
            new String[] { ROLE_FORMATTERS[role], FORMATTERS[roleToPosition(role)] , "axis" , "all"},
            BundleContext.makeCustomFormatInfo("axis-label", fmtRole, format, entries),
            defaultFunction, false);
    
    axisComponent(role).tickFormat(fmt);
    
    ValueFunction<Object, String> simplefmt =
        _context.getCustomFormatterWithFlag(
            new String[] { ROLE_FORMATTERS[role], FORMATTERS[roleToPosition(role)] , "axis" , "all"},
            BundleContext.makeCustomFormatInfo("axis-label", fmtRole, format, entries),
            defaultFunction, true);
    
    axisComponent(role).simplifiedTickFormat(simplefmt);
    return this;
  }
  
  /**
   * Wraps one entry, or none when null, and uses format none with no default function.
   */
  public AxesManager setTickFormatter(int role, DataSlotEntry entry)
  {
    ArrayEx<DataSlotEntry> entries = new ArrayEx<DataSlotEntry>();
    if(entry != null)
      entries.add(entry);
    return setTickFormatterList(role, entries, "none", null);
  }
  
  /**
   * X scales are ranged as independent and Y scales as dependent, both over the current element
   * rectangle.
   */
  public AxesManager setScaleRanges(Double padding, Double outerPadding, int pixelPad)
  {
    setIndependentScaleRanges(padding, outerPadding, pixelPad);
    setDependentScaleRanges(padding, outerPadding, pixelPad);
    return this;
  }

  public AxesManager setIndependentScaleRanges(Double padding, Double outerPadding, int pixelPad)
  {
    setScaleRangePadded(_scales[X1],false, padding, outerPadding, pixelPad);
    setScaleRangePadded(_scales[X2],false, padding, outerPadding, pixelPad);
    return this;
  }
  
  public AxesManager setDependentScaleRanges(Double padding, Double outerPadding, int pixelPad)
  {
    setScaleRangePadded(_scales[Y1],true, padding, outerPadding, pixelPad);
    setScaleRangePadded(_scales[Y2],true, padding, outerPadding, pixelPad);
    return this;
  }
  
  /**
   * Wraps a single entry into a list and replaces that role's entries.
   */
  public AxesManager setDataSlot(int role, DataSlotEntry slot)
  {
    setDataSlot(role, new ArrayEx<DataSlotEntry>(slot));
    return this;
  }
  
  public AxesManager setDataSlot(int role, List<DataSlotEntry> slots)
  {
    // Roles outside 0 to 3 are ignored; a null list leaves the role with no entries.
    if(role < 4 && role >= 0)
    {
      _dataSlotEntries.get(role).clear();
      if(slots != null)
       for(DataSlotEntry slot : slots)
          _dataSlotEntries.get(role).push(slot);
    }
    return this;
  }

  //--------- support --------
  
  void setScaleRangePadded(CoordinateScaleImpl scale, boolean dependent, Double padding, Double outerPadding, int pixelPad)
  {
    // The scale runs horizontally when dependent equals transpose. Otherwise it runs vertically:
    // continuous scales go bottom to top, and others go top to bottom. For example, with element y
    // 10, height 200 and pad 5, a vertical continuous scale gets min 205 and max 15.
    if (scale!=null)
    {
      double min;
      double max;
      if (dependent==_transpose)
      {
        min = _elementRect.x+pixelPad;
        max = _elementRect.x+_elementRect.width-pixelPad;
      }
      else if (scale.isContinuous())
      {
        min = _elementRect.y+_elementRect.height-pixelPad;
        max = _elementRect.y+pixelPad;
      }
      else
      {
        min = _elementRect.y+pixelPad;
        max = _elementRect.y+_elementRect.height-pixelPad;
      }
      
      scale.range(min, max, padding, outerPadding);
    }
  }
  
  /**
   * Formats with the fixed-point spec built from n, for example .1f for n 1, and appends a percent
   * sign without scaling the value.
   */
  public static final ValueFunction<Object,String> percentFormat(int n)
  {
    String digits = "."+n+"f";
    final ValueFunction<Object,String> format = Rave.format.create(digits);
    return new ValueFunction<Object,String>()
    {
      @Override
      public String getValue(Object ctx, Object value, int ix, int gix)
      {
        return format.getValue(null,value,0,0)+"%";
      }
    };
  }
  
  private int positionToRole(int position)
  {
    // For example, with transpose alone, BOTTOM maps to Y1 and LEFT to X1; swapX then exchanges X1
    // and X2, and swapY exchanges Y1 and Y2.
    int r = position;
    if(_transpose)
    {
      r = (r + 2) % 4;
    }
    if(_swapX && r < 2)
    {
      r = 1 - r;
    }
    if(_swapY && r > 1)
    {
      r = 5 - r;
    }
    return r;
  }
  
  private int roleToPosition(int role)
  {
    // Inverse of positionToRole, undoing the swaps before the transpose; with transpose alone, Y1
    // maps back to BOTTOM.
    int p = role;
    if(_swapX && role < 2)
    {
      p = 1 - p;
    }
    if(_swapY && p > 1)
    {
      p = 5 - p;
    }
    if(_transpose)
    {
      p = (p + 2) % 4;
    }
    return p;
  }
  
  /**
   * Passes the magnitude to the role's axis component, creating the component if needed.
   */
  public AxesManager scaleTickMagnitude(int role, Double tickMagnitude)
  {
    axisComponent(role).scaleTickMagnitude(tickMagnitude);
    return this;
  }
}
