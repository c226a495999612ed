package com.ibm.rave.core.svg;

import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.ValueFunction;

/**
 * Symbol path generator: looks up the creator registered in SVG for the type (unknown types draw
 * a circle) and gives it the size, an area in square pixels.
 */
public class Symbol<C> implements ValueFunction<C, String> {
	private Object type = "circle";
	private Object size = 64.0;

	@Override
	public String getValue(C c, Object d, int i, int j) {
		SymbolCreator creator = SVG.getInstance().symbolCreator(ObjectConverter.toString(eval(type, c, d, i, j)));
		if (creator == null) {
			creator = SVG.getInstance().symbolCreator("circle");
		}
		return creator.create(ObjectConverter.toDouble(eval(size, c, d, i, j)));
	}

	@SuppressWarnings("unchecked")
	private static Object eval(Object v, Object c, Object d, int i, int j) {
		return v instanceof ValueFunction ? ((ValueFunction<Object, ?>) v).getValue(c, d, i, j) : v;
	}

	public Object type() {
		return type;
	}

	public Symbol<C> type(String t) {
		type = t;
		return this;
	}

	public Symbol<C> type(ValueFunction<?, ?> f) {
		type = f;
		return this;
	}

	public Object size() {
		return size;
	}

	public Symbol<C> size(double s) {
		size = s;
		return this;
	}

	public Symbol<C> size(ValueFunction<?, ?> f) {
		size = f;
		return this;
	}
}
