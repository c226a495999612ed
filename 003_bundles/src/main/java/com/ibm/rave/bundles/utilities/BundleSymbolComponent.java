/*
 * Draws one or more SVG symbol paths inside each element of a selection, styled by per-datum
 * functions set through the fluent setters. run picks a data function for the current symbol type,
 * which turns each element's data into a list of wrapped datums. The default yields one datum of
 * the configured type, while donutPlus yields a colored circle plus a smaller white donut-thin
 * overlay. Paths are joined to those datums, created on enter, removed on exit and updated with a
 * transition, and the shared symbol generator reads each datum's type and scales its size. The
 * setters only change fields, which the functions read when rendering, so they take effect on the
 * next run.
 */
package com.ibm.rave.bundles.utilities;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.svg.Symbol;
import com.ibm.rave.library.property.CommonPropertyConstants;

public class BundleSymbolComponent implements RunFunction<Selection<?>> {
  
  // Symbol properties -- defaults and setter methods
  private String _symbolType = "circle";
  /**
   * This is an instance field despite its name; it must stay above _strokeWidth, since field
   * initializers run in textual order.
   */
  private double DEFAULT_STROKE_WIDTH = 0;
  /**
   * The default returns true, so symbols are filled unless a fill function says otherwise.
   */
  private ValueFunction<Object, Object> _useFill = DEFAULT_FILL;
  private ValueFunction<Object, Object> _symbolSize = DEFAULT_SIZE;
  /**
   * The default yields a null color, which is used as both the fill and the stroke of the main
   * symbol.
   */
  private ValueFunction<SceneNode, Object> _color = DEFAULT_COLOR;
  private double _strokeWidth = DEFAULT_STROKE_WIDTH;
  
  /**
   * Any string is accepted; a type with no entry in the data map falls back to the default
   * function, which draws a single symbol of that type.
   */
  public BundleSymbolComponent symbolType(final String s) {
    _symbolType = s;
    return this;
  }

  /**
   * Null restores the default size of 64.
   */
  public BundleSymbolComponent size(final ValueFunction<Object, Object> s) {
    _symbolSize = s != null ? s : DEFAULT_SIZE;
    return this;
  }

  public BundleSymbolComponent strokeWidth(final double w) {
    _strokeWidth = w;
    return this;
  }

  /**
   * The function must return a Boolean, since the fill style casts its result; it is called with
   * each symbol's original data.
   */
  public BundleSymbolComponent useFill(final ValueFunction<Object, Object> f) {
    _useFill = f;
    return this;
  }
  
  /**
   * The color is evaluated with a null node and zero indices, so it can depend only on the data.
   */
  public BundleSymbolComponent color(final ValueFunction<SceneNode, Object> v) {
    _color = v;
    return this;
  }
  
  // Symbol bundle components
  
  private final Symbol _symbolGenerator = buildSymbolGenerator();
  private final OMap<String, ValueFunction<Object, Object[]>> _symbolDataFunctionMap = buildSymbolDataMap();
  
  @InlineStringConstant
  private static final String SYMBOL_SHAPE_CLASS = "symbolShape";
  
  @InlineStringConstant
  private static final String SYMBOL_SHAPE_CLASS_SELECTOR = "." + SYMBOL_SHAPE_CLASS;
  
  @InlineStringConstant
  private static final String DEFAULT_SYMBOL_DATA_KEY = "__default";
  
  /**
   * Wraps the caller's datum with the shape type, size ratio, fill and pointer-events value for
   * one path; the size and fill functions are called with the wrapped data, not this object.
   */
  private static class BundleSymbolDatum extends OMap<String, Object> {
    private Object _data;
    public String _type;
    public Double _sizeRatio;
    public Object _fill;
    public String _pointerEvents;
    public static BundleSymbolDatum create() { return new BundleSymbolDatum(); }
    public Object data() { return _data; }
    public BundleSymbolDatum data(final Object d) { _data = d; return this; }
    public String type() { return _type; }
    public BundleSymbolDatum type(final String t) { _type = t; return this; }
    public Double sizeRatio() { return _sizeRatio; }
    public BundleSymbolDatum sizeRatio(final Double d) { _sizeRatio = d; return this; }
    public Object fill() { return _fill; }
    public BundleSymbolDatum fill(final Object f) { _fill = f; return this; }
    public String pointerEvents() { return _pointerEvents; }
    public BundleSymbolDatum pointerEvents(final String p) { _pointerEvents = p; return this; }
  }
  
