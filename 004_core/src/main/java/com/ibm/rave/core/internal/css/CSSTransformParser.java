package com.ibm.rave.core.internal.css;

import com.ibm.rave.core.transform.Matrix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an SVG or CSS transform list, e.g. "translate(10,5) rotate(45deg)", into one matrix.
 */
public class CSSTransformParser {

	private static final Pattern FUNCTION = Pattern.compile("\\s*,?\\s*([a-zA-Z]+)\\s*\\(([^)]*)\\)\\s*");

	/**
	 * Composes the functions left to right (matrix, translate, translateX/Y, scale, scaleX/Y,
	 * rotate with an optional centre, skew, skewX, skewY). Lengths may carry "px"; angles are in
	 * degrees unless they carry "rad" or "turn". Gives null for null, "none" or text that does not
	 * parse.
	 */
	public static Matrix parse(String transform) {
		if (transform == null) {
			return null;
		}
		Matcher m = FUNCTION.matcher(transform);
		Matrix t = new Matrix();
		int end = 0;
		while (m.find() && m.start() == end) {
			end = m.end();
			String[] args = m.group(2).trim().split("\\s*,\\s*|\\s+");
			// at least two slots, so that translate(x) reads y as 0
			double[] n = new double[Math.max(args.length, 2)];
			try {
				for (int i = 0; i < args.length; i++) {
					n[i] = number(args[i]);
				}
			} catch (NumberFormatException e) {
				return null;
			}
			switch (m.group(1) + args.length) {
			case "matrix6":
				t = t.multiply(new Matrix(n[0], n[1], n[2], n[3], n[4], n[5]));
				break;
			case "translate1":
			case "translate2":
			case "translateX1":
				t = t.translate(n[0], n[1]);
				break;
			case "translateY1":
				t = t.translate(0, n[0]);
				break;
			case "scale1":
				t = t.scale(n[0]);
				break;
			case "scale2":
				t = t.scaleNonUniform(n[0], n[1]);
				break;
			case "scaleX1":
				t = t.scaleNonUniform(n[0], 1);
				break;
			case "scaleY1":
				t = t.scaleNonUniform(1, n[0]);
				break;
			case "rotate1":
				t = t.rotate(n[0]);
				break;
			case "rotate3":
				t = t.translate(n[1], n[2]).rotate(n[0]).translate(-n[1], -n[2]);
				break;
			case "skew2":
				t = t.multiply(new Matrix(1, Math.tan(Math.toRadians(n[1])), Math.tan(Math.toRadians(n[0])), 1, 0, 0));
				break;
			case "skew1":
			case "skewX1":
				t = t.skewX(n[0]);
				break;
			case "skewY1":
				t = t.skewY(n[0]);
				break;
			default:
				return null;
			}
		}
		return end > 0 && end == transform.length() ? t : null;
	}

	/**
	 * A number, a length in px, or an angle in deg, rad or turn (given in degrees).
	 */
	private static double number(String s) {
		if (s.endsWith("rad")) {
			return Math.toDegrees(Double.parseDouble(s.substring(0, s.length() - 3)));
		} else if (s.endsWith("turn")) {
			return 360 * Double.parseDouble(s.substring(0, s.length() - 4));
		}
		return Double.parseDouble(s.replaceFirst("(px|deg)$", ""));
	}
}
