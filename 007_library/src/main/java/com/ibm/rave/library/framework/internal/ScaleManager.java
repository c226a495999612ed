package com.ibm.rave.library.framework.internal;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.datamodel.DataSlotEntry;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the coordinate scale of a data slot entry from its data: numeric entries get a linear
 * scale over their extent, dates a time scale and other types an ordinal scale over their
 * categories. An entry's own domain wins over the data.
 */
public final class ScaleManager
{
	private ScaleManager()
	{
	}

	public static CoordinateScaleImpl makeCoordinateScale(List<?> data, DataSlotEntry e)
	{
		return makeCoordinateScale(data, e, false);
	}

	/**
	 * sort orders the categories of an ordinal scale; otherwise they keep the order they are met
	 * in. Null without an entry or data; a numeric entry without values gets the domain 0..1.
	 */
	public static CoordinateScaleImpl makeCoordinateScale(List<?> data, DataSlotEntry e, boolean sort)
	{
		if (e == null || data == null)
			return null;
		if ("numeric".equals(e.type()))
		{
			List<Object> extent = numericDomain(data, e);
			// without values, the domain of a new linear scale
			return LinearCoordinateScale.create(extent != null ? extent : new ArrayEx<Object>(0.0, 1.0));
		}
		if ("date".equals(e.type()))
		{
			List<Object> extent = numericDomain(data, e);
			if (extent == null)
				return null;
			ArrayEx<Object> dates = new ArrayEx<Object>();
			for (Object v : extent)
				dates.add(ObjectConverter.toDate(v));
			return TimeCoordinateScale.create(dates);
		}
		List<Object> domain = ordinalDomain(data, e, sort);
		return OrdinalCoordinateScale.create(domain, originalDomain(data, e, domain));
	}

	/**
	 * entries are [x, colour]: the x categories, each clustered by the colours.
	 */
	public static CoordinateScaleImpl makeClusteredScale(List<?> data, ArrayEx<DataSlotEntry> entries)
	{
		DataSlotEntry x = entries.get(0);
		ArrayEx<List<Object>> domains = new ArrayEx<List<Object>>();
		domains.add(ordinalDomain(data, x, false));
		domains.add(ordinalDomain(data, entries.get(1), false));
		return ClusteredCoordinateScale.create(domains, originalDomain(data, x, domains.get(0)));
	}

	/**
	 * One datum per category, holding the rows of that category.
	 */
	private static ArrayEx<OrdinalCoordinateScaleDatum> originalDomain(List<?> data, DataSlotEntry e, List<Object> keys)
	{
		if (keys == null)
			return null;
		ArrayEx<OrdinalCoordinateScaleDatum> result = new ArrayEx<OrdinalCoordinateScaleDatum>();
		Map<Object, OrdinalCoordinateScaleDatum> byKey = new HashMap<Object, OrdinalCoordinateScaleDatum>();
		for (Object key : keys)
		{
			OrdinalCoordinateScaleDatum d = new OrdinalCoordinateScaleDatum(key);
			byKey.put(key, d);
			result.add(d);
		}
		for (Object row : data)
		{
			OrdinalCoordinateScaleDatum d = byKey.get(e.getValue(row));
			if (d != null)
				d.push(row);
		}
		return result;
	}

	public static List<Object> ordinalDomain(List<?> data, DataSlotEntry e)
	{
		return ordinalDomain(data, e, false);
	}

	public static List<Object> ordinalDomain(List<?> data, DataSlotEntry e, boolean sort)
	{
		if (e == null)
			return null;
		return e.domain() != null ? e.domain() : ordinalDomainWithValueFunction(data, e.type(), e, sort);
	}

	/**
	 * The distinct non-null values of acc over data, as the accessor returns them (type is the
	 * data type they have). sort puts them in ascending order.
	 */
	public static List<Object> ordinalDomainWithValueFunction(List<?> data, String type, SingleValueFunction<Object, Object> acc, boolean sort)
	{
		if (data == null || acc == null)
			return null;
		Set<Object> values = new LinkedHashSet<Object>();
		for (Object d : data)
		{
			Object v = acc.getValue(d);
			if (v != null)
				values.add(v);
		}
		ArrayEx<Object> result = new ArrayEx<Object>(values.toArray());
		return sort ? result.sort(Rave.ascending) : result;
	}

	/**
	 * [min, max] of the entry over data, or the entry's domain; null when there is neither.
	 */
	public static List<Object> numericDomain(List<?> data, DataSlotEntry e)
	{
		if (e == null || e.domain() != null || data == null)
			return e == null ? null : e.domain();
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		for (Object d : data)
		{
			Object v = e.getValue(d);
			double x = ObjectConverter.toDouble(v);
			if (v != null && !Double.isNaN(x))
			{
				min = Math.min(min, x);
				max = Math.max(max, x);
			}
		}
		return min <= max ? new ArrayEx<Object>(min, max) : null;
	}
}
