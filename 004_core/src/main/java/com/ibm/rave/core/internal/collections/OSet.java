/*
 * Wraps a HashSet, so adding a duplicate has no effect and the order of array results is
 * unspecified.
 */
package com.ibm.rave.core.internal.collections;

public class OSet<E>
{
	private java.util.HashSet<E> delegate = new java.util.HashSet<E>();

	public void add(E object)
	{
		this.delegate.add(object);
	}

	public void remove(Object object)
	{
		this.delegate.remove(object);
	}

	public boolean contains(Object object)
	{
		return this.delegate.contains(object);
	}

	public Object[] toArray()
	{
		return this.delegate.toArray();
	}

	public <T> T[] toArray(T[] a)
	{
		return this.delegate.toArray(a);
	}

	/**
	 * Copies every element of the other set into this one and leaves the argument unchanged.
	 */
	public void addAll(OSet<E> set)
	{
		this.delegate.addAll(set.delegate);
	}
}
