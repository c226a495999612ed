package com.ibm.rave.ext.symbol;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.svg.SymbolCreator;

/**
 * Registers the symbol types the core lacks: star, donut, horizontal-rectangle,
 * vertical-rectangle, triangle-left and triangle-right. As for the core types, the size is the
 * area and the shape is centred on (0, 0).
 */
public final class RaveSymbol {

	/** Inner to outer radius of a regular five-pointed star. */
	private static final double STAR_RATIO = (3 - Math.sqrt(5)) / 2;

	private RaveSymbol() {
	}

	/** Registers each type the current context does not list yet. */
	public static boolean init() {
		register("star", size -> {
			double r = Math.sqrt(size / (5 * STAR_RATIO * Math.sin(Math.PI / 5)));
			StringBuilder path = new StringBuilder();
			for (int k = 0; k < 10; k++) {
				double a = k * Math.PI / 5, d = k % 2 == 0 ? r : r * STAR_RATIO;
				path.append(k == 0 ? 'M' : 'L').append(d * Math.sin(a)).append(',').append(-d * Math.cos(a));
			}
			return path.append('Z').toString();
		});
		// A ring 70% of the radius thick; the hole winds the other way so it stays empty.
		register("donut", size -> {
			double r = Math.sqrt(size / Math.PI);
			return circle(r, 0) + circle(r * 0.3, 1);
		});
		register("horizontal-rectangle", size -> rect(Math.sqrt(size * 2), Math.sqrt(size / 2)));
		register("vertical-rectangle", size -> rect(Math.sqrt(size / 2), Math.sqrt(size * 2)));
		register("triangle-left", size -> triangle(size, -1));
		register("triangle-right", size -> triangle(size, 1));
		return true;
	}

	private static void register(String type, SymbolCreator creator) {
		if (!Rave.svg.symbolTypes.contains(type)) {
			Rave.svg.symbolCreator(type, creator);
		}
	}

	private static String circle(double r, int sweep) {
		return "M0,0m" + -r + ",0a" + r + "," + r + " 0 1," + sweep + " " + r * 2 + ",0a" + r + "," + r + " 0 1," + sweep
				+ " " + -r * 2 + ",0z";
	}

	private static String rect(double w, double h) {
		return "M" + -w / 2 + "," + -h / 2 + "h" + w + "v" + h + "h" + -w + "Z";
	}

	/** The core's up triangle turned to point left (direction -1) or right (1). */
	private static String triangle(double size, int direction) {
		double ry = Math.sqrt(size / Math.sqrt(3)), rx = ry * Math.sqrt(3) / 2;
		return "M" + direction * rx + ",0L" + -direction * rx + "," + ry + " " + -direction * rx + "," + -ry + "Z";
	}
}
