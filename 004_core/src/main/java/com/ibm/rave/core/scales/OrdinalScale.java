package com.ibm.rave.core.scales;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.internal.scales.Ranger;
import com.ibm.rave.core.nativeImpl.arrays.ES6Map;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Constructs a new ordinal scale with no domain, no range, and no default
 * definitions. The only constraint applied to the input value is that it should
 * be a string (note that JavaScript will automatically convert various types to
 * a string).
 * <p>
 * Each unique value in the input domain is assigned a corresponding value in
 * the output range in the order the domain value is seen. When the range is
 * exhausted, the range values are recycled. For example, the following code
 * defines a simple color scheme:
 * 
 * <pre>
 * d3.scale.ordinal().range( [ &quot;red&quot;, &quot;green&quot;, &quot;blue&quot; ]);
 * </pre>
 * 
 * To explicitly define a domain, call ordinal.domain().
 * 
 * The range is often defined in terms of discrete pixels. But to compute a
 * categorical/ordinal axis with non-integer bounds, or to add visual margins
 * around the edge of the axis, we need continuous numeric values instead. Use
 * one of the range methods to define a numeric range for the input domain.
 * <p>
 * <ul>
 * <li>ordinal.range is the simplest, directly mapping each input value to
 * the given array of output values. For example, to color a categorical domain
 * blue, green and orange:
 * 
 * <pre>
 *         var y = d3.scale.ordinal() .domain(['cotton', 'polyester',
 * 'acrylic']) .range(['blue', 'green', 'orange']);
 * </pre>
 * 
 * <br/><br/>
 * This is convenient to produce discrete output values (such as corresponding
 * colors), but does not help with positioning input data categorically. Thus,
 * this is often used in conjunction with one of the other range methods
 * to define x- and y-coordinates for nominal data.</li>
 * 
 * <li>ordinal.rangeRoundBands and its variants implicitly define a range of
 * continuous values, and return a corresponding range of values for each band.
 * (These utility methods are only applicable for ordinal scales.) Suppose you
 * had ordinal data of categorical value "Northeast", "South", "Midwest", and
 * "West", and wanted a bar chart showing their incidence. One solution would be
 * to map the data to integer values (1 for Northeast, 2 for South, etc.), then
 * apply a linear scale. Alternatively, using rangeRoundBands, you can
 * approximate with bars with the following settings:
 * 
 * <pre>
 *     var x = d3.scale.ordinal()
 *     	.domain(['Northeast', 'South', 'Midwest', 'West'])
 *     	.rangeRoundBands([width, 0], .6);
 *     var y = d3.scale.linear()
 *     	.domain([0, 25]).range([0, height]);
 * </pre>
 * </li>
 * <li>The rangePoints method is used to produce continuous values by
 * dividing up the given range among the categorical values. This result may be
 * useful if you add explicit padding to the left and right edges of the range,
 * say to position categorical input values in their own bar, the design of
 * which may subdivide it further using rangeBands. See ordinal.rangePoints for
 * details.</li>
 * </ul>
 * 
 * Note that the design of the ordinal scale affects how discrete values are
 * interpreted: specifically, the rangeBands and rangePoints methods are only
 * useful if the domain is explicitly defined and not lazily inferred.
 * 
 * The rangeBand utility methods are often used to position "bands" for
 * categorical value representations, such as bars and boxes. If your design
 * requires two different levels of band-like advice, consider using a nested
 * ordinal scale instead of subdividing the positions from rangeBands.
 * 
 */
public final class OrdinalScale extends AbstractScale<Object, Object>
{
	/**
	 * Plain range type with an empty list, so a scale built with it returns undefined until a
	 * range is set.
	 */
	final public static Ranger DEFAULT_RANGER = new Ranger(
			"range", new ArrayList<Object>(), 0.0, 0.0);

	private List<Object> _domain = new ArrayList<Object>();
	private List<Object> _range = new ArrayList<Object>();
	private double _rangeBand = 0;

	private Ranger ranger = DEFAULT_RANGER;
	/**
	 * Maps the string form of each domain value to its 1-based position in _domain. Values with
	 * equal strings, such as 1 and "1", share one entry.
	 */
	private ES6Map<String, Integer> index = ES6Map.create();
	
	/**
	 * View transform for numeric range outputs. The identity is zoom 1, offset 0.
	 */
	private double _viewOffset;
	private double _viewZoom;

