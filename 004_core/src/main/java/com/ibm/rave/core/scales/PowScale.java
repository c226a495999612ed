/*
 * A power scale that wraps a LinearScale. The domain is kept as plain doubles in _domain, while
 * the wrapped scale holds the same values raised to the exponent, and getValue powers x before the
 * linear mapping. The invert, ticks and tick-format functions set in the constructor read the
 * fields through self, so later domain or exponent changes reach them.
 */
package com.ibm.rave.core.scales;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.List;

/**
 * A power scale: domain values are raised to the exponent, keeping their sign, and then mapped by
 * a linear scale. Invert applies the inverse power. Exponent 0.5 gives a square-root scale.
 */
public class PowScale extends AbstractScale<Object, Object> {
	private final LinearScale _linear;
	private double _exponent;
	private ArrayEx<Object> _domain;

	PowScale(LinearScale linear, double exponent, List<Object> domain) {
		_linear = linear;
		_exponent = exponent;
		// domain() must run after _exponent is set, since it powers each value with it.
		domain(domain);
		final PowScale self = this;
		setInvert(new InvertValueFunction<Object>() {
			public Object getValue(Object y) {
				// The linear inverse is raised to 1 / exponent: with exponent 2, a linear domain
				// value of 9 gives 3.
				return pow(ObjectConverter.toDouble(self._linear.getInvert().getValue(y)), 1 / self._exponent);
			}
		});
		setTicks(new TicksValueFunction() {
			public ArrayEx<Object> getValue(Object... v) {
				// Ticks and formats use the unpowered domain, so they are spaced evenly in domain
				// units.
				return LinearScale.linearTicks(self._domain, v);
			}
		});
		setTickFormat(new TickFormatValueFunction() {
			public ValueFunction<Object, String> getValue(Object... v) {
				Number count = v.length > 0 ? ObjectConverter.toDouble(v[0]) : null;
				Object format = v.length > 1 ? v[1] : null;
				return LinearScale.linearTickFormat(self._domain, count, (format instanceof String) ? (String) format : null);
			}
		});
	}

	private static double pow(double x, double e) {
		// The power keeps the sign, so negative values work with fractional exponents: pow(-4,
		// 0.5) is -2 rather than NaN.
		return x < 0 ? -Math.pow(-x, e) : Math.pow(x, e);
	}

	@Override
	@SwiftMethodOverload(skipParameters = 1)
	public Object getValue(Object context, Object x, int index, int groupIndex) {
		return _linear.getValue(context, pow(ObjectConverter.toDouble(x), _exponent), index, groupIndex);
	}

	@Override
	public PowScale domain(List<Object> values) {
		_domain = new ArrayEx<Object>();
		ArrayEx<Object> powered = new ArrayEx<Object>();
		for (Object o : values) {
			_domain.add(ObjectConverter.toDouble(o));
			powered.add(pow(ObjectConverter.toDouble(o), _exponent));
		}
		_linear.domain(powered);
		return this;
	}

	@Override
	public ArrayEx<Object> domain() {
		return _domain;
	}

	@Override
	public PowScale range(List<Object> values) {
		_linear.range(values);
		return this;
	}

	@Override
	public ArrayEx<Object> range() {
		return _linear.range();
	}

	public PowScale exponent(Number exponent) {
		_exponent = ObjectConverter.toDouble(exponent);
		// Re-powers the stored domain so the linear scale follows the new exponent.
		return domain(_domain);
	}

	public PowScale clamp(boolean clamp) {
		_linear.clamp(clamp);
		return this;
	}

	/**
	 * Extends the domain to round values at the linear tick step.
	 */
	public PowScale nice() {
		return domain(LinearScale.linearNice(_domain, LinearScale.DEFAULT_TICKS));
	}

	@Override
	public PowScale copy() {
		// The copy gets its own linear scale, and the constructor re-powers the domain into it.
		return new PowScale(_linear.copy(), _exponent, _domain);
	}
}
