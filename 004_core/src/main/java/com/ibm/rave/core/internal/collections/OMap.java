package com.ibm.rave.core.internal.collections;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A map in the role of a JavaScript object: keys keep insertion order and null values are kept.
 * It wraps a map rather than being one; every method may be overridden (a subclass may route all
 * calls elsewhere).
 */
public class OMap<K, V>
{
	private final LinkedHashMap<K, V> delegate = new LinkedHashMap<K, V>();

	public V get(Object key)
	{
		return this.delegate.get(key);
	}

	public V put(K key, V value)
	{
		return this.delegate.put(key, value);
	}

	public boolean containsKey(Object key)
	{
		return this.delegate.containsKey(key);
	}

	public V remove(Object key)
	{
		return this.delegate.remove(key);
	}

	/**
	 * A snapshot of the keys, so keys may be removed while they are looped over, as with a
	 * JavaScript object.
	 */
	public Set<K> keySet()
	{
		return new LinkedHashSet<K>(this.delegate.keySet());
	}
}
