package com.ibm.rave.core.layout;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.arrays.Range;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.util.Identity;
import com.ibm.rave.core.nativeImpl.arrays.ES6Map;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.util.Comparator;

/**
 * Stack layout. Takes an array of series, reads each series' points through the
 * {@code values()}, {@code x()} and {@code y()} value functions, and stacks the series
 * on top of each other. For every point the computed baseline (y0) and the point's y value
 * are passed to the {@code out()} function. The series are stacked in the order given by
 * {@code order()}, starting from the baseline given by {@code offset()}, and each following
 * baseline is computed by {@code accumulator()}.
 * <p>
 * The input array is returned.
 */
@SuppressWarnings("unchecked")
public class StackLayout implements ValueFunction<Object, Object[]> {
    
    // initialize defaults
    ValueFunction<Object, ArrayEx<?>> valuesFn = DEFAULT_VALUES_FUNCTION; // stackValues
    ValueFunction<Object, ArrayEx<Integer>> orderFn = DEFAULT_STACKORDER_FUNCTION; // stackOrderDefault
    ValueFunction<Object, ArrayEx<? extends Number>> offsetFn = DEFAULT_STACKOFFSETZERO; // stackOffsetZero
    StackOutFunction outFn = DEFAULT_OUT_FUNCTION; // stackOutDefault
    AccumulatorFunction accumulatorFn = DEFAULT_ACCUMULATOR_FUNCTION;
    
    /**
     * A series' baseline is the previous baseline plus the previous series' y. Example: offset 0
     * and values 3, 2, 4 give baselines 0, 3, 5. Negative values pull the stack down; they are not
     * kept apart.
     */
    private static final AccumulatorFunction DEFAULT_ACCUMULATOR_FUNCTION = new AccumulatorFunction() {
		
		@Override
		public double getValue(StackLayout context, double offsetValue, double lastValue, double currentValue, double accumulatedVal, int seriesIndex, int dataIndex) {
			return accumulatedVal+lastValue;
		}
	};
   /**
    * This is an instance field, not static, because it keeps running totals between calls, so each
    * StackLayout has its own. stack() walks one column at a time, so the totals only ever span a
    * single column.
    */
   private final AccumulatorFunction POSITIVES_NEGATIVES_ACCUMULATOR_FUNCTION = new AccumulatorFunction() {
	
	double accumulatedPos = 0.0;
	double accumulatedNeg = 0.0;

	@Override
	public double getValue(StackLayout context, double offsetValue, double lastValue, double currentValue, double accumulatedVal, int seriesIndex, int dataIndex) {
		// stack() passes the index of the series below as dataIndex, so 0 marks the first call of
		// each column. accumulatedVal is then still the column offset, and it seeds whichever side
		// its sign picks.
		if (dataIndex == 0) { 
			if (accumulatedVal >= 0) {
				accumulatedPos = accumulatedVal;
				accumulatedNeg = 0.0;
			} else {
				accumulatedPos = 0.0;
				accumulatedNeg = accumulatedVal;
			}
		}
		// The previous series' value grows the positive or the negative stack. The current value's
		// sign picks which top becomes its baseline. Example: offset 0 and values 3, -2, 4 give
		// baselines 0, 0, 3.
		if (lastValue >= 0) {
			accumulatedPos = accumulatedPos + lastValue;
		} else { 
			accumulatedNeg = accumulatedNeg + lastValue;
		}
		if (currentValue >= 0) { 
			return accumulatedPos;
		}
		return accumulatedNeg;	
	}
};
    /**
     * Must stay below POSITIVES_NEGATIVES_ACCUMULATOR_FUNCTION, because instance fields initialize
     * in textual order. If it moved above, "separate-positives-negatives" would map to null.
     */
    private final ES6Map<String, AccumulatorFunction> r2_layout_stackAccumulators=initialize_r2_layout_stackAccumulators();
    
