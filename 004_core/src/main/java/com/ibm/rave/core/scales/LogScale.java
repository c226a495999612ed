/*
 * Maps numbers through a logarithm into an inner LinearScale: `_domain` keeps the raw values,
 * while `_linear` holds their logarithms and does the mapping to the range. `getValue`, the invert
 * callback, `nice`, the ticks and the tick format all move between raw and log space through the
 * private `log` and `pow`. Those two depend on `_base` and on `_positive`, which comes from the
 * sign of the first domain value. Changing the base re-runs `domain` so the linear scale's domain
 * matches the new base. The tick format calls the ticks callback to work out which ticks get
 * labels.
 */
package com.ibm.rave.core.scales;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.nativeImpl.Lang;
import com.ibm.rave.core.internal.scales.Nice;
import com.ibm.rave.core.internal.scales.NiceIdentity;
import com.ibm.rave.core.interpolate.InterpolatorFactory;
import com.ibm.rave.core.locale.Locale;
import com.ibm.rave.core.locale.NumberFormat;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.List;

/**
 * A scale for logarithmic values. Many data sets exhibit a wide range dynamic
 * range. Within that range there is often a large number of smaller values, and
 * a small number of larger values. Using a logarithmic scale helps to focus
 * attention on this common case.
 */
public class LogScale extends AbstractScale<Object, Object>
{
	public static Double DEFAULT_BASE = 10.;

	private LinearScale 	_linear;
	private Double 			_base;
	private Boolean 		_positive;
	private ArrayEx<Object> _domain;
	
	/**
	 * One formatter shared by all instances, built from the ".0e" pattern. It is used whenever a
	 * tick format is requested without its own format.
	 */
	private static volatile ValueFunction<Object, String> logFormat;

	/**
	 * Creates an LogScale
	 * 
	 * @param linear
	 *                    the linear scale that maps the logarithmic values
	 * @param base
	 *                    the value to use as the base of the logarithm
	 * @param positive
	 *                    whether the domain is positive
	 * @param domain
	 *                    the domain values over which the scale should
	 *                    operate
	 */
	public LogScale(LinearScale linear, Number base, Boolean positive, ArrayEx<Object> domain) {
		_linear = linear;
		_base = ObjectConverter.asDouble(base);
		_positive = positive;
		_domain = domain;
		// Double-checked creation: the field is read again under the class lock, so only one
		// formatter is stored even when several scales are built at once.
		if (logFormat == null) {
			synchronized (LogScale.class)
			{
				if (logFormat == null) {
					logFormat = new NumberFormat(Locale.DEFAULT_LOCALE)
							.create(".0e");
				}
			}
		}

		final LogScale self = this;
		super.setTicks(new TicksValueFunction() {
			public ArrayEx<Object> getValue(Object... tickArguments) {
				return self.logTicks(tickArguments);
			}
		});
		super.setTickFormat(new TickFormatValueFunction() {
			public ValueFunction<Object, String> getValue(
					Object... tickArguments) {
				// Missing arguments become null, so a call with no arguments reaches the
				// shared-formatter shortcut in `logTickFormat`.
				Number count = tickArguments.length > 0 ? ObjectConverter.toDouble(tickArguments[0]) : null;
				Object format = tickArguments.length > 1 ? tickArguments[1] : null;
				return self.logTickFormat(count, format);
			}
		});
		super.setInvert(new InvertValueFunction<Object>() {
			public Object getValue(Object y) {
				// The linear scale inverts y into log space and `pow` maps it back. With base 10
				// and a positive domain, a linear inverse of 2 gives 100.
				return self.pow(ObjectConverter.toDouble(self._linear.getInvert().getValue(y)));
			}
		});

	}

	/**
	 * Gets the scaled value
	 */
    @Override
    @SwiftMethodOverload(skipParameters= 1, skipOverloads="Bool")
	public Object getValue(final Object context, final Object data,
			final int index, final int groupIndex) {
		// The datum is turned into its logarithm before the linear mapping. For example, 1000 in
		// base 10 becomes 3.
		return _linear.getValue(context, this.log(ObjectConverter.toDouble(data)),
				index, groupIndex);
	}
	

