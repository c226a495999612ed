package com.ibm.rave.ext.layout.hexbin;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hexagonal binning: groups points into pointy-top hexagons of a given radius, laid out in rows
 * dy = 1.5 r apart, every odd row shifted by half a hexagon width dx = r √3.
 */
public class Hexbin {

	/** The points of one hexagon, with the hexagon's centre. */
	public static class Bin extends ArrayEx<Object> {
		public double x, y;
	}

	/** Points default to double[]{x, y}. */
	private SingleValueFunction<Double, Object> x = p -> ((double[]) p)[0];
	private SingleValueFunction<Double, Object> y = p -> ((double[]) p)[1];
	private double r, dx, dy;

	public Hexbin() {
		radius(1);
	}

	public Hexbin x(SingleValueFunction<Double, Object> x) {
		this.x = x;
		return this;
	}

	public Hexbin y(SingleValueFunction<Double, Object> y) {
		this.y = y;
		return this;
	}

	public Hexbin radius(double radius) {
		r = radius;
		dx = r * Math.sqrt(3);
		dy = r * 1.5;
		return this;
	}

	/** Bins in order of their first point; each point goes to the hexagon whose centre is nearest. */
	public ArrayEx<Bin> bin(List<?> points) {
		Map<String, Bin> bins = new LinkedHashMap<String, Bin>();
		for (Object p : points) {
			double py = y.getValue(p) / dy, px = x.getValue(p) / dx;
			int j = (int) Math.round(py);
			double fx = px - (j & 1) / 2.0;
			int i = (int) Math.round(fx);
			double oy = py - j;
			// Near a row boundary the point may be closer to a hexagon of the next row.
			if (Math.abs(oy) * 3 > 1) {
				double ox = fx - i;
				double i2 = i + (fx < i ? -0.5 : 0.5);
				int j2 = j + (py < j ? -1 : 1);
				double ox2 = fx - i2, oy2 = py - j2;
				// the offsets are in columns and rows, of lengths dx and dy
				if (ox * ox * dx * dx + oy * oy * dy * dy > ox2 * ox2 * dx * dx + oy2 * oy2 * dy * dy) {
					i = (int) Math.round(i2 + ((j & 1) == 1 ? 0.5 : -0.5));
					j = j2;
				}
			}
			String key = i + "," + j;
			Bin bin = bins.get(key);
			if (bin == null) {
				bin = new Bin();
				bin.x = (i + (j & 1) / 2.0) * dx;
				bin.y = j * dy;
				bins.put(key, bin);
			}
			bin.add(p);
		}
		return new ArrayEx<Bin>(bins.values().toArray(new Bin[0]));
	}

	/** SVG path of a hexagon of the bin radius around (0, 0), starting with a relative move. */
	public String hexagon() {
		StringBuilder path = new StringBuilder();
		double px = 0, py = 0;
		for (int k = 0; k < 6; k++) {
			double a = k * Math.PI / 3, cx = Math.sin(a) * r, cy = -Math.cos(a) * r;
			path.append(k == 0 ? "m" : "l").append(cx - px).append(',').append(cy - py);
			px = cx;
			py = cy;
		}
		return path.append('z').toString();
	}
}
