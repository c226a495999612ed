package com.ibm.rave.core.svg;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.svg.symbol.CircleSymbolCreator;
import com.ibm.rave.core.internal.svg.symbol.CrossSymbolCreator;
import com.ibm.rave.core.internal.svg.symbol.DiamondSymbolCreator;
import com.ibm.rave.core.internal.svg.symbol.SquareSymbolCreator;
import com.ibm.rave.core.internal.svg.symbol.TriangleDownSymbolCreator;
import com.ibm.rave.core.internal.svg.symbol.TriangleUpSymbolCreator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shape generator factories (Rave.svg) and the registry of symbol shapes.
 */
public class SVG {
	private static final SVG INSTANCE = new SVG();

	public final LinePathGeneratorFactory line = new LinePathGeneratorFactory();
	public final AreaPathGeneratorFactory area = new AreaPathGeneratorFactory();
	public final DiagonalPathGeneratorFactory diagonal = new DiagonalPathGeneratorFactory();

	/**
	 * Names of the registered symbol types. Not final: the image service swaps in a per-context
	 * list.
	 */
	public ArrayEx<String> symbolTypes = new ArrayEx<String>();

	private final Map<String, SymbolCreator> creators = new ConcurrentHashMap<String, SymbolCreator>();

	private SVG() {
		symbolCreator("circle", new CircleSymbolCreator());
		symbolCreator("cross", new CrossSymbolCreator());
		symbolCreator("diamond", new DiamondSymbolCreator());
		symbolCreator("square", new SquareSymbolCreator());
		symbolCreator("triangle-down", new TriangleDownSymbolCreator());
		symbolCreator("triangle-up", new TriangleUpSymbolCreator());
	}

	public static SVG getInstance() {
		return INSTANCE;
	}

	public Arc arc() {
		return new Arc();
	}

	public Chord chord() {
		return new Chord();
	}

	public Symbol symbol() {
		return new Symbol<Object>();
	}

	public Axis axis() {
		return new Axis();
	}

	/**
	 * Registers (or replaces) the creator of a symbol type and lists its name in symbolTypes.
	 */
	public void symbolCreator(String type, SymbolCreator creator) {
		creators.put(type, creator);
		if (!symbolTypes.contains(type)) {
			symbolTypes.add(type);
		}
	}

	SymbolCreator symbolCreator(String type) {
		return creators.get(type);
	}
}