	/**
	 * Creates an OrdinalScale. The constructor is for internal use only
	 * 
	 * @param domain
	 *            the array that forms the domain
	 * @param ranger
	 *            the object that forms the range
	 * @param viewZoom
	 *            the zoom factor applied to numeric range values
	 * @param viewOffset
	 *            the offset applied to numeric range values
	 */
	public OrdinalScale(List<Object> domain, Ranger ranger, Number viewZoom, Number viewOffset)
	{
		// The ranger must be set first, because domain() reapplies it to lay out the range for the
		// new domain.
		this.ranger = ranger;
		domain(domain);
		this._viewOffset = ObjectConverter.asDouble(viewOffset);
		this._viewZoom = ObjectConverter.asDouble(viewZoom);

		final OrdinalScale self = this;
		// The band width follows the view zoom, just as positions from getValue do.
		super.setRangeBand(new RangeBandValueFunction() {
			public Number getValue()
			{
				return self._rangeBand * self._viewZoom;
			}
		});
		super.setRangeExtent(new RangeExtentValueFunction<Object>() {
			public List<Object> getValue()
			{
				// Extent of the list the ranger holds, not of the computed positions.
				return AbstractScale.scaleExtent(self.ranger.a);
			}
		});

		super.setTicksInRange(new TicksInRangeFunction() {
			public ArrayEx<Object> ticksInRange(Object ...tickArguments) {
				final ArrayEx<Object> ticks = new ArrayEx<Object>();

				// A tick count of zero or less asks for no ticks.
				if (tickArguments.length > 0
						&& ObjectConverter.toInt(tickArguments[0]) <= 0)
					return ticks;

				final List<Object> domain = self.domain();
				final List<Object> rangeExtent = self.getRangeExtent().getValue();

				// Only a numeric extent can be filtered by position, so a range of colours yields
				// no ticks.
				if (Lang.isNumber(rangeExtent.get(0))
						&& Lang.isNumber(rangeExtent.get(1)))
				{
					double min = ObjectConverter.toDouble(rangeExtent.get(0)), max = ObjectConverter.toDouble(rangeExtent.get(1)), offset;
					double rangeBand = ObjectConverter.toDouble(self.getRangeBand().getValue());
					offset = rangeBand / 2;
					
					int k;
					if (tickArguments.length > 0) 
					{
						int nPreferredTicks = ObjectConverter.toInt(tickArguments[0]);
						double maxTicksInRange = (max - min) / rangeBand;
						// The stride is a power of two so the kept ticks stay evenly spaced.
						// Extent [0, 600], band 20 and 5 preferred ticks give 30 / 5 = 6, log2 6 =
						// 2.58, so the stride is 4.
						k = ObjectConverter.toInt(Math.max(1,
								Math.pow(2, Math.floor(Math.log(maxTicksInRange / nPreferredTicks) 
								/ Math.log(2)))));
                    } else {
                        k = 1;
                    }
					
					for (int i = 0; i < domain.size(); i+=k)
					{
						Object d = domain.get(i);
						// getValue includes the view zoom and offset while min and max do not, so
						// values panned or zoomed outside the interval get no tick.
						double r = ObjectConverter.toDouble(self.getValue(null, d, 0, 0)) + offset;  // middle of band
						if (r >= min && r <= max)
						{
							ticks.push(d);
						}
					}
				}
				return ticks;
			}
		});
		super.setZoomTransform(new ZoomTransformFunction() {
			
			public void zoomTransform(Number zoom, Number offset) {
				self._viewOffset = ObjectConverter.toDouble(offset);
				// A negative zoom is clamped to 0.
				self._viewZoom = Math.max(0.0, ObjectConverter.toDouble(zoom));
			}
		});
	}

	private Object scale(Object x, final Ranger ranger)
	{
		String s = ObjectConverter.toString(x);
		Integer i = index.get(s);

		// Only a plain range scale grows its domain on unseen values. The other types return
		// undefined for them.
		if (i == null && ranger.t.equals("range"))
		{
			_domain.add(x);
			i = index.set(s, _domain.size());
		}

		if (_range.size() == 0 || i == null) {
			return Lang.undefined();
		}

		// Positions are 1-based, and the modulo recycles the range: with 3 colours the 5th domain
		// value gets (5 - 1) % 3 = 1, the second colour.
		i = (i.intValue() - 1) % (_range.size());
		return transformRangeValue(_range.get(i));
	}

	/**
	 * Sets the input domain of this scale.
	 * 
	 * @param values
	 *            an array containing the domain values of the scale
	 * @return the OrdinalScale
	 */
	public OrdinalScale domain(List<Object> values)
	{
		// Duplicates by string form are dropped, keeping the first. The current ranger is then
		// reapplied so positions match the new size.
		_domain = new ArrayList<Object>();
		index = ES6Map.create();
		int i = -1, n = values.size();
		
		while (++i < n) 
		{
		    String xi = ObjectConverter.toString(values.get(i));
			if (!index.has(xi)) {
				_domain.add(values.get(i));
				index.set(xi, _domain.size());
		    }
		}

		if ("range".equals(ranger.t))
		{
			return range(ranger.a);
		}
		else if ("rangeBands".equals(ranger.t))
		{
			return rangeBands(ranger.a, ranger.padding,
					ranger.outerPadding);
		}
		else if ("rangePoints".equals(ranger.t))
		{
			return rangePoints(ranger.a, ranger.padding);
		}
		else if ("rangeRoundBands".equals(ranger.t))
		{
			return rangeRoundBands(ranger.a, ranger.padding,
					ranger.outerPadding);
		}
		else if ("rangeRoundPoints".equals(ranger.t))
		{
			return rangeRoundPoints(ranger.a, ranger.padding);
		}
		else
		{
			return this;
		}
	}