    // initialize all method fields with default values 
    ValueFunction<Object, Object> xFn = DEFAULT_X_FUNCTION;
    ValueFunction<Object, Object> yFn = DEFAULT_Y_FUNCTION;

    /**
     * <p>
     * Stacks the given array of series and returns the result as an array.
     * 
     * @param context - not used
     * @param data - the array of series
     * @param index - passed on to the order and offset functions
     * @param groupIndex - not used
     * @return the stacked series as an array
     */
    @Override
    @SwiftMethodOverload(skip = true)
    public Object[] getValue( Object context, Object data, int index, int groupIndex) {
        // Hands back the input series array, not the reordered one. index goes to order() and
        // offset(); groupIndex is ignored.
        ArrayEx<?> result =  this.stack((ArrayEx<?>) data, index);
        return result.toArray();
    }

    /**
     * 
     * @param index - default is -1
     */
    @SuppressWarnings("unchecked")
    public
    ArrayEx<?>
    stack( ArrayEx<?> data, int index ) {
    	ArrayEx<Object> objData = (ArrayEx<Object>)data;
        int n = data.length();
        // An empty input is returned as is, and values(), order(), offset() and out() are never
        // called.
        if (n == 0) {
            return data;
        }
        final StackLayout self = this;
        // values() turns each series into its point objects. It is called with the series position
        // as index and -1 as groupIndex.
        ArrayEx<ArrayEx<Object>> series = objData.map(new ArrayEx.ArrayValueFunction<Object, ArrayEx<Object>>(){
			@Override
			public ArrayEx<Object> getValue(Object currentValue, int currentIndex, ArrayEx<Object> array) {
				return (ArrayEx<Object>)self.valuesFn.getValue(self, currentValue, currentIndex, -1);
			}
        });
        
        // Convert each layer's values array into an array of data points (arrays) containing x and y.
        ArrayEx<ArrayEx<ArrayEx<Double>>> points = 
            series.map(
            		new ArrayEx.ArrayValueFunction<ArrayEx<Object>, ArrayEx<ArrayEx<Double>>> () {
						@Override
						public ArrayEx<ArrayEx<Double>> getValue(
								ArrayEx<Object> currentValue,
								int notUsedindex,
								ArrayEx<ArrayEx<Object>> notUsedarray) {
		                    return currentValue.map(new ArrayEx.ArrayValueFunction< Object, ArrayEx<Double>>(){
								@Override
								public ArrayEx<Double> getValue( Object pointsCurrentValue, int pointIndex,
										ArrayEx<Object> pointArray) {
									// x and y are read once into new [x, y] arrays of doubles. The
									// offset functions and the stacking loop work only on these
									// arrays, so a y changed in them is what reaches out().
									double xVal = ObjectConverter.toDouble(self.xFn.getValue( self, pointsCurrentValue, pointIndex, -1 ));
									double yVal = ObjectConverter.toDouble(self.yFn.getValue( self, pointsCurrentValue, pointIndex, -1 ));
									return new ArrayEx<Double>(new Double[]{xVal,yVal});
								}
		                    });
						}
            		});

        ArrayEx<Integer> orders = orderFn.getValue( this, points, index, -1 );
        // The same order is applied to series and points, so index i names the same series in
        // both.
        series = Rave.permute(series, orders);
        points = Rave.permute(points, orders);
        // Offsets are computed after reordering and from points. This lets wiggle see the stacking
        // order, and lets expand rescale the y values before they are stacked. The result needs
        // one entry per column.
        ArrayEx<? extends Number> offsets = offsetFn.getValue( this, points, index, -1 );
    
    // Stack data points and write stack offsets using the out function.
    // points[series index][data index][0 (x value) or 1 (y value)]
        int m = series.get(0).length(), j, i;
        double o;
        for (j = 0; j < m; j++) {
            o = ObjectConverter.asDouble(offsets.get(j));
            double accumulatedVal = o;
            // The first series sits directly on the offset; the accumulator only runs from the
            // second series on.
            outFn.updateValue(this, series.get(0).get(j), o, points.get(0).get(j).get(1));
            for (i = 1; i < n; i++) {
                double lastVal = points.get(i-1).get(j).get(1);
                double currentVal = points.get(i).get(j).get(1);
                // j is passed as the accumulator's index, and i-1 (the series below) as its
                // dataIndex.
                accumulatedVal = accumulatorFn.getValue(this, o, lastVal, currentVal, accumulatedVal, j, i-1);
                outFn.updateValue(this, series.get(i).get(j), accumulatedVal, currentVal);
            }
        }
        // The input array comes back in its original order. The stacked values live only in what
        // out() wrote.
        return data;
    }
	
