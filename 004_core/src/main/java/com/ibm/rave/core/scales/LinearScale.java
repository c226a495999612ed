/*
 * Maps numbers from a numeric domain onto a range by piecewise linear interpolation and back, and
 * produces evenly spaced tick values with matching number formats. Every setter (domain, range,
 * clamp, interpolate, nice) stores its value and then calls rescale. Rescale rebuilds the forward
 * output function and the inverse input function, so getValue and invert follow the latest
 * configuration. The static helpers derive a tick step from a domain and a requested count;
 * linearTicks turns that step into tick values and linearTickFormat turns it into a formatter
 * whose precision suits the step. IdentityScale reuses both helpers.
 */
package com.ibm.rave.core.scales;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.format.FormatPrefix;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.internal.interpolate.UninterpolateClamp;
import com.ibm.rave.core.internal.interpolate.UninterpolateNumber;
import com.ibm.rave.core.internal.nativeImpl.RegExp;
import com.ibm.rave.core.internal.scales.Bilinear;
import com.ibm.rave.core.internal.scales.LinearValueFunction;
import com.ibm.rave.core.internal.scales.Nice;
import com.ibm.rave.core.internal.scales.Polylinear;
import com.ibm.rave.core.interpolate.InterpolatorFactory;
import com.ibm.rave.core.interpolate.RoundInterpolation;
import com.ibm.rave.core.nativeImpl.arrays.ES6Map;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.time.ITimeInterval;

import java.util.List;

public class LinearScale extends AbstractScale<Object, Object> {
  
  protected InterpolatorFactory<Object> _interpolate;
  protected boolean _clamp;
  protected static final int DEFAULT_TICKS = 10;
  /**
   * Inverse mapping from range back to domain, rebuilt by rescale; the invert closure reads it at
   * call time, so it always uses the current one.
   */
  protected SingleValueFunction<Object, Object> input;
  
  private ArrayEx<Object> _domain = new ArrayEx<Object>(0, 1);
  
  private ArrayEx<Object> _range = new ArrayEx<Object>(0, 1);
  private SingleValueFunction<Object, Object> output;

  /**
   * Null arguments keep the defaults: [0, 1] for both lists, Rave.interpolate and no clamping.
   */
  public LinearScale(List<Object> domain, List<Object> range, InterpolatorFactory<Object> interpolate, Boolean clamp) {
    _interpolate = Rave.interpolate;
    _clamp = false;
    
    if( domain != null ) {
        // The domain and range setters each rescale with the default interpolator and no clamping,
        // because the interpolate and clamp arguments are stored only afterwards.
        this.domain(domain); 
    }
    
    if( range != null ) {
      this.range(range); 
    }
    
    if( interpolate != null ) {
      _interpolate = interpolate;
    }
    
    if( clamp != null ) {
      _clamp = clamp;
    }
    final LinearScale self = this;
    setInvert(new InvertValueFunction<Object>(){
      public Object getValue(Object y){ return self.input.getValue(y); }
    });
    setTicks(new TicksValueFunction(){
      public ArrayEx<Object> getValue(Object... v) { return LinearScale.linearTicks(self._domain, v); }
    });
    setTickFormat(new TickFormatValueFunction(){
      public ValueFunction<Object, String> getValue(Object... v) {
        Number count = v.length > 0 ? ObjectConverter.toDouble(v[0]) : null;
        Object format = v.length > 1 ? v[1] : null;
        return LinearScale.linearTickFormat(self._domain, count, (format instanceof String) ? (String)format : null);
      }
    });
    // This final rebuild is what makes the interpolate and clamp arguments take effect.
    rescale();
  }
  
