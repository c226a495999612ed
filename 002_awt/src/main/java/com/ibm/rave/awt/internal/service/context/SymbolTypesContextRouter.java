package com.ibm.rave.awt.internal.service.context;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.context.RaveContext;
import com.ibm.rave.core.svg.SVG;

/**
 * The symbol type names (SVG.symbolTypes) in the image service: a list per context, which starts
 * as a copy of the names registered before the service took over.
 */
final class SymbolTypesContextRouter extends ArrayEx<String> implements AWTRaveImageServiceContextRouter {

	private static final String KEY = "SYMBOL_TYPES_KEY";

	private final ArrayEx<String> initial = new ArrayEx<String>();

	SymbolTypesContextRouter() {
		initial.addAll(SVG.getInstance().symbolTypes);
	}

	@SuppressWarnings("unchecked")
	private ArrayEx<String> types() {
		RaveContext context = AWTRaveImageServiceContextManager.getInstance().getRaveContext();
		ArrayEx<String> types = (ArrayEx<String>) context.getData(KEY);
		if (types == null) {
			types = new ArrayEx<String>();
			types.addAll(initial);
			context.putData(KEY, types);
		}
		return types;
	}

	@Override
	public boolean contains(Object type) {
		return types().contains(type);
	}

	@Override
	public boolean add(String type) {
		return types().add(type);
	}

	@Override
	public String get(int index) {
		return types().get(index);
	}

	@Override
	public int size() {
		return types().size();
	}
}