	@Override
	public LogScale domain(List<Object> domain)
	{
		// Only the first element decides the sign mode. A domain starting below zero switches
		// `log` and `pow` to their mirrored negative forms.
		_positive = ObjectConverter.toDouble(domain.get(0)) >= 0.0;
		
		_domain = new ArrayEx<Object>(domain.size());
		
		
		for (int i = 0; i < domain.size(); i++)
		{
			_domain.set(i,ObjectConverter.toDouble(domain.get(i)));
		}
	
		final LogScale self = this;
		// The linear scale receives the logarithms of the stored values, not the values
		// themselves.
		_linear.domain(_domain.<Object> map(new ArrayEx.ArrayValueFunction<Object, Object>() {
			public Object getValue(Object currentValue, int i, ArrayEx<Object> a) {
				return self.log(ObjectConverter.toDouble(currentValue));
			}
		}));

		return this;
	}

	@Override
	public ArrayEx<Object> domain()
	{
		return _domain;
	}

	@Override
	public LogScale range(List<Object> range)
	{
		_linear.range(range);
		return this;
	}

	@Override
	public ArrayEx<Object> range()
	{
		return _linear.range();
	}

	@Override
	public LogScale copy()
	{
		// Only the linear scale is copied. The `_domain` reference is passed on as is, but
		// `domain` and `nice` replace the array rather than writing into it.
		return new LogScale((LinearScale) _linear.copy(), _base, _positive, _domain);
	}

	public LogScale clamp(boolean clamp)
	{
		_linear.clamp(clamp);
		return this;
	}

	public boolean clamp()
	{
		return _linear.clamp();
	}

	public LogScale rangeRound(List<Object> rangeRound)
	{
		_linear.rangeRound(rangeRound);
		return this;
	}

	public LogScale interpolate(InterpolatorFactory<Object> interpolate)
	{
	    _linear.interpolate(interpolate);
	    return this;
	}

	public Object interpolate()
	{
		return _linear.interpolate();
	}

	public LogScale nice()
	{
		final LogScale self = this;
		// Rounding happens in log space with floor and ceil, so the ends become whole exponents.
		// `pow` then turns them back into exact powers of the base. Negative domains use the
		// mirrored pair.
		ArrayEx<Object> niced = Nice.scaleNice(_domain.<Object>map(new ArrayEx.ArrayValueFunction<Object, Object>() {
			public Object getValue(Object currentValue, int i, ArrayEx<Object> a) {
				return self.log(ObjectConverter.toDouble(currentValue));
			}
		}), _positive ? logNice : logNiceNegative);
		
		_linear.domain(niced);
		_domain = niced.map(new ArrayEx.ArrayValueFunction<Object, Object>() {
			public Object getValue(Object currentValue, int i, ArrayEx<Object> a) {
				return self.pow(ObjectConverter.toDouble(currentValue));
			}
		});
		return this;
	}

	public LogScale base(Number base) {
		_base = ObjectConverter.asDouble(base);
		// the inner linear scale takes the domain's logarithms in the new base
		return domain(_domain);
	}

	public Number base() {
		return _base;
	}

	private double log(double x)
	{
		// A negative input in positive mode is clamped to 0, giving negative infinity. Negative
		// mode takes the log of -x and negates it, so -100 in base 10 gives -2. Dividing by
		// ln(base) changes the base.
		return  (_positive ? Math.log(x < 0 ? 0 : x)
				           : -Math.log(x > 0 ? 0 : -x))
				/ Math.log(_base);
	}

	private double pow(double x)
	{
		// Inverse of `log`: in negative mode -2 gives -(10^2) = -100.
		return _positive ? Math.pow(_base.doubleValue(), x) : -Math.pow(_base, -x);
	}

	private static NiceIdentity logNice = new NiceIdentity(
			new Nice.ValueFunction() {
				public Number getValue(Number x) {
					return Math.floor(ObjectConverter.asDouble(x));
				}
			}, new Nice.ValueFunction() {
				public Number getValue(Number x) {
					return Math.ceil(ObjectConverter.asDouble(x));
				}
			});

	private static NiceIdentity logNiceNegative = new NiceIdentity(
			new Nice.ValueFunction() {
				public Number getValue(Number x) {
					return -Math.ceil(-ObjectConverter.asDouble(x));
				}
			}, new Nice.ValueFunction() {
				public Number getValue(Number x) {
					return -Math.floor(-ObjectConverter.asDouble(x));
				}
			});



