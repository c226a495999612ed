/*
 * Defines the common form of a scale that maps an input value to an output value. Subclasses
 * implement getValue, the paired domain and range accessors and copy. They may also attach
 * optional operations as function objects: inversion, tick generation, tick formatting, range
 * extent, range band, zooming and ticks-in-range. Subclasses install these from their constructors
 * through the protected setters, and callers read them through the getters, where null means the
 * scale offers no such operation. The static helpers compute the numeric span of a scale's output,
 * preferring an installed range-extent function over the raw range list.
 */
package com.ibm.rave.core.scales;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.List;

public abstract class AbstractScale<C, R> implements ValueFunction<C, R> {
  
  /**
   * Each nested interface is a single-method function type, so an operation can be stored in a
   * field and chosen per instance rather than overridden.
   */
  @FunctionClass("getValue")
  @SwiftClosure("getValue")
  public static interface TicksValueFunction {
    /**
     * Tick arguments are passed untyped; the LinearScale helpers read index 0 as the tick count
     * and index 2 as a lower bound on the tick magnitude.
     */
    ArrayEx<Object> getValue(Object... tickArguments);
  }
  
  @FunctionClass("getValue")
  @SwiftClosure("getValue")
  public static interface TickFormatValueFunction {
    ValueFunction<Object, String> getValue(Object... tickArguments);
  }
  @FunctionClass("getValue")
  @SwiftClosure("getValue")
  public static interface RangeBandValueFunction {
    Number getValue();
  }
  
  @FunctionClass("getValue")
  @SwiftClosure("getValue")
  public static interface RangeExtentValueFunction<R> {
    List<R> getValue();
  }
  
  @FunctionClass("getValue")
  @SwiftClosure("getValue")
  public static interface InvertValueFunction<R> {
    R getValue(R y);
  }
  
  @FunctionClass("ticksInRange")
  @SwiftClosure("ticksInRange")
  public static interface TicksInRangeFunction {
    ArrayEx<Object> ticksInRange(Object... tickArguments);
  }
  
  @FunctionClass("zoomTransform")
  @SwiftClosure("zoomTransform")
  public static interface ZoomTransformFunction {
    void zoomTransform(Number dx, Number dy);
  }
  /**
   * These public fields and the getters below expose the same references; a field stays null
   * unless a subclass constructor installs an implementation.
   */
  public InvertValueFunction<Object> invert;
  public RangeExtentValueFunction<R> rangeExtent;
  public RangeBandValueFunction rangeBand;
  public TicksValueFunction ticks;
  public TickFormatValueFunction tickFormat;
  public ZoomTransformFunction zoomTransform;
  public TicksInRangeFunction ticksInRange;
  /**
   * Apply the scale to the given value.
   * @param c
   * @param r
   * @param index
   * @param groupIndex
   */
  @SwiftMethodOverload(skipParameters=1)
  abstract public R getValue(C c, Object r, int index, int groupIndex);
  /**
   * The domain of the scale.
   * @param values
   * @return
   */
  abstract public AbstractScale<C, R> domain(List<R> values);
  /**
   * The domain currently in use by the scale.
   * @return
   */
  abstract public List<R> domain();
  /**
   * The range of the scale.
   * @param values
   * @return
   */
  abstract public AbstractScale<C, R> range(List<R> values);
  /**
   * The range used by the scale.
   * @return
   */
  abstract public List<R> range();
  /**
   * Creates and returns a new scale with the same domain and range as this
   * scale. It is not necessarily a deep copy so any configuration changes made
   * on the new scale may effect the old scale.
   */
  abstract public AbstractScale<C, R> copy();
  
  /**
   * Returns the output span as a list, taken from the range-extent function when one is installed
   * and otherwise from the first and last range values as ordered by scaleExtent.
   */
  public static List<Object> scaleRange (AbstractScale<Object, Object> generic_scale) {
    if( generic_scale.getRangeExtent() != null) {
      return generic_scale.getRangeExtent().getValue();
    }
    return scaleExtent(generic_scale.range());
  }
  
  /**
   * Only the first and last elements are read, so the list must be non-empty, a single element
   * yields [x, x], and the interior points of a polylinear list are ignored.
   */
  public static ArrayEx<Object> scaleExtent (List<Object> domain) {
    Object start = domain.get(0);
    Object stop = domain.get(domain.size() - 1);
    // Only numeric ends are swapped into ascending order, so [10, 0] becomes [0, 10], while
    // non-numeric ends keep their given order; a new array is returned each time, which
    // getTickExtent relies on when it mutates the result.
    if( (start instanceof Number) && (stop instanceof Number) && (ObjectConverter.asDouble(start) > ObjectConverter.asDouble(stop)) ) {
      return new ArrayEx<Object>(stop, start);
    }
    return new ArrayEx<Object>(start, stop);
  }
  
  final public TickFormatValueFunction getTickFormat() {
    return tickFormat;
  }
  final public RangeBandValueFunction getRangeBand() {
    return rangeBand;
  }
  final public RangeExtentValueFunction<R> getRangeExtent() {
    return rangeExtent;
  }
  final public TicksValueFunction getTicks() {
    return ticks;
  }
  final public ZoomTransformFunction getZoomTransform() {
    return zoomTransform;
  }
  final public TicksInRangeFunction getTicksInRange() {
    return ticksInRange;
  }

  final public InvertValueFunction<Object> getInvert() {
    return invert;
  }
  
  /**
   * Both scales in this package call these setters only from their constructors.
   */
  protected final void setInvert (InvertValueFunction<Object> invert) {
    this.invert = invert;
  }
  protected final void setRangeExtent (RangeExtentValueFunction<R> range) {
    this.rangeExtent = range;
  }
  protected final void setRangeBand (RangeBandValueFunction rangeBand) {
    this.rangeBand = rangeBand;
  }
  protected final void setTicks (TicksValueFunction ticks) {
    this.ticks = ticks;
  }
  protected final void setTickFormat (TickFormatValueFunction tickFormat) {
    this.tickFormat = tickFormat;
  }
  protected final void setZoomTransform (ZoomTransformFunction transform) {
    this.zoomTransform = transform;
  }
  protected final void setTicksInRange (TicksInRangeFunction ticksInRange) {
    this.ticksInRange = ticksInRange;
  }
}
