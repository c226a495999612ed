/*
 * Builds an interpolator between two keyed objects. create flattens a and b into ordered key maps
 * with entries, pairs each key present in both with a nested interpolator from Interpolators, and
 * seeds a value map with a's entries plus b-only entries. Each interpolate call overwrites the
 * shared keys in that map with their current values and copies it into a result shaped like b.
 */
package com.ibm.rave.core.nativeImpl.interpolate;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.interpolate.Interpolator;
import com.ibm.rave.core.interpolate.InterpolatorFactory;
import com.ibm.rave.core.interpolate.Interpolators;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Interpolates two objects key by key: a List by index, a Map or OMap by key. Keys in both are
 * interpolated, keys in only one keep that value. The result has b's kind (ArrayEx, OMap or Map).
 * Any other object (such as ArcData) is read by its public fields, and the result is a new
 * instance of b's class with those fields set.
 */
public final class ObjectInterpolation implements InterpolatorFactory<Object> {

	public static final ObjectInterpolation INSTANCE = new ObjectInterpolation();

	private ObjectInterpolation() {
	}

	@Override
	public Interpolator<?> create(Object a, Object b) {
		// values starts as a copy of a's entries so a-only keys keep a's value; the same map is
		// updated in place by every interpolate call.
		final Map<Object, Object> from = entries(a), values = new LinkedHashMap<Object, Object>(from);
		final Map<Object, Interpolator<?>> interpolators = new LinkedHashMap<Object, Interpolator<?>>();
		for (Map.Entry<Object, Object> entry : entries(b).entrySet()) {
			if (from.containsKey(entry.getKey())) {
				interpolators.put(entry.getKey(), Interpolators.INSTANCE.getInterpolator(from.get(entry.getKey()), entry.getValue()));
			} else {
				values.put(entry.getKey(), entry.getValue());
			}
		}
		// fields covers any non-null b that is not a List, OMap or Map; a null b falls through to
		// a LinkedHashMap result.
		final boolean list = b instanceof List, omap = b instanceof OMap, fields = b != null && !list && !omap && !(b instanceof Map);
		return new Interpolator<Object>() {
			@Override
			public Object interpolate(double t) {
				for (Map.Entry<Object, Interpolator<?>> entry : interpolators.entrySet()) {
					values.put(entry.getKey(), entry.getValue().interpolate(t));
				}
				if (list) {
					// Values follow the map's insertion order: a's indexes first, then b's extra
					// indexes, so the result holds indexes 0 to n-1 in order.
					return new ArrayEx<Object>(values.values().toArray());
				} else if (fields) {
					try {
						// b's class needs a no-argument constructor; a missing or inaccessible one
						// surfaces as IllegalStateException.
						Object result = b.getClass().getDeclaredConstructor().newInstance();
						for (Field f : b.getClass().getFields()) {
							// Only public instance fields found in the values are set; the others
							// keep what the constructor gave them.
							if (!Modifier.isStatic(f.getModifiers()) && values.containsKey(f.getName())) {
								f.set(result, values.get(f.getName()));
							}
						}
						return result;
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				} else if (omap) {
					OMap<Object, Object> result = new OMap<Object, Object>();
					for (Map.Entry<Object, Object> entry : values.entrySet()) {
						result.put(entry.getKey(), entry.getValue());
					}
					return result;
				}
				return new LinkedHashMap<Object, Object>(values);
			}
		};
	}

	@SuppressWarnings("unchecked")
	private static Map<Object, Object> entries(Object o) {
		Map<Object, Object> entries = new LinkedHashMap<Object, Object>();
		// List elements are keyed by their Integer index.
		if (o instanceof List) {
			for (int i = 0; i < ((List<?>) o).size(); i++) {
				entries.put(i, ((List<?>) o).get(i));
			}
		} else if (o instanceof Map) {
			entries.putAll((Map<Object, Object>) o);
		} else if (o instanceof OMap) {
			for (Object key : ((OMap<Object, Object>) o).keySet()) {
				entries.put(key, ((OMap<Object, Object>) o).get(key));
			}
		} else if (o != null) {
			for (Field f : o.getClass().getFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					try {
						entries.put(f.getName(), f.get(o));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return entries;
	}
}