    public ArrayEx<?> stack(  ArrayEx<?> data ) {
   	  return stack(data, -1);
     }   
    
	
	 /**
     * <p>
     * Value function that is called when getting any x value in this series.
     * 
     * @return the x value function, by default x is picked from the StackNode
     */
    public ValueFunction<Object, Object> x()
    {
        return xFn;
    }

    /**
     * <p>
     * Value function that is called when getting any x value in this series.
     * 
     * @param newXFn Value function that default is x pick from the stackNode
     * @return This StackLayout instance
     */
    public StackLayout x(final ValueFunction<Object, Object> newXFn)
    {
    	xFn = newXFn;
        return this;
    }

    /**
     * <p>
     * Value function that is called when getting any y value in this series.
     * 
     * @return the y value function, by default y is picked from the StackNode
     */
    public ValueFunction<Object, Object> y()
    {
        return yFn;
    }

    /**
     * <p>
     * Value function that is called when getting any y value in this series.
     * 
     * @param newYFn Value function that default is y pick from the stackNode
     * @return This StackLayout instance
     */
    public StackLayout y(final ValueFunction<Object, Object> newYFn)
    {
        yFn = newYFn;
        return this;
    }
    
    /**
     * Callback that is called to provide a bottom y0 value and top y value.
     * 
     * @return the callback for the bottom y0 and top y values.
     */
    public StackOutFunction out() {
        return outFn;
    }

    /**
     * Callback that is called to provide a bottom y0 value and top y value.
     *
     * @param newOutFn StackOutFunction callback function for the given y0 data value.
     * @return This StackLayout instance
     */
    public StackLayout out( StackOutFunction newOutFn) {
        this.outFn = newOutFn;
        return this;
    }

    /**
     * Value function that specifies the array of values (e.g. a time-series) for a given series.
     * The x and y of each value are read with the x() and y() value functions.
     *
     * The default is <code>stackValues: <i>Identity</i></code>.
     *   
     * @return the values value function
     */
    public ValueFunction<Object, ArrayEx<?>> values() {
        return valuesFn;
    }

    /**
     * Sets the {@code values()} value function. It is passed a series object and returns the values array for that series.
     *
     * @param newValuesFn
     * @return This StackLayout instance.
     */
    public StackLayout values(final ValueFunction<Object, ArrayEx<?>> newValuesFn) {
        valuesFn = newValuesFn;
        return this;
    }

    /**
     * Returns the order value function.
     * @return order value function.
     */
    public ValueFunction<Object, ArrayEx<Integer>> order() {
        return orderFn;
    }

    /**
     * Sets the order value function to the specified order value function. If null, the default order is used.
     *
     * @param newOrderFn order value function.
     * @return This StackLayout instance.
     */
    public StackLayout order(ValueFunction<Object, ArrayEx<Integer>> newOrderFn) {
        // null restores the default order; accumulator() and offset() below do the same.
        this.orderFn = (newOrderFn!=null)?newOrderFn:DEFAULT_STACKORDER_FUNCTION;
        return this;
    }
    
