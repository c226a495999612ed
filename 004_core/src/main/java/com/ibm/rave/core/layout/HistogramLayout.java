package com.ibm.rave.core.layout;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.JsonArray;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.arrays.Bisector;
import com.ibm.rave.core.arrays.MinMax;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.List;

/**
 * Sorts values into bins between thresholds and returns one Bin per gap.
 */
public class HistogramLayout implements ValueFunction<Object, Object[]>{
	/**
	 * Dividing a natural log by LN2 gives the log base 2 used by Sturges' formula.
	 */
	private static double LN2 = Math.log(2);
	
	@FunctionClass(value = "getValue", contextInvocation = true)
	@SwiftClosure("getValue")
	public static interface HistogramBinSturges {
		public ArrayEx<Object> getValue(HistogramLayout ctx, ArrayEx<Object> range, Object values, int groupIndex);
	}
	
	/**
	 * A Bin holds the data items that fell in it; x and dx are its start and width, y its count or
	 * share.
	 */
	@JsonArray
	public static class Bin extends ArrayEx<Object> {
		//x,dx correspond to data value
		//initialized to NaN instead of null/undefined
		public double x = Double.NaN;
		public double dx = Double.NaN;
		public double y = Double.NaN;
		public double dy = Double.NaN;
	}
		
	@Override
	@SwiftMethodOverload(skip=true)
	public Object[] getValue(Object context, Object data, int index, int groupIndex) {
		return histogram((ArrayEx<Object>) data, index).toArray();
	}
	
	public ArrayEx<Bin> histogram (ArrayEx<Object> data) {
		return histogram(data, 0);
	}
	
	/**
	* Returns an array of Bin objects representing the histogram of the specified values. Each bin corresponds to a range of the linear domain between the minimum and maximum value.
	*/
	public ArrayEx<Bin> histogram (ArrayEx<Object> data, int index) {
	    final ArrayEx<Bin> bins = new ArrayEx<Bin>();
	    final ArrayEx<? extends Number> values = data.map(valuerFn);
	    // The binner receives the range and mapped values and returns thresholds; m + 1 thresholds
	    // give m bins.
	    final ArrayEx<Object> range = ranger.getValue(this, values, index, -1);
	    final ArrayEx<Object> thresholds = binner.getValue(this, range, values, index);
	    int i = -1;
	    int n = values.length();
	    double x;
	    final int m = thresholds.length() - 1;
	    // n counts all values, including those later skipped as out of range. With frequency off
	    // and n = 4, each hit adds 0.25.
	    final double k = freqencyVal ? 1 : 1d / n;
	    Bin bin = null;

	    while (++i < m) {
	    	bin = new Bin();
	    	bins.set(i,bin);
	      // Thresholds 0, 5, 10 give bins x=0, dx=5 and x=5, dx=5.
	      bin.dx = ObjectConverter.toDouble(thresholds.get(i + 1)) - (bin.x = ObjectConverter.toDouble(thresholds.get(i)));
	      bin.y = 0d;
	    }
	    // Fewer than two thresholds means no bins, so values are not scanned.
	    if (m > 0) {
	      i = -1; 
	      while (++i < n) {
	        x = ObjectConverter.toDouble(values.get(i));
	        // Values outside the range are skipped and appear in no bin.
	        if (x >= ObjectConverter.toDouble(range.get(0)) && x <= ObjectConverter.toDouble(range.get(1))) {
	          // Searching indices 1 to m keeps the result minus 1 between 0 and m - 1, so a value
	          // at the top threshold lands in the last bin.
	          bin = bins.get(Bisector.bisect.bisect(thresholds, x, 1, m) - 1);
	          bin.y += k;
	          bin.add(data.get(i));
	        }
	      }
	    }
	    
	    return bins;
	}
	
	private static ValueFunction<HistogramLayout, ArrayEx<Object>> RANGER_DEFAULT_FN = new ValueFunction<HistogramLayout, ArrayEx<Object>>() {
		@Override
		public ArrayEx<Object> getValue(HistogramLayout ctx, Object data, int index, int groupIndex) {
			// Default range is the min and max of the mapped values.
			return new ArrayEx<Object>(MinMax.min((ArrayEx<Object>)data), MinMax.max((ArrayEx<Object>)data));
		}};
	private static ArrayEx.ArrayValueFunction<Object, ? extends Number> DEFAULT_VALUER_FN = new ArrayEx.ArrayValueFunction<Object, Double>() {
		@Override
		public Double getValue(Object currentValue, int index, ArrayEx<Object> array) {
			return ObjectConverter.toDouble(currentValue);
		}};

	
	//layout_histogramRange
	private ArrayEx<Object> layout_histogramRange (List<Object> values) {
		return new ArrayEx<Object>(MinMax.min(values), MinMax.max(values));
	}
	
