/*
 * Adapts a date-time scale into a continuous coordinate scale. A list of dates sets the domain,
 * range() sets the pixel span, and center, lower and upper map a datum to pixels with a band
 * around the mapped point. The expand methods widen the domain in place: by a fraction of its
 * span, by enough time to leave a given pixel margin, or by one second on each side when all
 * domain dates coincide.
 */
package com.ibm.rave.library.framework.internal;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.time.Date;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.time.DateTimeScale;
import com.ibm.rave.core.time.IDate;

import java.util.List;

public class TimeCoordinateScale extends CoordinateScaleImpl
{
	final private DateTimeScale _scale;
	/**
	 * Half of the band width in pixels; setWidth(10) stores 5, so a datum mapped to 100 gets lower
	 * 95 and upper 105, and width() reports 10.
	 */
	private double _width;
	
	public static CoordinateScaleImpl create(List<Object> domain)
	{
		return (domain != null) ? new TimeCoordinateScale(domain) : null;
	}
	
	private TimeCoordinateScale(List<Object> domain)
	{
		_scale = Rave.time.scale.create();
		_scale.domain(domain);
		_width = 0;
	}

	@Override
	public AbstractScale<?, ?> scale()
	{
		return (AbstractScale<?, ?>) _scale;
	}

	@Override
	public boolean isContinuous()
	{
		return true;
	}
	
	@Override
	public boolean isTime()
	{
		return true;
	}

	@Override
	public CoordinateScaleImpl range(double start, double end, Double rbg, Double rg)
	{
		_scale.range(new ArrayEx<Object>(start, end));
		return this;
	}

	@Override
	public Number center(Object data)
	{
		return (Number) ObjectConverter.toDouble(_scale.getValue(null, (Object)data, 0, 0));
	}

	@Override
	public Number lower(Object data)
	{
		return (Number) (ObjectConverter.toDouble(_scale.getValue(null, (Object)data, 0, 0)) - _width);
	}
	
	@Override
	public Number upper(Object data)
	{
		return (Number) (ObjectConverter.toDouble(_scale.getValue(null, (Object)data, 0, 0)) + _width);
	}

	@Override
	public double width()
	{
		return _width * 2;
	}

	@Override
	public void setWidth(double width)
	{
		// Negative widths are ignored and the previous half-width is kept.
		if (width >= 0)
			_width = width / 2;
	}

	@Override
	public CoordinateScaleImpl expandFraction(double fraction, boolean keepZero)
	{
		if (fraction > 0)
		{
			// Only the first and last entries are moved, and both must be dates; a 10000 ms span
			// with fraction 0.1 moves each end out by round(0.1 * 10000) = 1000 ms.
			ArrayEx<Object> d = (ArrayEx<Object>)_scale.domain();
			long d0 = ((IDate) d.get(0)).getTime();
			long d1 = ((IDate) d.get(d.size() -1)).getTime();
			long dd = Math.round(fraction * (d1 - d0));
			d.set(0, new Date(d0 - dd));
			d.set(d.size() -1, new Date(d1 + dd));
			_scale.domain(d);
		}
		return this;
	}

	@Override
	public CoordinateScaleImpl expandPixels(double pixels, boolean keepZero)
	{
		if (pixels > 0)
		{
			ArrayEx<Object> r = (ArrayEx<Object>)_scale.range();
			double dr = Math.abs(ObjectConverter.toDouble(r.get(0)) - ObjectConverter.toDouble(r.get(r.size() -1)));
			double reduction = 2 * pixels;
			if (dr > reduction)
			{
				// Turns a pixel margin into a domain fraction. With a 500 px range and a 50 px
				// margin, the fraction is 50 / (500 - 100) = 0.125, so the domain grows to 1.25
				// times its span and the original data fill the middle 400 px. Ranges no wider
				// than twice the margin are left unchanged.
				return expandFraction(pixels / (dr - reduction), keepZero);
			}
		}
		return this;
	}

	@Override
	public CoordinateScaleImpl expandZeroExtent(boolean keepZero)
	{
		ArrayEx<Object> d = (ArrayEx<Object>)_scale.domain();
		// The extent is taken over all domain dates, but only the first and last entries are
		// replaced.
		List<Object> extent = Rave.extent(d.toArray());
		long d0 = ((IDate) extent.get(0)).getTime();
		long d1 = ((IDate) extent.get(1)).getTime();
		// if only one value of dataset is being used, there's no diff.
		if (d0 == d1)
		{
			d.set(0, new Date(d0 - 1000));
			d.set(d.size() -1, new Date(d0 + 1000));
			_scale.domain(d);
		}
		return this;
	}

	@Override
	public CoordinateScaleImpl nice()
	{
		_scale.nice();
		return this;
	}
}