  private LinearScale rescale() {
    
    // Polylinear is chosen only when both lists have more than two entries, so a three-entry
    // domain paired with a two-entry range still gets Bilinear.
    LinearValueFunction linear = Math.min(_domain.size(), _range.size()) > 2 ? new Polylinear() : new Bilinear();
    InterpolatorFactory<Object> uninterpolator = _clamp ? new UninterpolateClamp() : new UninterpolateNumber();
    
    output = linear.getValue(_domain, _range, uninterpolator, _interpolate);
    // The inverse always interpolates with Rave.interpolate, not the configured interpolator, so a
    // rounding interpolator set through rangeRound changes scaling but not invert; clamping
    // applies to both directions through the shared uninterpolator.
    input = linear.getValue( _range, _domain, uninterpolator, Rave.interpolate );
    return this;
  }
  
  @SwiftMethodOverload(skipParameters=1)
  public Object getValue (Object c, Object r, int index, int groupIndex) {
      return output.getValue(r);
  }

  @Override
  public LinearScale domain(List<Object> values) {
	 
	// Domain values are copied into a fresh list as doubles, so later changes to the caller's list
	// do not reach the scale.
	_domain = new ArrayEx<Object>();
	for(Object o : values){
		_domain.add( ObjectConverter.toDouble(o));
	}
	
	return rescale();
  }

  public ArrayEx<Object> domain() {
      return _domain;
  }
  
  @Override
  public LinearScale range(List<Object> values) {
    // Range values are copied as given, without numeric conversion, leaving their interpretation
    // to the interpolator.
    _range = new ArrayEx<Object>();
	for(Object o : values){
		_range.add( o );
	}
    return rescale();
  }

  public ArrayEx<Object> range() {
      return _range;
  }
  
  public LinearScale rangeRound(List<Object> x) {
    // Sets the range and then the rounding interpolator, rescaling twice; the second rebuild is
    // the one that includes rounding.
    return range(x)
        .interpolate(new RoundInterpolation());
  }
  
  public LinearScale clamp(boolean x) {
    _clamp = x;
    return rescale();
  }
  
  public boolean clamp() { return _clamp; }
  
  public LinearScale interpolate(InterpolatorFactory<Object> x) {
    _interpolate = x;
    return rescale();
  }
  
  public Object interpolate() { return _interpolate; }
  
  public LinearScale nice() {
    // Without a count, the domain is niced for the default of ten ticks before the mappings are
    // rebuilt.
    linearNice(_domain, DEFAULT_TICKS);
    return rescale();
  }
  
  public LinearScale nice(final Number m) {
    linearNice(_domain, m);
    return rescale();
  }
  
  public LinearScale nice(final Number m, final Number tinyFilter) {
    Number t = m == null ? DEFAULT_TICKS : m;
    // A null count falls back to ten ticks, and tinyFilter bounds the tick magnitude as in
    // linearTickRange.
    Nice.scaleNice(_domain, Nice.niceStep(LinearScale.linearTickRange(_domain, t, tinyFilter).get(2)));
    return rescale();
  }
  
  public LinearScale nice(final ITimeInterval interval, final Number tinyFilter) {
    return null;
  }
  
  public LinearScale nice(final ITimeInterval interval) {
    return null;
  }
  
  @Override
  public LinearScale copy() {
    // The constructor copies domain and range into new lists, so the copy's lists are independent
    // while the interpolator object is shared.
    return new LinearScale(domain(), range(), _interpolate, _clamp);
  }
  
  static ArrayEx<Object> linearNice(ArrayEx<Object> domain, Number t) {
    // Only the step, at index 2 of the tick extent, is used; the rounded start and stop are
    // discarded.
    return Nice.scaleNice(domain, Nice.niceStep( LinearScale.linearTickRange(domain, t).get(2) ));
  }
  protected static ArrayEx<Object> linearTickRange(final List<Object> domain, Number m, Number tinyFilter) { 
    double t = (m != null) ? ObjectConverter.asDouble(m) : DEFAULT_TICKS;
    ArrayEx<Object> extent = scaleExtent(domain);
    double span = ObjectConverter.toDouble(extent.get(1)) - ObjectConverter.toDouble(extent.get(0));
    double stepVal = span / t;
    // The exponent of the power of ten at or below the raw step: domain [0, 30] with 10 ticks
    // gives stepVal 3 and exponent 0.
    double tickValue = Math.floor(Math.log(stepVal) / Math.log(10));
    if(tinyFilter != null){
    	// The filter raises the exponent to at least its value, so steps cannot shrink below that
    	// magnitude: domain [0, 1] with 10 ticks gives exponent -1, but tinyFilter 0 forces step
    	// 1, start 0 and stop 1.5.
    	tickValue = Math.max(ObjectConverter.toDouble(tinyFilter), tickValue);
    }
    return getTickExtent(domain, t, tickValue);
  }
  