	/**
	 * Returns the current domain
	 * 
	 * @return the array of objects that defines the domain
	 */
	public List<Object> domain()
	{
		return _domain;
	}

	/**
	 * Sets a new output range
	 * 
	 * @param values
	 *            the range values as objects
	 * @return the OrdinalScale
	 */
	public OrdinalScale range(List<Object> values)
	{
		// The given list is kept as it is. Resetting the ranger makes later domain() calls reuse
		// this list.
		_range = values;
		ranger = new Ranger("range", values, 0.0, 0.0);
		_rangeBand = 0;
		return this;
	}

	/**
	 * Returns the current output range
	 * 
	 * @return an array containing the range values
	 */
	public List<Object> range()
	{
		return _range;
	}

	/**
	 * Creates and returns a new OrdinalScale, but copies the current domain,
	 * range and definition method to the new OrdinalScale
	 * 
	 * @return the new OrdinalScale.
	 */
	public OrdinalScale copy()
	{
		// The constructor rebuilds the domain list through domain(), so the copy's domain grows on
		// its own.
		return new OrdinalScale(_domain, ranger, _viewZoom, _viewOffset);
	}

	/**
	 * Given a value in the input domain, returns the corresponding value in the
	 * output range.
	 * 
	 * @return the Object contained in the output range that was mapped to the
	 *         input domain value.
	 */
	@SuppressWarnings("unchecked")	
	@Override
	@SwiftMethodOverload(skipParameters= 1, overloads="String")
	public Object getValue(final Object context, final Object x, final int i, final int j)
	{
		return scale( x, ranger);
	}

	/**
	 * The ordinal.rangePoints method is used to produce continuous values by
	 * dividing up the given range among the categorical values.
	 * 
	 * @param interval
	 *            the array containing the output range used to distribute the
	 *            points
	 * @param padding
	 *            padding to apply to the points
	 * @return the OrdinalScale
	 */
	public final OrdinalScale rangePoints(List<Object> interval, Double padding)
	{
		if  (padding == null)
			padding = 0.;
		// Interval [0, 100] with five values: padding 0 gives step 25 and points 0, 25, 50, 75,
		// 100. Padding 1 gives step 20 and points 10, 30, 50, 70, 90.
		double start = ObjectConverter.toDouble(interval.get(0)), stop = ObjectConverter.toDouble(interval.get(1))
				, step = _domain.size() < 2 
						 ? (start = (start + stop) / 2) 
						 : (stop - start)
						 / (_domain.size() - 1 + padding);
		if (_domain.size() < 2)
			step = 0;
		
		_range = steps(start + step * padding / 2, step);
						
		_rangeBand = 0;
		ranger = new Ranger("rangePoints", interval, padding, 0.0);

		return this;
	}

	/**
	 * The ordinal.rangeRoundPoints method is used to produce continuous values
	 * by dividing up the given range among the categorical values into
	 * quantized intervals.
	 * 
	 * @param interval
	 *            the array containing the output range used to distribute the
	 *            points
	 * @param padding
	 *            padding to apply to the points
	 * 
	 * @return the OrdinalScale
	 */
	public final OrdinalScale rangeRoundPoints(List<Object> interval,
			Double padding)
	{
		if (padding == null)
			padding = 0.;

		double start = ObjectConverter.toDouble(interval.get(0)), stop = ObjectConverter.toDouble(interval.get(1)), step;
		if (_domain.size() < 2) 
		{
			step = start = stop = Math.round((start + stop) / 2);
		}
		else
		{
		    // The step is truncated to a whole number and the spare space split on both sides.
		    // Interval [0, 100] with four values and padding 0 gives step 33, spare 1, and points
		    // 1, 34, 67, 100.
		    step = (int) ((stop - start) / (_domain.size() - 1 + padding));
		}
	
		_range = steps((start + Math.round(step * padding / 2 + (stop
				- start - (_domain.size() - 1 + padding) * step) / 2)), step);
		
		_rangeBand = 0;
		ranger = new Ranger("rangeRoundPoints",
				interval, padding, 0.0);

		return this;
	}