  /**
   * Registers the donut-thin shape globally once, because the donutPlus overlay draws with it.
   */
  public BundleSymbolComponent() {
    if(!Rave.svg.symbolTypes.contains("donut-thin")) {
      Rave.svg.symbolCreator("donut-thin", CommonPropertyConstants.DONUT_THIN);
    }
  }
  
  @Override
  public Object run(final Selection<?> context, final Object... args) {
    final BundleSymbolComponent self = this;
    
    // Chosen once per call, so changing the type takes effect on the next run.
    final ValueFunction<Object, Object[]> symbolDataFunction = getSymbolDataFunction(_symbolType);

    final ValueFunction<SceneNode, Object> classes = new ValueFunction<SceneNode, Object>() {   
      @Override
      @SwiftMethodOverload(skipParameters = 1)
      public Object getValue(SceneNode context, Object data, int index, int groupIndex) {
        // The index is the datum's position in its element's list, so donutPlus gives symbol_0 for
        // the circle and symbol_1 for the overlay.
        return SYMBOL_SHAPE_CLASS + " symbol_" + index;
      } };
    
    final ValueFunction<SceneNode, Object> stroke = new ValueFunction<SceneNode, Object>() {
      @Override
      @SwiftMethodOverload(skipParameters = 1)
      public Object getValue(SceneNode context, Object data, int index, int groupIndex) {
        // The stroke uses the datum's color even when fill is turned off, so an unfilled symbol
        // keeps a colored outline.
        return ((BundleSymbolDatum)data).fill();
      } };
      
    final ValueFunction<SceneNode, Object> fill = new ValueFunction<SceneNode, Object>() {
      @Override
      @SwiftMethodOverload(skipParameters = 1)
      public Object getValue(SceneNode context, Object data, int index, int groupIndex) {
  
        BundleSymbolDatum d = (BundleSymbolDatum)data;
        if((Boolean)self._useFill.getValue(context, d.data(), index, groupIndex)) {
          return ((BundleSymbolDatum)data).fill();
        }
        return "rgba(0,0,0,0)";
      }};
      
      final ValueFunction<SceneNode, Object> strokeWidth = new ValueFunction<SceneNode, Object>() {
        @Override
        @SwiftMethodOverload(skipParameters = 1)
        public Object getValue(final SceneNode context, final Object data, final int index, final int groupIndex) {
          BundleSymbolDatum d = (BundleSymbolDatum)data;     
          // Symbols under 70 in absolute size get a fixed 1px stroke: the default size 64 gives
          // 1px, while size 80 with width 2 gives 2.0px.
          if(Math.abs(ObjectConverter.toDouble(self._symbolSize.getValue(context, d.data(), index, groupIndex))) < 70.0) {
            return "1px";
          }
          return self._strokeWidth + "px";
        }};
        
        final ValueFunction<SceneNode, Object> pointerEvents = new ValueFunction<SceneNode, Object>(){
          @Override 
          @SwiftMethodOverload(skipParameters = 1)
          public Object getValue(final SceneNode context, final Object data, final int index, final int groupIndex) {
            // Null for the main symbol; none for the donut overlay, so pointer events pass through
            // to the circle below.
            return ((BundleSymbolDatum)data).pointerEvents();
          }};
      
    context.each(new CallbackFunction<SceneNode>() {
      @Override
      public void run(SceneNode context, Object data, int index, int groupIndex) {
      
        // Each element's bound data feeds the data function, and the returned datums are joined to
        // its symbolShape children.
        Selector symbolShapes = Rave.select(context).selectAll(SYMBOL_SHAPE_CLASS_SELECTOR).data(symbolDataFunction);
      
        // Pointer-events is set only on newly created paths.
        symbolShapes.enter().append("path").attr("class", classes).attr("d", (ValueFunction<SceneNode, String>)self._symbolGenerator)
        .style("fill", fill).style("stroke", stroke).style("stroke-width", strokeWidth).style("pointer-events",pointerEvents);
      
        // Surplus paths are removed; switching from donutPlus to the default type removes the
        // overlay path.
        symbolShapes.exit().remove();
        // The path shape is set at once, while fill, stroke and stroke width animate.
        Rave.transition((Selection<?>)symbolShapes.attr("d", (ValueFunction<SceneNode, String>)self._symbolGenerator))
        .style("fill", fill)
        .style("stroke", stroke)
        .style("stroke-width", strokeWidth); 
      } });
    
    return null;
  }
  