    /**
     * Pre-defined stack order types listed below can be specified here.
     * Unknown types fall back to {@code default}. Stack order is used to reorder the series layers. Options include:
     * <ul>
     * <li> {@code default} : [0,1,2...n]
     * <li> {@code reverse} : reverse the default order
     * <li> {@code inside-out}: series are sorted by the index of their peak value and placed alternately on the top and bottom, so that series peaking earliest are on the inside.
     * </ul>
     *   
     * @param orderType a string indicating the stack order 
     * @return This StackLayout instance.
     */
    public StackLayout order(String orderType) {
        // Known names are "default", "reverse" and "inside-out". null or any other name gives the
        // default order.
        ValueFunction<Object, ArrayEx<Integer>> requestedOrderFn = r2_layout_stackOrders.get(orderType);
        if (requestedOrderFn == null) {
            requestedOrderFn = DEFAULT_STACKORDER_FUNCTION;
        }
        this.orderFn = requestedOrderFn;
        return this;
    }

    /**
     * Sets the accumulator function that computes the baseline of a point from the offset, the value of the point in the
     * previous series, the value of the current point and the baseline accumulated so far.
     * If null, the default accumulator is used.
     * 
     * @param newAccumulatorFn
     * @return This StackLayout instance.
     */
    public StackLayout accumulator(AccumulatorFunction newAccumulatorFn) {
        this.accumulatorFn = (newAccumulatorFn!=null)?newAccumulatorFn:DEFAULT_ACCUMULATOR_FUNCTION;
        return this;
    }
    
    public StackLayout accumulator(String accumulator) {

        // Known names are "default" and "separate-positives-negatives". Anything else, including
        // null, gives the default.
        AccumulatorFunction requestedAccumulatorFn = r2_layout_stackAccumulators.get(accumulator);
        if (requestedAccumulatorFn == null) {
            requestedAccumulatorFn = DEFAULT_ACCUMULATOR_FUNCTION;
        }
        this.accumulatorFn = requestedAccumulatorFn;
        return this;
    }
    
    /**
     * Returns the AccumulatorFunction. The default adds the value of the point in the previous series
     * to the accumulated baseline.
     * 
     * @return AccumulatorFunction the specified accumulator 
     */
    public AccumulatorFunction accumulator( ) {
       return accumulatorFn;
    }

    /**
     * Returns the value function that computes the stack offset (baseline of the first series) at each x-value.
     * The default is the zero offset.
     * 
     * @return the offset value function
     */
    public ValueFunction<Object, ArrayEx<? extends Number>> offset() {
        return offsetFn;
    }

    public StackLayout offset(ValueFunction<Object, ArrayEx<? extends Number>> newOffsetFn) {
        offsetFn = (newOffsetFn!=null)?newOffsetFn:DEFAULT_STACKOFFSETZERO;
        return this;
    }

    public StackLayout offset(String offsetType) {

        // Known names are "zero", "silhouette", "wiggle" and "expand". Anything else gives the
        // zero offset.
        ValueFunction<Object, ArrayEx<? extends Number>> requestedOffsetFn = r2_layout_stackOffsets.get(offsetType);
        if (requestedOffsetFn == null) {
            requestedOffsetFn = DEFAULT_STACKOFFSETZERO;
        }
        this.offsetFn = requestedOffsetFn;
        return this;
    }

    /**
     * As stack() calls it, offsetValue is the column offset, and last and current are the y values
     * of the series below and of this series. totalValue is the baseline of the series below,
     * index is the column, and dataIndex is the series below. The result is this series' baseline.
     */
    @FunctionClass(value="getValue",contextInvocation=true)
    @SwiftClosure(value="getValue")
    public interface AccumulatorFunction {
    	
		public double getValue(StackLayout context, double offsetValue,
				double last, double current, double totalValue, int index, int dataIndex);
    }
	
    
    private ES6Map<String,AccumulatorFunction> initialize_r2_layout_stackAccumulators() {
        ES6Map<String,AccumulatorFunction> _r2_layout_stackAccumulators = ES6Map.create();
        
        _r2_layout_stackAccumulators.set("default",DEFAULT_ACCUMULATOR_FUNCTION);
        
        _r2_layout_stackAccumulators.set("separate-positives-negatives",POSITIVES_NEGATIVES_ACCUMULATOR_FUNCTION);
        return _r2_layout_stackAccumulators;
    }