	/**
	 * The ordinal.rangeBands method defines a range of continuous values, and
	 * returns a corresponding range of values for each band.
	 * 
	 * @param interval
	 *            the array containing the output range used to define the
	 *            bands.
	 * @param padding
	 *            Specifies the portion of the x range that is reserved for
	 *            blank space between bands. Defaults to 0.
	 * @param outerPadding
	 *            optional; ouput boundary (left, top) padding in proportion to
	 *            the step size. Defaults to padding if not specified.
	 * 
	 * @return the OrdinalScale
	 */
	public final OrdinalScale rangeBands(List<Object> interval, 
		                                           Double padding, 
		                                           Double outerPadding)
	{
		if (padding == null)
			padding = 0.;
		
		if (outerPadding == null)
			outerPadding = padding;

		double interval0 = ObjectConverter.toDouble(interval.get(0)), interval1 = ObjectConverter.toDouble(interval.get(1)), start, stop, step;
		boolean reverse;
		// A reversed interval is laid out ascending and the positions reversed afterwards, so the
		// first domain value still sits at the interval's first end.
		if (reverse = (interval1 < interval0)) {
			stop = interval0;
			start = interval1;
		}
		else
		{
			start = interval0;
			stop = interval1;
		}
		// The divisor is n steps less one inner gap, plus both outer paddings. [0, 100] with four
		// values and padding and outer padding of 0.2 gives step 23.81, starts 4.76, 28.57, 52.38,
		// 76.19, and band 19.05.
		step = (stop - start) / (_domain.size() - padding + 2 * outerPadding);
		_range = steps(start + step * outerPadding, step);
		
		if (reverse)
		{
		    for (int i = 0; i < _range.size() / 2; i++) {
		        Object temp =  _range.get(i);
		        Object value =  _range.get(_range.size() - 1 - i);
		        _range.set(i,value);
		        _range.set(_range.size() - 1 - i,temp);
		    }	
		}
		
		_rangeBand = step * (1 - padding);
		ranger = new Ranger("rangeBands", interval,
				padding, outerPadding);

		return this;
	}

	/**
	 * The ordinal.rangeRoundBands method defines a range of continuous values,
	 * and returns a corresponding range of quantized values for each band.
	 * 
	 * @param interval
	 *            the array containing the output range used to define the
	 *            bands.
	 * @param padding
	 *            this parameter specifies the portion of the x range that is
	 *            reserved for blank space between bands. Defaults to 0.
	 * @param outerPadding
	 *            this parameter specifies the portion of the x range that is
	 *            reserved for blank space between the edges of the scale and
	 *            the outer bands. Defaults to padding.
	 * @return the OrdinalScale
	 */
	public final OrdinalScale rangeRoundBands(List<Object> interval, 
											  Double padding,
											  Double outerPadding)
	{
		if (padding == null)
			padding = 0.;
		
		if (outerPadding == null)
			outerPadding = padding;

		double interval0 = ObjectConverter.toDouble(interval.get(0)), interval1 = ObjectConverter.toDouble(interval.get(1)), start, stop, step;
		boolean reverse;
		if (reverse = (interval1 < interval0)) {
			stop = interval0;
			start = interval1;
		}
		else
		{
			start = interval0;
			stop = interval1;
		}
	
		// The step is floored and the leftover split evenly at both ends. [0, 100] with three
		// values and padding 0 gives step 33, leftover 1, and starts 1, 34, 67.
		step = Math.floor((stop - start)
				/ (_domain.size() - padding + 2 * outerPadding));
						
		_range = steps(start + Math.round((stop - start - (_domain.size() - padding) * step) / 2),						
						step);
		
		if (reverse)
		{
		    for (int i = 0; i < _range.size() / 2; i++) {
		        Object temp =  _range.get(i);
		        Object value =  _range.get(_range.size() - 1 - i);
		        _range.set(i,value);
		        _range.set(_range.size() - 1 - i,temp);
		    }
		}
		
		_rangeBand = Math.round(step * (1 - padding));
		ranger = new Ranger("rangeRoundBands", interval,
				padding, outerPadding);

		return this;
	}

	private List<Object> steps(double start, double step) {
		List<Object> r = new ArrayEx<Object>(_domain.size());
		
		for (int i = 0; i < _domain.size(); i++)
		{
			r.set(i, start + step * i);
		}
		return r;
	}

	/**
	 * Applies the view zoom and offset to a numeric range value.
	 */

	private Object transformRangeValue(Object r) {
		// Non-numeric values such as colours pass through. Numbers change only when the view
		// differs from identity: zoom 2 and offset 10 turn 30 into 70.
		return (!Lang.isNumber(r) || !zoomTransformIsModified())
				? r
				: ObjectConverter.toDouble(r) * _viewZoom + _viewOffset;
	}
	
	/**
	 * Check if the transform has been modified
	 * 
	 * @return {boolean}
	 */
	private boolean zoomTransformIsModified() {
		return _viewOffset != 0 || _viewZoom != 1;
	}
}
