/*
 * Stores the statistics of one box-plot group along with its label, key, outliers and source data.
 * Whisker bounds are derived on demand from the hinges and are clamped to the observed min and
 * max.
 */
package com.ibm.rave.bundles.data;

import com.ibm.rave.bundles.data.PointDataUtilities.PointDatum;
import com.ibm.rave.library.framework.internal.BundleDatum;

import java.util.List;

public class BoxplotDatum implements BundleDatum {
	
	private final Object _x;
	private final Object _key;
	private final double _mean;
	private final double _min;
	private final double _lowerHinge;
	private final double _median;
	private final double _upperHinge;
	private final double _max;
	private final List<PointDatum> _outliers;
	private final List<Object> _data;
	
	/**
	 * Package-private, so instances come from BoxplotDataUtilities.
	 */
	BoxplotDatum(Object x, Object key, double mean, double min,
			double lowerHinge, double median, double upperHinge,
			double max, List<PointDatum> outliers, List<Object> data) {
		super();
		this._x = x;
		this._key = key;
		this._mean = mean;
		this._min = min;
		this._lowerHinge = lowerHinge;
		this._median = median;
		this._upperHinge = upperHinge;
		this._max = max;
		this._outliers = outliers;
		_data = data;
	}
	
	public final Object x() {
		return _x;
	}
	
	public final Object key() {
		return _key;
	}
	
	public final double mean() {
		return _mean;
	}
	
	public final double min() {
		return _min;
	}
	
	public final double lowerExtreme() {
		// This bound lies 3 interquartile ranges below the lower hinge. With hinges 10 and 20 and
		// a min of 0: 10-30=-20, which clamps to 0.
		return Math.max(_min, _lowerHinge - 3 * (_upperHinge - _lowerHinge));
	}
	
	public final double lowerFence() {
		// With hinges 10 and 20 and a min of 0: 10-15=-5, which clamps to 0.
		return Math.max(_min, _lowerHinge - 1.5 * (_upperHinge - _lowerHinge));
	}

	public final double lowerHinge() {
		return _lowerHinge;
	}

	public final double median() {
		return _median;
	}
	
	public final double upperHinge() {
		return _upperHinge;
	}
	
	public final double upperFence() {
		// With hinges 10 and 20 and a max of 50: 20+15=35.
		return Math.min(_max, _upperHinge + 1.5 * (_upperHinge - _lowerHinge));
	}
	
	public final double upperExtremum() {
		return Math.min(_max, _upperHinge + 3 * (_upperHinge - _lowerHinge));			
	}

	public final double max() {
		return _max;
	}

	public final List<PointDatum> outliers() {
		return _outliers;
	}
	
	/**
	 * Returns the whole group list, the same object that originalDataList returns.
	 */
	public final Object originalData() {
		return _data;
	}
	
	public final List<Object> originalDataList() {
		return _data;
	}
}
