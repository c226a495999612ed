package com.ibm.rave.library.framework.internal;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scales.OrdinalScale;

import java.util.List;

/**
 * Categories that each hold a cluster of members: domains are [categories, members]. A value
 * [category, member] gets its member's share of the category band, a bare category the whole
 * band. The axis ticks are the categories.
 */
public class ClusteredCoordinateScale extends OrdinalCoordinateScale
{
	/**
	 * Member positions as fractions of a category band.
	 */
	private final OrdinalScale _members = Rave.scale.ordinal();

	public static CoordinateScaleImpl create(ArrayEx<List<Object>> domains, List<OrdinalCoordinateScaleDatum> originalDomain)
	{
		return (domains != null && domains.get(0) != null) ? new ClusteredCoordinateScale(domains, originalDomain) : null;
	}

	private ClusteredCoordinateScale(ArrayEx<List<Object>> domains, List<OrdinalCoordinateScaleDatum> originalDomain)
	{
		super(domains.get(0), originalDomain);
		List<Object> members = domains.size() > 1 ? domains.get(1) : null;
		_members.domain(members != null ? members : new ArrayEx<Object>()).rangeBands(new ArrayEx<Object>(0, 1), 0.0, 0.0);
	}

	@Override
	public boolean isClustered()
	{
		return true;
	}

	@Override
	protected Double edge(Object value, double at)
	{
		if (!(value instanceof List))
			return super.edge(value, at);
		List<?> key = (List<?>) value;
		Double start = super.edge(key.get(0), 0);
		Object member = key.size() > 1 ? _members.getValue(null, key.get(1), 0, 0) : 0.0;
		if (start == null || member == null)
			return null;
		double band = key.size() > 1 ? width() : band();
		return start + band() * ObjectConverter.toDouble(member) + band * at;
	}

	/**
	 * The width of one member.
	 */
	@Override
	public double width()
	{
		return band() * ObjectConverter.toDouble(_members.getRangeBand().getValue());
	}
}
