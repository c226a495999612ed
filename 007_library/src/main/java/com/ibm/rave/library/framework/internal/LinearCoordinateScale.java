package com.ibm.rave.library.framework.internal;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scales.LinearScale;

import java.util.List;

/**
 * A numeric axis over a linear scale. An element spans the set width, half of it either side of
 * its value. With keepZero an end of the domain that lies on zero stays there, so bars keep their
 * baseline while the domain is padded.
 */
public class LinearCoordinateScale extends CoordinateScaleImpl
{
	private final LinearScale _scale = Rave.scale.linear();
	private double _width;

	public static CoordinateScaleImpl create(List<Object> domain)
	{
		return (domain != null) ? new LinearCoordinateScale(domain) : null;
	}

	private LinearCoordinateScale(List<Object> domain)
	{
		_scale.domain(domain);
	}

	@Override
	public AbstractScale<?, ?> scale()
	{
		return _scale;
	}

	@Override
	public boolean isContinuous()
	{
		return true;
	}

	@Override
	public boolean isLinear()
	{
		return true;
	}

	@Override
	public CoordinateScaleImpl range(double min, double max, Double padding, Double outerPadding)
	{
		// Paddings only apply to bands.
		_scale.range(new ArrayEx<Object>(min, max));
		return this;
	}

	@Override
	public Number center(Object value)
	{
		return ObjectConverter.toDouble(_scale.getValue(null, value, 0, 0));
	}

	@Override
	public Number lower(Object value)
	{
		return center(value).doubleValue() - _width / 2;
	}

	@Override
	public Number upper(Object value)
	{
		return center(value).doubleValue() + _width / 2;
	}

	@Override
	public double width()
	{
		return _width;
	}

	@Override
	public void setWidth(double width)
	{
		if (width >= 0)
			_width = width;
	}

	private double end(int last)
	{
		List<Object> d = _scale.domain();
		return ObjectConverter.toDouble(d.get(last * (d.size() - 1)));
	}

	private CoordinateScaleImpl ends(double d0, double d1)
	{
		ArrayEx<Object> d = _scale.domain();
		d.set(0, d0);
		d.set(d.size() - 1, d1);
		_scale.domain(d);
		return this;
	}

	@Override
	public CoordinateScaleImpl expandFraction(double fraction, boolean keepZero)
	{
		double d0 = end(0), d1 = end(1), dd = fraction * (d1 - d0);
		return fraction > 0 ? ends(keepZero && d0 == 0 ? 0 : d0 - dd, keepZero && d1 == 0 ? 0 : d1 + dd) : this;
	}

	@Override
	public CoordinateScaleImpl expandPixels(double pixels, boolean keepZero)
	{
		List<Object> r = _scale.range();
		double range = Math.abs(ObjectConverter.toDouble(r.get(0)) - ObjectConverter.toDouble(r.get(r.size() - 1)));
		int moving = (keepZero && end(0) == 0 ? 0 : 1) + (keepZero && end(1) == 0 ? 0 : 1);
		// Each moving end grows by f of the span, which leaves it `pixels` away from the old end:
		// range 100 with 10 pixels at both ends gives f = 10 / 80.
		if (pixels > 0 && moving > 0 && range > moving * pixels)
			return expandFraction(pixels / (range - moving * pixels), keepZero);
		return this;
	}

	@Override
	public CoordinateScaleImpl includeZero()
	{
		double d0 = end(0), d1 = end(1);
		// Both ends on one side of zero: the nearer one moves to zero.
		if (d0 * d1 > 0)
			return Math.abs(d0) < Math.abs(d1) ? ends(0, d1) : ends(d0, 0);
		return this;
	}

	@Override
	public CoordinateScaleImpl expandZeroExtent(boolean keepZero)
	{
		double v = end(0);
		if (v != end(1))
			return this;
		// A single value: reach to zero (or 0..1) with keepZero, else one unit either side.
		return keepZero ? ends(Math.min(v, 0), v == 0 ? 1 : Math.max(v, 0)) : ends(v - 1, v + 1);
	}

	@Override
	public CoordinateScaleImpl nice()
	{
		_scale.nice();
		return this;
	}

	@Override
	public CoordinateScaleImpl nice(Number tickMagnitude)
	{
		if (tickMagnitude == null)
			return nice();
		_scale.nice((Number) null, tickMagnitude);
		return this;
	}
}
