package com.ibm.rave.library.framework.internal;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.AbstractScale;
import com.ibm.rave.core.scales.OrdinalScale;
import com.ibm.rave.core.selector.ValueFunction;

import java.util.List;

/**
 * A categorical axis: one band per domain value, the element spanning the band. Values outside
 * the domain map to null. An original domain of {@link OrdinalCoordinateScaleDatum} gives the
 * axis its ticks, labelled by their keys unless another label accessor is set.
 */
public class OrdinalCoordinateScale extends CoordinateScaleImpl
{
	protected final OrdinalScale _scale = Rave.scale.ordinal();
	private final List<Object> _originalDomain;
	private ValueFunction<Object, String> _labelAccessor;

	public static OrdinalCoordinateScale create(List<Object> domain)
	{
		return create(domain, null);
	}

	public static OrdinalCoordinateScale create(List<Object> domain, List<OrdinalCoordinateScaleDatum> originalDomain)
	{
		return (domain != null) ? new OrdinalCoordinateScale(domain, originalDomain) : null;
	}

	@SuppressWarnings("unchecked")
	protected OrdinalCoordinateScale(List<Object> domain, List<? extends Object> originalDomain)
	{
		// Bands from the start, so the scale never adds unknown values to its domain.
		_scale.domain(domain).rangeBands(new ArrayEx<Object>(0, 1), 0.0, 0.0);
		_originalDomain = (List<Object>) originalDomain;
		if (originalDomain != null)
			_labelAccessor = (c, d, i, j) -> ObjectConverter.toString(((OrdinalCoordinateScaleDatum) d).key());
	}

	@Override
	public AbstractScale<?, ?> scale()
	{
		return _scale;
	}

	@Override
	public boolean isOrdinal()
	{
		return true;
	}

	@Override
	public CoordinateScaleImpl range(double min, double max, Double padding, Double outerPadding)
	{
		ArrayEx<Object> r = new ArrayEx<Object>(min, max);
		if (useRounding(min, max, _scale.domain().size(), padding, outerPadding))
			_scale.rangeRoundBands(r, padding, outerPadding);
		else
			_scale.rangeBands(r, padding, outerPadding);
		return this;
	}

	/**
	 * The point at the fraction `at` across the element of the value, or null outside the domain.
	 */
	protected Double edge(Object value, double at)
	{
		Object start = _scale.getValue(null, value, 0, 0);
		return start == null ? null : ObjectConverter.toDouble(start) + band() * at;
	}

	/**
	 * The band width, zoom included.
	 */
	protected final double band()
	{
		return ObjectConverter.toDouble(_scale.getRangeBand().getValue());
	}

	@Override
	public Number center(Object value)
	{
		return edge(value, 0.5);
	}

	@Override
	public Number lower(Object value)
	{
		return edge(value, 0);
	}

	@Override
	public Number upper(Object value)
	{
		return edge(value, 1);
	}

	@Override
	public double width()
	{
		return band();
	}

	@Override
	public List<Object> originalDomain()
	{
		return _originalDomain;
	}

	@Override
	public void originalDomainLabelAccessor(ValueFunction<Object, String> labelAccessor)
	{
		_labelAccessor = labelAccessor;
	}

	@Override
	public ValueFunction<Object, String> originalDomainLabelAccessor()
	{
		return _labelAccessor;
	}
}
