/*
 * Builds box-plot summaries from raw data. makeData groups data by the scale center of each
 * datum's key, which is x alone or the pair [x, c]. For each group, create computes the mean,
 * quartiles, whiskers and outliers, using quantile for linear interpolation. Without a scale it
 * returns an empty list.
 */
package com.ibm.rave.bundles.data;

import com.ibm.rave.bundles.data.PointDataUtilities.PointDatum;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.util.Comparator;
import com.ibm.rave.library.framework.internal.CoordinateScaleImpl;

import java.util.List;

public class BoxplotDataUtilities {	

	public static ArrayEx<BoxplotDatum> makeData(
		List<Object> data, 
		final CoordinateScaleImpl dataScale, 
		final boolean isClustered, 
		final SingleValueFunction<Object, Object> x, 
		final SingleValueFunction<Object, Object> y, 
		final SingleValueFunction<Object, Object> c
		) {
		
		final ArrayEx<BoxplotDatum> result = new ArrayEx<BoxplotDatum>();
		if (dataScale == null) {
			return result;
		}	
		
		// Clustering needs a colour function. Without one, keys and labels come from x alone.
		final boolean clustered = isClustered && c != null;
		// With a colour function, the key is the pair [x, c]. If either part is null the key is
		// null and the datum is skipped.
		final SingleValueFunction<Object, Object> keyFunc = c == null ? x : new SingleValueFunction<Object, Object>() {			
			@Override
			public Object getValue(Object d) {
				final Object xv = x.getValue(d);
				final Object cv = c.getValue(d);
				return (xv == null || cv == null)? null : new ArrayEx(new Object[] {xv, cv});
			}			
		};	
		
		final OMap<Number, ArrayEx<Object>> dataMap = new OMap<Number, ArrayEx<Object>>();
		final OMap<Number, Object> xMap = new OMap<Number, Object>();
				
		for (Object d: data) {
			
			final Object key = keyFunc.getValue(d);
			final Object yv = y.getValue(d);
			
			if (key == null || yv == null) {
				continue;
			}
			
			// Grouping is by center position, so keys that the scale places at the same center
			// fall into one group. Keys the scale cannot place are dropped.
			final Number xc = dataScale.center(key);
			if (xc == null) {
				continue;
			}
			
			ArrayEx<Object> v = dataMap.get(xc);
			if (v == null) { 
				v = new ArrayEx<Object>();
				dataMap.put(xc, v);
				// The group's label comes from its first datum: the [x, c] pair when clustered,
				// otherwise the x value.
				xMap.put(xc, clustered ? key : x.getValue(d));				
			}
			v.add(d);
		}
		
		for (Number xv: dataMap.keySet()) {
			result.add(create(xMap.get(xv), xv, dataMap.get(xv), 
					y));
		}
		
		return result;
		
	}
	
	private static BoxplotDatum create(Object xValue, Object keyValue, List<Object> data, SingleValueFunction<Object, Object> y) {
		
		int len = data.size();
		// A single value gives a degenerate box where every statistic equals that value and there
		// are no outliers.
		if (len == 1) {
			double m = ObjectConverter.toDouble(y.getValue(data.get(0)));
			return new BoxplotDatum(xValue, keyValue, m,  m, m,	m, m, m, new ArrayEx<PointDatum>(), data);
		}
		
		final ArrayEx<Number> sorted = new ArrayEx<Number>();
		double mean = 0d;
		for (int i = 0; i < len; i++) {
			final Double v = ObjectConverter.asDouble(y.getValue(data.get(i)));
			sorted.add(v);
			mean += v;
		}
		mean /= len;
		// The comparator orders by the sign of the difference, giving ascending order.
		sorted.sort(new Comparator<Number>() {

			@Override
			public int compare(Number obj1, Number obj2) {
				final double v = obj1.doubleValue() - obj2.doubleValue();
				return v < 0 ? -1 : (v > 0 ? 1 : 0);
			}

		});
		final double values[] = new double[len];
		for (int i = 0; i < len; i++) {
			values[i] = sorted.get(i).doubleValue();
		}
		
		
		final double median = quantile(values, 0.5);
		final double upperHinge = quantile(values, 0.75);
		final double lowerHinge = quantile(values, 0.25);
		
		// The fences lie 1.5 interquartile ranges beyond the hinges. Values strictly outside them
		// become outliers, but they stay in the min and max and in the data list.
		final double del = 1.5 * (upperHinge - lowerHinge);
		
		final double lowerFence = lowerHinge - del;
		final double upperFence = upperHinge + del;
		
		final ArrayEx<PointDatum> outliers = new ArrayEx<PointDatum>();
		
		for (int i = 0; i < len; i++) {
			Object datum = data.get(i);
			Object yv = y.getValue(datum);
			final double v = ObjectConverter.toDouble(yv);
			
			if (v < lowerFence || v > upperFence) {
				PointDatum d = new PointDatum();
				d._x = xValue;
				d._y = yv;
				d._originalData = datum;
				outliers.add(d);
			}
		}
		
		// After sorting, the min and max are the first and last values.
		return new BoxplotDatum(xValue, keyValue, mean,
				values[0], // min
				lowerHinge, 
				median, 
				upperHinge, 
				values[len - 1], 
				outliers, data);
	}

	/**
	 * Linear interpolation at the 1-based position f=(n-1)q+1. For [1,2,3,4] at q=0.25: f=1.75,
	 * i=1, giving 1+0.75*(2-1)=1.75. At q=0.5 the result is 2.5. When r is 0, values[i] is not
	 * read, which keeps q=1 within bounds.
	 */
	private static double quantile(double[] values, double q) {
		
		final double f = (values.length - 1) * q + 1;
		final int i = (int) Math.floor(f);
		final double v = values[i - 1];
		final double r = f - i;
		
		return r != 0 ? v + r * (values[i] - v) : v;
		
	}

	

	
}
