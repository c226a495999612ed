package com.ibm.rave.core.arrays;

/**
 * One group of a Nest: its key and its values (the inner entries, the leaf rows or the rollup).
 */
public class Entry {
	public Object key;
	public Object values;
}