	private ArrayEx<Object> logTicks(final Object ... tickArguments)
	{
		final ArrayEx<Object> extent = AbstractScale.scaleExtent(_domain);
		ArrayEx<Double> ticks = new ArrayEx<Double>();
		final double u = ObjectConverter.toDouble(extent.get(0)), v = ObjectConverter.toDouble(extent.get(1));
		// These are the whole exponents that enclose the extent.
		double i = Math.floor(log(u)), j = Math.ceil(log(v));
		// An integer base puts multiples 1 to base-1 in each power, for example 1 to 9 for base
		// 10. A non-integer base uses only multiple 1.
		final double n = (_base .doubleValue() % 1.0 == 0) 
						  ?  _base.doubleValue() : 2.0;

		double k = 0;

		Double delta = j - i;
		// The difference is not finite when an end's log is infinite, such as a zero in the
		// domain. No ticks are built in that case.
		if (Lang.isFinite(delta))
		{
			if (!_positive)
			{
				ticks.push(pow(i));
				while (i++ < j)
				{
					// Counting k downward keeps the negative values in ascending order.
					for (k = n - 1; k > 0; k -= 1.0)
					{
						ticks.push(pow(i) * k);
					}
				}
			} else
			{
				// For domain [3, 700] in base 10: i=0 and j=3, giving 1 to 9, 10 to 90 and 100 to
				// 900, then 1000 is pushed after the loop.
				for (; i < j; i++)
				{
					for (k = 1; k < n; k += 1.0)
					{
						ticks.push(pow(i) * k);
					}
				}
				ticks.push(pow(i));
			}

			// Trims the ticks to the extent. In the example this drops 1, 2, 800, 900 and 1000,
			// keeping 3 to 700.
			for (i = 0; ticks.get((int) i) < (u); i++) {}
			for (j  = (double) ticks.length(); 
				 (Double)ticks.get((int)j - 1) > (v); 
				 j-- ) {}
			ticks = ticks.slice((int) i, (int) j);
		}

		return ObjectConverter.numberArrayAsObjectArray(ticks);
	}

	@SuppressWarnings("unchecked")
	private ValueFunction<Object, String> logTickFormat(Number count, Object format)
	{
		// Without a count or a format, the default log format is used as is
		if (count == null && format == null)
		{
			return logFormat;
		}
		else
		{
			ValueFunction<Object, String> f;
			if (format == null) {
				// Only a count was given, so the shared formatter is reused.
				f = (ValueFunction) logFormat;
			} else {
				if (format instanceof ValueFunction) {
					f = (ValueFunction) format;
				} else {
					f = new NumberFormat(Locale.DEFAULT_LOCALE).create(ObjectConverter.toString(format));
				}
			}

			final ValueFunction<Object, String> format2 = f;
			final Double n = ObjectConverter.toDouble(count);
			
			// This is the largest ratio to a power of the base that gets a label. A count of 10
			// over 30 ticks gives 0.333, never below 0.1.
			final Double k = Math.max(.1, n.doubleValue()
					/ (getTicks().getValue().size()));
			
			// The nudge makes an exact power round to the next exponent. log(1000) may come out as
			// 2.9999999999999996, and ceil of that plus e is 4.
			final Double 	e = _positive ? 1.e-12 : -1.e-12;
			final RoundFunction f2 = _positive ? ceilRoundFunc : floorRoundFunc;
			
			final LogScale self = this;
			return new ValueFunction<Object, String>() {
				public String  getValue(Object context, Object data, int index, int groupIndex) {
					double d = ObjectConverter.toDouble(data);
					// only values close enough to a power of the base get a label
					if (d / self.pow(f2.round(self.log(d) + e)) <= k) {
						return (String) format2.getValue(context, d, index, groupIndex);
					} else
						return "";
				}
			};
		}
	}
	
	@FunctionClass("round")
	@SwiftClosure("round")
	private interface RoundFunction
	{
	    double round(double v);
	}
	
	/**
	 * Ceil is used for positive domains and floor for negative ones in the label test.
	 */
	private static RoundFunction ceilRoundFunc = new RoundFunction()
	{
		public double round(double v)
		{
			return Math.ceil(v);
		}
	};
	
	private static RoundFunction floorRoundFunc = new RoundFunction()
	{
		public double round(double v)
		{
			return Math.floor(v);
		}
	};
	
	
}