    private static ValueFunction<Object, ArrayEx<?>> DEFAULT_VALUES_FUNCTION = Identity.create();
    private static ValueFunction<Object, ArrayEx<Integer>> DEFAULT_STACKORDER_FUNCTION = new ValueFunction<Object, ArrayEx<Integer>>() {
        @Override
        public ArrayEx<Integer> getValue(Object context, Object data, int index, int groupIndex) {
            @SuppressWarnings("unchecked")
			ArrayEx<ArrayEx<ArrayEx<Double>>> aData = (ArrayEx<ArrayEx<ArrayEx<Double>>>)data;
            // Identity order [0, 1, ... n-1] for n series.
            return ObjectConverter.numberArrayAsIntegerArray(Range.create(aData.length()));
        }
    };
    
    private static ValueFunction<Object,ArrayEx<? extends Number>> DEFAULT_STACKOFFSETZERO = new ValueFunction<Object, ArrayEx<? extends Number>>() {

		@Override
        public ArrayEx<Double> getValue(Object context, Object data, int index, int groupIndex) {
            int j = -1; 
            ArrayEx<?> aData = (ArrayEx<?>)data;
                // One zero per point of the first series; stack() guarantees there is at least one
                // series.
                ArrayEx<Object> child = (ArrayEx<Object>) aData.get(0);
                int m = child.length();
                ArrayEx<Double> y0 = new ArrayEx<Double>();
                while (++j < m) {
                    y0.set(j, 0.0D);
                }
                return y0;
        }
   };
   
  /**
   * <p>Default out function: writes the bottom y0 value and the top y value onto the StackNode.</p>
   * <p>
   * The callback function invoked by this method accepts the following parameters.
   * @param context - the StackLayout being executed
   * @param d - the StackNode
   * @param y0 - the bottom value of the point
   * @param y - the y value of the point
   */
   private static StackOutFunction DEFAULT_OUT_FUNCTION = new StackOutFunction() {

        @Override 
        public void updateValue(Object context, Object stackNode, double y0, Object y) {
            // Only works when values() yields StackNode objects. y is replaced by the numeric y
            // used for stacking, so after "expand" it holds the normalized share.
            StackNode node = (StackNode)stackNode;
            node.y0 = y0;
            node.y =  y;
        }
    };
    
    /**
     * Receives the layout, the raw point object from values(), its baseline, and its y as the
     * Double used for stacking.
     */
    @FunctionClass(value="updateValue",contextInvocation=true)
    @SwiftClosure(value="updateValue")
    public interface StackOutFunction {
        public void updateValue(Object context, Object stackNode, double y0, Object y);
    }

    /**
     * The default x and y readers also require StackNode points.
     */
    private static ValueFunction<Object,Object> DEFAULT_X_FUNCTION = new ValueFunction<Object, Object>() {

        @Override
        public Object getValue(Object context, Object data, int index, int groupIndex) {
            return ((StackNode)data).x;
        }
    };
    
    private static ValueFunction<Object,Object> DEFAULT_Y_FUNCTION = new ValueFunction<Object, Object>() {

        @Override
        public Object getValue(Object context, Object data, int index, int groupIndex) {
            return ((StackNode)data).y;
        }
    };
    
    /**
     * Returns the index of the first highest y in a series, as a Double; ties keep the earlier
     * index. Example: y values 2, 5, 5, 1 give 1. The series must not be empty.
     */
    static ArrayEx.ArrayValueFunction< ArrayEx<ArrayEx<Double>>, Double > r2_layout_stackMaxIndex = new ArrayEx.ArrayValueFunction<ArrayEx<ArrayEx<Double>>, Double>() {

		@Override
		public Double getValue(ArrayEx<ArrayEx<Double>> currentValue, int index, ArrayEx<ArrayEx<ArrayEx<Double>>> array) {
            double j = 0, v, k, n;
            
            // first point is an [x,y] for the first element
            ArrayEx< Double> parentArray = currentValue.get(0);
            v = parentArray.get(1);
            k=0;
            ArrayEx<ArrayEx< Double>> parentOuterArray = currentValue;
            n = parentOuterArray.length();
            for (int i = 0; i < n; i++) {
                parentArray = currentValue.get(i);
                k = parentArray.get(1);
                if (k > v) {
                    j = i;
                    v = k;
                }
            }
            return j;
		}
    };
 