  /**
   * Same computation as the three-argument form, without the lower bound on the magnitude.
   */
  protected static ArrayEx<Object> linearTickRange(final List<Object> domain, Number m) { 
    double t = (m != null) ? ObjectConverter.asDouble(m) : DEFAULT_TICKS;
    ArrayEx<Object> extent = scaleExtent(domain);
    double span = ObjectConverter.toDouble(extent.get(1)) - ObjectConverter.toDouble(extent.get(0));
    double stepVal = span / t;
    Double tickValue = Math.floor(Math.log(stepVal) / Math.log(10));
    return getTickExtent(domain, t, tickValue);
  }
  
  private static ArrayEx<Object> getTickExtent(final List<Object> domain, final double tickCount, final double tickMagnitude) {
    ArrayEx<Object> extent = scaleExtent(domain);
    double span = ObjectConverter.toDouble(extent.get(1)) - ObjectConverter.toDouble(extent.get(0));
    double step = Math.pow(10, tickMagnitude);
    // err is the requested tick count per unit span times the trial step; low values widen the
    // step by 10, 5 or 2. Domain [0, 30] with 10 ticks: step 1 gives err 0.33, so the step becomes
    // 5.
    double err = (tickCount / span) * step;
    if (err <= 0.15) {
        step *= 10;
    } else if (err <= 0.35) {
        step *= 5;
    } else if (err <= 0.75) {
        step *= 2;
    }
    // The start is rounded up and the stop down to multiples of the step, and half a step is added
    // to the stop so the last multiple stays below it despite rounding: [0, 100] with 10 ticks
    // gives 0, 105 and step 10.
    extent.set(0, (Math.ceil(ObjectConverter.toDouble(extent.get(0)) / step) * step ));
    extent.set(1, (Math.floor(ObjectConverter.toDouble(extent.get(1)) / step) * step + step * 0.5));
    // The step is appended as a third element, which every caller reads with get(2).
    extent.add(2, step);
    return extent;
  }
  
  static ArrayEx<Object> linearTicks(final List<Object> domain, Object... tickArguments) {
    // Index 0 is the tick count and index 2 the magnitude bound; index 1, the format used by the
    // tickFormat closures, is ignored here.
    Number t = tickArguments != null && tickArguments.length > 0 ? ObjectConverter.toDouble((tickArguments[0])) : null;
    Object m = (tickArguments != null && tickArguments.length > 2) ? tickArguments[2] : null;
    List<Object> extent;
    if (m == null) {
       extent  = linearTickRange(domain, t);
    } else {
      extent =  linearTickRange(domain, t, ObjectConverter.toDouble(m));
    }
    return ObjectConverter.numberArrayAsObjectArray(Rave.range(ObjectConverter.toDouble(extent.get(0)), 
        ObjectConverter.toDouble(extent.get(1)), 
        ObjectConverter.toDouble(extent.get(2))));
  }
  