	//layout_histogramBinFixed
	private static ArrayEx<Object> layout_histogramBinFixed (ArrayEx<Object> range, double n) {
	    // Builds n + 1 evenly spaced thresholds: range 0 to 10 with n = 4 gives 0, 2.5, 5, 7.5,
	    // 10. n should be whole, or the last threshold stops short of the range end.
	    int x = -1;
	    final double b = ObjectConverter.toDouble(range.get(0));
	    final double m = (ObjectConverter.toDouble(range.get(1)) - b) / n;
	    final ArrayEx<Object> f = new ArrayEx<Object>();
	    while (++x <= n) {
	    	f.set(x, m * x + b);
	    }
	    return f;
	}
	
	private ArrayEx.ArrayValueFunction<Object, ? extends Number> valuerFn = DEFAULT_VALUER_FN;
	
	/**
	 * True counts items per bin; false gives each bin its share of all values.
	 */
	private boolean freqencyVal = true;
	
	/**
	 * getter (no args):
	 * @return indicates whether histogram is frequency
	  * setter (1 args):
	 * @param frequency becomes a probability density.
	 * @return histogram layout to chain like invocations
	 */
	public boolean frequency () {
	    return freqencyVal;
	}
	
	public HistogramLayout frequency (Boolean x) {
	    this.freqencyVal = ObjectConverter.toBoolean(x);
	    return this;
	}

	/** 
	 * By default, uses Sturges’ formula to determine the number of bins.
	 **/
	private static HistogramBinSturges DEFAULT_BINNER_FN = new HistogramBinSturges() {
		@Override
		public ArrayEx<Object> getValue(HistogramLayout ctx, ArrayEx<Object> range, Object values, int groupIndex) {
			// Sturges: ceil(log2(count) + 1). For 100 values, 6.64 + 1 rounds up to 8 bins.
			return layout_histogramBinFixed(range, Math.ceil(Math.log(((ArrayEx<Object>)values).toArray().length) / LN2 + 1));
		}
	};
	
	private HistogramBinSturges binner = DEFAULT_BINNER_FN;
	@SwiftWeak(false)
	private ValueFunction<HistogramLayout, ArrayEx<Object>> ranger = RANGER_DEFAULT_FN;
	
	/**
	* getter (without args):
	* @return the function used to compute bins
	* 
	* setter  (1 args):
	* modified implementation to bin into a fixed number of bins.
	* @param bins
	* @return this histogram layout
	*/
	public HistogramBinSturges bins() {
	    return binner;
	}
	public HistogramLayout bins (final Number x) {
	    binner = new HistogramBinSturges() {
			@Override
			public ArrayEx<Object> getValue(HistogramLayout ctx, ArrayEx<Object> range, Object values, int groupIndex) {
				return layout_histogramBinFixed(range, ObjectConverter.asDouble(x));
			}};
	    return this;
	  }
	  
	@SwiftMethodOverload(skip=true)
	public HistogramLayout bins (Object x) {
		// Any other argument is taken as a fixed threshold array. The cast happens only when the
		// histogram is built, so a wrong type fails then.
		if (x instanceof HistogramBinSturges)
			binner = (HistogramBinSturges)x;
		else {
			binner = new HistogramBinSturges() {
				@Override
				public ArrayEx<Object> getValue(HistogramLayout ctx, ArrayEx<Object> range, Object values, int groupIndex) {
					return (ArrayEx<Object>) x;
				}};
		}
	    return this;
	  }
	  
	  /**
	   * @return the value function used to compute the range for a given array of values
	   */
	  public ValueFunction<HistogramLayout, ArrayEx<Object>> range() {
	    return ranger;
	  }
	  
	  /**
	   * set a fixed range
	   * @param range the range of values to bin
	   * @return This histogram layout
	   */
	  public HistogramLayout range (final ArrayEx<Object> range) {
		  // A fixed range ignores the data; values outside it are dropped.
		  ranger = new ValueFunction<HistogramLayout, ArrayEx<Object>>(){
			@Override
			public ArrayEx<Object> getValue(HistogramLayout context, Object data, int index, int groupIndex) {
				return range;
			}};
	    return this;
	  }
	  
	  
	  public HistogramLayout range (ValueFunction<HistogramLayout, ArrayEx<Object>> x) {
		  ranger = x;
	    return this;
	  }
	  
	  public ArrayEx.ArrayValueFunction<Object, ? extends Number> value () {
	    return valuerFn;
	  }
	  
	  public HistogramLayout value (ArrayEx.ArrayValueFunction<Object, ? extends Number> x) {
	    valuerFn = x;
	    return this;
	  }
	  
}