    /**
     * Adds the y of one [x, y] point to the running total. r2_layout_stackReduceSum starts it at
     * 0, giving a series' total.
     */
    static ArrayEx.Accumulator< Double, ArrayEx<Double>> r2_layout_stackSum = new ArrayEx.Accumulator<Double, ArrayEx<Double>>() {

		@Override
		public Double reduce(Double previousValue, ArrayEx<Double> currentValue, int index, ArrayEx<ArrayEx<Double>> array) {
			double returnValue = previousValue + currentValue.get(1);
			return returnValue;
		}
    };

    static ArrayEx.ArrayValueFunction< ArrayEx<ArrayEx<Double>>, Double > r2_layout_stackReduceSum = new ArrayEx.ArrayValueFunction<ArrayEx<ArrayEx<Double>>, Double>() {

	@Override
	public Double getValue(ArrayEx<ArrayEx<Double>> currentValue, int index,
			ArrayEx<ArrayEx<ArrayEx<Double>>> array) {
		return currentValue.reduce(r2_layout_stackSum, 0D);
	}
 };
 
    private static ValueFunction<Object, ArrayEx<Integer>> STACKORDER_REVERSE = new ValueFunction<Object, ArrayEx<Integer>>() {
        @Override
        public ArrayEx<Integer> getValue(Object context, Object data, int index, int groupIndex) {
            ArrayEx<ArrayEx<ArrayEx<Double>>> aData = (ArrayEx<ArrayEx<ArrayEx<Double>>>)data;
            return ObjectConverter.numberArrayAsIntegerArray(Range.create(aData.length())).reverse();
        }
    };
    private static ValueFunction<Object, ArrayEx<Integer>> STACKORDER_INSIDE_OUT = new ValueFunction<Object, ArrayEx<Integer>>() {
       
		@Override
        public ArrayEx<Integer> getValue(Object context, Object data, int index, int groupIndex) {
            ArrayEx<ArrayEx<ArrayEx<Double>>> aData = (ArrayEx<ArrayEx<ArrayEx<Double>>>)data;

            int n = aData.length();
            int j = 0;
            final ArrayEx<Double> max = aData.map(r2_layout_stackMaxIndex);
            ArrayEx<Double> sums = aData.map(r2_layout_stackReduceSum);

            // Series indexes sorted by the index of each series' peak value
            ArrayEx<Number> sortedIndex = Rave.range(n).sort(new Comparator<Number>() {
                @Override
                public int compare(Number a, Number b) {
                    // Peak indexes are whole numbers, so casting their difference to int keeps the
                    // sign exact.
                    return (int) (max.get(ObjectConverter.toInt(a)) - max.get(ObjectConverter.toInt(b)));
                }
            });

            // Each series goes to the side (top or bottom) with the smaller sum so far
            double top = 0;
            double bottom = 0;
            ArrayEx<Integer> tops = new ArrayEx<Integer>();
            ArrayEx<Integer> bottoms = new ArrayEx<Integer>();
            for (int i = 0; i < n; i++) {
                j = ObjectConverter.toInt(sortedIndex.get(i));
                // Each series goes to the side with the smaller sum so far. Ties go to the bottom,
                // so the earliest peak always starts the bottom group.
                if (top < bottom) {
                    top += ObjectConverter.asDouble(sums.get(j));
                    tops.push(j);
                } else {
                    bottom += sums.get(j);
                    bottoms.push(j);
                }
            }
            // Bottoms are reversed so the earliest-peaking series end up in the middle, next to
            // the first top. Example: sums 1, 3, 4 in peak order a, b, c put a at the bottom, b on
            // top and c at the bottom, giving c, a, b.
            return bottoms.reverse().concat(tops);
        }
    };

    
    /**
     * Must stay below the order functions it registers, because static fields initialize in
     * textual order and later ones would still be null. The same holds for r2_layout_stackOffsets.
     */
    private static ES6Map<String,ValueFunction<Object, ArrayEx<Integer>>> r2_layout_stackOrders=initialize_r2_layout_stackOrders();
    private static ES6Map<String,ValueFunction<Object, ArrayEx<Integer>>> initialize_r2_layout_stackOrders() {
        ES6Map<String,ValueFunction<Object, ArrayEx<Integer>>> r2_layout_stackOrders = ES6Map.create();
    r2_layout_stackOrders.set("inside-out",STACKORDER_INSIDE_OUT);
    r2_layout_stackOrders.set("reverse",STACKORDER_REVERSE);
    r2_layout_stackOrders.set("default",DEFAULT_STACKORDER_FUNCTION);
    return r2_layout_stackOrders;
    }