  static ValueFunction<Object, String> linearTickFormat(final List<Object> domain, final Number tickCount, final String format) {
    String _format = format;
    ArrayEx<Object> range = linearTickRange(domain, tickCount);
    if(ObjectConverter.toBoolean(_format)) {
      // After the shift the groups sit at indexes 0 to 8: fill, alignment, sign, symbol, zero,
      // width, comma, precision and type.
      RegExp.RegExpResult match = new RegExp("(?:([^{])?([<>=^]))?([+\\- ])?([$#])?(0)?(\\d+)?(,)?(\\.-?\\d+)?([a-z%])?", "i").exec(_format);
      // drop the full match, keeping only the groups
      match.shift();
      // For type "s", the SI prefix is chosen from the larger absolute end of the tick extent, and
      // values are divided by the prefix scale and printed as fixed point with the prefix symbol
      // appended; a missing precision comes from the scaled step.
      if(match.size() >= 8 && "s".equals(match.get(8))){ 
        Double prefix = Math.max(Math.abs(ObjectConverter.toDouble(range.get(0))), Math.abs(ObjectConverter.toDouble(range.get(1))));
        final FormatPrefix formatPrefix = Rave.formatPrefix(prefix, null);
        if (!ObjectConverter.toBoolean(match.get(7))) match.set(7, "." + linearPrecision(formatPrefix.scale.scale( ObjectConverter.toDouble(range.get(2))) ));
        match.set(8, "f");
        final ValueFunction<Object, String> numFormat = Rave.format.create(match.join(""));
        return new ValueFunction<Object, String>() {
        
          public String getValue(Object c, Object d, int i, int j) {
            return numFormat.getValue(c, formatPrefix.scale.scale( ObjectConverter.toDouble(d)), i, j) + formatPrefix.symbol;
          }
        };
      } else {
        // For other types, a missing precision is derived from the step by linearFormatPrecision.
        if (!ObjectConverter.toBoolean(match.get(7))) {
          match.set(7, "." + linearFormatPrecision(match.get(8), range));
        }
        _format = match.join("");
      }
    } else {
      // Without a format, numbers are printed as fixed point with thousands separators and enough
      // decimals for the step: step 0.2 gives ",.1f".
      double value = ObjectConverter.toDouble(range.get(2));
      _format = ",." + linearPrecision(value) + "f";
    }
    return Rave.format.create(_format);
  }
  /**
   * Format types whose precision counts significant digits rather than decimals, so
   * linearFormatPrecision must also weigh the size of the extent.
   */
  private static ES6Map<String, Integer> linearFormatSignificant = initialize_linearFormatSignificant();
   
  private static ES6Map<String, Integer> initialize_linearFormatSignificant() {
     ES6Map<String, Integer> linearFormatSignificant = ES6Map.create();
    linearFormatSignificant.set("s", 1);
    linearFormatSignificant.set("g", 1);
    linearFormatSignificant.set("p", 1);
    linearFormatSignificant.set("r", 1);
    linearFormatSignificant.set("e", 1);
    return linearFormatSignificant;
  }
  private static int linearPrecision(double value) {
    // Number of decimals needed to show a value: 0.05 has log10 -1.30, floor -2, so 2, while 100
    // gives -2. The 0.01 nudge keeps a logarithm that lands just below an integer from adding a
    // digit, and zero returns 0 to avoid log(0).
    return (value == 0) ? 0 : (int)  (-Math.floor(Math.log(value) / Math.log(10) + 0.01));
  }
  
  private static Number linearFormatPrecision(String type, ArrayEx<Object> range) {
    Double step = ObjectConverter.toDouble(range.get(2));
    int stepPrecision = linearPrecision(step);
    if (linearFormatSignificant.get(type) != null) {
      int precision = linearPrecision(Math.max(Math.abs(ObjectConverter.toDouble(range.get(0))), 
          Math.abs(ObjectConverter.toDouble(range.get(1)))));
      // Significant-digit types need the step's digits minus the magnitude's digits, plus one
      // except for exponent notation: extent up to 100 (-2) with step 10 (-1) and type "g" gives
      // |-1 + 2 + 1| = 2.
      return Math.abs(stepPrecision - precision + ((!type.contains("e")) ? 1 : 0));
    }
    // "%" multiplies by 100, so two fewer decimals are needed: step 0.05 gives 2 - 2 = 0, that is
    // ".0%".
    return stepPrecision - ("%".equals(type) ? 1 : 0) * 2;
  }
}