  private ValueFunction<Object, Object[]> getSymbolDataFunction(final String symbolType) {
    
    ValueFunction<Object, Object[]> f = _symbolDataFunctionMap.get(symbolType);
    // Unknown types use the default entry.
    if(f == null) {
      f = _symbolDataFunctionMap.get(DEFAULT_SYMBOL_DATA_KEY);
    }
    
    return f;
  }
  
  private Symbol buildSymbolGenerator() {
    
    final BundleSymbolComponent self = this;
    return Rave.svg.symbol().type(new ValueFunction<Object, String>() {
      @Override
      @SwiftMethodOverload(skipParameters = 1)
      public String getValue(final Object context, final Object data, final int index, final int groupIndex) {
        return ObjectConverter.toString(((BundleSymbolDatum)data).type());
      }}).size(new ValueFunction<Object, Number>() {
        @Override
        @SwiftMethodOverload(skipParameters = 1)
        public Number getValue(final Object context, final Object data, final int index, final int groupIndex) {
          
          BundleSymbolDatum d = (BundleSymbolDatum)data;
          // The size is the ratio times the absolute configured size, so the overlay's 0.6 with
          // the default 64 gives 38.4.
          return ObjectConverter.toDouble(d.sizeRatio()) * (Math.abs(ObjectConverter.toDouble(self._symbolSize.getValue(context, d.data(), index, groupIndex))));
        }});
    
  }
  
  private OMap<String, ValueFunction<Object, Object[]>> buildSymbolDataMap() {
    
    final BundleSymbolComponent self = this;
    
    OMap<String, ValueFunction<Object, Object[]>> map = new OMap<String, ValueFunction<Object,Object[]>>();
    map.put(DEFAULT_SYMBOL_DATA_KEY, new ValueFunction<Object, Object[]>() {      
      @Override
      @SwiftMethodOverload(skipParameters = 1)
      public Object[] getValue(final Object context, final Object data, final int index, final int groupIndex) {
      // The default entry is one datum of the configured type at full size, filled with the color.
      BundleSymbolDatum d = BundleSymbolDatum.create().data(data).type(self._symbolType).sizeRatio(1.0).fill(self._color.getValue(null, data, 0, 0));
      return new Object[] { d };
    }});
    
    map.put("donutPlus", new ValueFunction<Object, Object[]>() {
      @Override
      @SwiftMethodOverload(skipParameters = 1)
      public Object[] getValue(final Object context, final Object data, final int index, final int groupIndex) {
        BundleSymbolDatum d = BundleSymbolDatum.create().data(data).type("circle").sizeRatio(1.0).fill(self._color.getValue(null, data, 0, 0));
        // The overlay is drawn at 0.6 size with a white fill and no pointer events.
        BundleSymbolDatum d2 = BundleSymbolDatum.create().data(data).type("donut-thin").sizeRatio(0.6).fill("white").pointerEvents("none");
        return new Object[] { d, d2 };
    }});
    
    return map;
  }
  
  private static final ValueFunction<Object, Object> DEFAULT_SIZE = new ValueFunction<Object, Object>() {        
    @Override
    @SwiftMethodOverload(skipParameters = 1)
    public Object getValue(Object context, Object data, int index, int groupIndex) {
      // This is below the 70 threshold, so default symbols get a 1px stroke.
      return 64;
    }};
    
  private static final ValueFunction<Object, Object> DEFAULT_FILL = new ValueFunction<Object, Object>() {
    @Override
    @SwiftMethodOverload(skipParameters = 1)
    public Object getValue(final Object context, final Object data, final int index, final int groupIndex) {
      return true;
    }};
  
  private static final ValueFunction<SceneNode, Object> DEFAULT_COLOR = new ValueFunction<SceneNode, Object>() {
    @Override
    @SwiftMethodOverload(skipParameters = 1)
    public Object getValue(SceneNode context, Object data, int index,
        int groupIndex) {
      return null;
    }};
  
}