    private static ValueFunction<Object,ArrayEx<? extends Number>> STACKOFFSET_SILHOUETTE = new ValueFunction<Object, ArrayEx<? extends Number>>() {
        @Override
        public ArrayEx<Double> getValue(Object context, Object data, int index, int groupIndex) {
            ArrayEx<ArrayEx<ArrayEx<Double>>> aData = (ArrayEx<ArrayEx<ArrayEx<Double>>>)data;

            int n = aData.length(), j=-1;
            int m = aData.get(0).length(), i;
            ArrayEx< Double> sums = new ArrayEx<Double>();
            double o, max = 0;

            // Compute stack sums
            while (++j < m) {
                i = -1;
                o = 0;
                while (++i < n) {
                    o += aData.get(i).get(j).get(1); 
                }
                // max starts at 0, so it never drops below zero even if every column sums
                // negative.
                if (o > max) {
                    max = o;
                }
                sums.push(o);
            }
            
            // Shift stack sums
            j = -1;
            ArrayEx<Double> y0 = new ArrayEx<Double>();
            while (++j < m) {
                y0.set(j, (max - sums.get(j)) / 2);
            }
            return y0;


        }
    };
    
    /**
     * The first column's offset is 0. Each later one is the previous offset minus (s2 / s1) * dx,
     * and x is always taken from the first series. The offsets are finally shifted so the lowest
     * is 0.
     */
    private static ValueFunction<Object,ArrayEx<? extends Number>> STACKOFFSET_WIGGLE = new ValueFunction<Object, ArrayEx<? extends Number>>() {
        @SuppressWarnings( "unchecked" )
		@Override
        public ArrayEx<Double> getValue(Object context, Object data, int index, int groupIndex) {
            ArrayEx<ArrayEx<ArrayEx<Double>>> aData = (ArrayEx<ArrayEx<ArrayEx<Double>>>)data;

            int n = aData.length(), j;
            int i = -1;
            ArrayEx<ArrayEx<Double>> x = aData.get(0);
            int m = x.length();
            int k;
            double s1 = 0;
            double s2 = 0;
            double s3 = 0;
            double dx = 0;
            double o = 0;
            double o0 = 0; // default starting offset
            ArrayEx<Double> y0 = new ArrayEx<Double>();
            y0.set(0, 0.0D);

            // Compute stack offsets
            j = 0;
            while (++j < m) {
                i = -1;
                s1 = 0;
                while (++i < n) {
                    Double nestedValue = aData.get(i).get(j).get(1);
                    s1 += ObjectConverter.asDouble(nestedValue); 
                }

                s2 = 0;
                // Equal x values in neighbouring columns make dx 0, and the double division then
                // gives infinity or NaN instead of throwing.
                dx = ObjectConverter.asDouble(x.get(j).get(0)) - ObjectConverter.asDouble(x.get(j - 1).get(0));
                i = -1;
                while (++i < n) {
                    ArrayEx<ArrayEx<Double>> isElement = aData.get(i);
                    // s3 for series i is half its own slope plus the full slopes of all series
                    // below it, weighted afterwards by its y.
                    s3 = (ObjectConverter.asDouble(isElement.get(j).get(1)) - ObjectConverter.asDouble(isElement.get(j - 1).get(1))) / (2 * dx);
                    k = -1;
                    while (++k < i) {
                        ArrayEx<ArrayEx<Double>> ksElement = aData.get(k);
                        s3 += (ObjectConverter.asDouble(ksElement.get(j).get(1)) - ObjectConverter.asDouble(ksElement.get(j - 1).get(1))) / dx;
                    }
                    s2 += (s3 * ObjectConverter.asDouble(isElement.get(j).get(1)));
                }

                // A column summing to zero keeps the previous offset.
                if (s1 != 0) {
                    o -= (s2 / s1) * dx;
                }
                y0.set(j, o);

                if (o < o0) {
                    o0 = o;
                }
            }

            // o0 is the lowest offset, capped at 0, so subtracting it lifts every offset to 0 or
            // above.
            for (j=0; j < m; j++) {
                Double val = y0.get(j);
                y0.set(j, val - o0);
            }
            return y0;

        }
    };
    
    /**
     * Rewrites the y values in points in place so each column sums to 1, and returns a zero
     * offset. Example: a column of 1, 3 becomes 0.25, 0.75.
     */
    private static ValueFunction<Object,ArrayEx<? extends Number>> STACKOFFSET_EXPAND = new ValueFunction<Object, ArrayEx<? extends Number>>() {

        @Override
        public ArrayEx<Double> getValue(Object context, Object data, int index, int groupIndex) {
            ArrayEx<ArrayEx<ArrayEx<Double>>> aData = (ArrayEx<ArrayEx<ArrayEx<Double>>>)data;

            int n = aData.length(), j;
            int i = -1;
            int m = aData.get(0).length();
            double k=1.0D/n, o=0.0D;
            ArrayEx<Double> y0 = new ArrayEx<Double>();

            // Normalize each column of values to sum to 1
            j = -1;
            while (++j < m) {
                i = -1;
                o = 0;
                while (++i < n) {
                    o += ObjectConverter.asDouble(aData.get(i).get(j).get(1));
                }


                // Only the sum is tested, so a column like 2, -2 gets the even split 1/n, just as
                // an all-zero one does.
                if (o != 0) {
                    i = -1;
                    while (++i < n) {
                        ArrayEx<Double> ijElement = aData.get(i).get(j);
                        Double val = ijElement.get(1);
                        ijElement.set(1, val / o);
                    }
                } else {
                    i = -1;
                    while (++i < n) {
                        ArrayEx<Double> ijElement = aData.get(i).get(j);
                        ijElement.set(1, k);
                    }
                }
            }

            j = -1;
            while (++j < m) {
                y0.set(j, 0.0D);
            }
            return y0;
        }
    };
    
    private static ES6Map<String,ValueFunction<Object, ArrayEx<? extends Number>>> r2_layout_stackOffsets = initialize_r2_layout_stackOffsets();
    private static ES6Map<String,ValueFunction<Object, ArrayEx<? extends Number>>> initialize_r2_layout_stackOffsets() {
        ES6Map<String,ValueFunction<Object, ArrayEx<? extends Number>>>r2_layout_stackOffsets=ES6Map.create();
        
        r2_layout_stackOffsets.set("silhouette",STACKOFFSET_SILHOUETTE);
        
        r2_layout_stackOffsets.set("wiggle",STACKOFFSET_WIGGLE);
        
        r2_layout_stackOffsets.set("expand", STACKOFFSET_EXPAND);
        
        r2_layout_stackOffsets.set("zero",DEFAULT_STACKOFFSETZERO);
        return r2_layout_stackOffsets;
    }

}
