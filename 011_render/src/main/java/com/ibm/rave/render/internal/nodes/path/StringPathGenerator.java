/*
 * Keeps SVG path data as text and returns it unchanged from getValue. draw runs a new Parser over
 * the text each time. The parser calls startPath once, then makes one handler call per segment and
 * keeps the current point, the subpath start and the last control point between commands. The
 * context is only stored and returned.
 */
package com.ibm.rave.render.internal.nodes.path;

import com.ibm.rave.core.geo.DrawingContext;
import com.ibm.rave.core.geo.PathGenerator;
import com.ibm.rave.core.geom.Path2DHandler;

/**
 * A path given as SVG path data. draw parses it into handler calls: M L H V C S Q T A Z in
 * absolute and relative (lower case) forms, with implicit repeats of the last command. At the
 * first malformed token it calls fail with the token's index and stops.
 */
public class StringPathGenerator implements PathGenerator<StringPathGenerator> {

	private final String pathData;
	private DrawingContext context;

	public StringPathGenerator(String pathData) {
		this.pathData = pathData;
	}

	@Override
	public DrawingContext context() {
		return context;
	}

	@Override
	public StringPathGenerator context(DrawingContext context) {
		this.context = context;
		return this;
	}

	/** @return the path data */
	@Override
	public Object getValue(Object context, Object data, int index, int groupIndex) {
		return pathData;
	}

	@Override
	public void draw(Path2DHandler path) {
		// Null path data is read as empty, so the handler gets startPath and nothing more.
		new Parser(pathData == null ? "" : pathData, path).run();
	}

	private static final class Parser {
		private final String s;
		private final Path2DHandler h;
		private int i;

		Parser(String s, Path2DHandler h) {
			this.s = s;
			this.h = h;
		}

		private void skip() {
			// Commas and whitespace are interchangeable, so "10,20" and "10 20" read the same.
			while (i < s.length() && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',')) {
				i++;
			}
		}

		/** The next number, or NaN when there is none. */
		private double number() {
			skip();
			// start is kept so that a failed read rewinds; a lone sign gives NaN and consumes
			// nothing.
			int start = i;
			if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
				i++;
			}
			int digits = digits();
			if (i < s.length() && s.charAt(i) == '.') {
				i++;
				digits += digits();
			}
			// "." or "-" with no digits has zero digits. "1.5.5" reads as 1.5 and then .5.
			if (digits == 0) {
				i = start;
				return Double.NaN;
			}
			// A dangling exponent is left unread: "3e" reads 3 and stops before the "e". The next
			// read then fails on that "e".
			if (i < s.length() && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
				int mark = i++;
				if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
					i++;
				}
				if (digits() == 0) {
					i = mark;
				}
			}
			return Double.parseDouble(s.substring(start, i));
		}

		private int digits() {
			int start = i;
			while (i < s.length() && Character.isDigit(s.charAt(i))) {
				i++;
			}
			return i - start;
		}

		/** An arc flag: a single 0 or 1, which may touch the next number. */
		private double flag() {
			skip();
			// Flags need no separator: in "A5 5 0 1110 20" the flags are 1 and 1, followed by 10
			// and 20.
			char c = i < s.length() ? s.charAt(i) : ' ';
			if (c == '0' || c == '1') {
				i++;
				return c - '0';
			}
			return Double.NaN;
		}

		void run() {
			// ctrlX/ctrlY hold the last control point, which S and T reflect; startX/startY hold
			// the subpath start that Z returns to.
			double x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
			char cmd = 0, last = 0;
			h.startPath();
			while (true) {
				skip();
				if (i >= s.length()) {
					return;
				}
				int at = i;
				char c = s.charAt(i);
				// e and E are not commands because they can only be exponents. Any other
				// non-letter repeats the previous command. A number at the start, or right after
				// Z, has no command to repeat and fails.
				if (Character.isLetter(c) && c != 'e' && c != 'E') {
					cmd = c;
					i++;
				} else if (cmd == 0 || cmd == 'z' || cmd == 'Z') {
					h.fail(at);
					return;
				}
				char upper = Character.toUpperCase(cmd);
				boolean rel = cmd != upper;
				// The offset is taken afresh on each pass, so repeated relative pairs chain: "m10
				// 10 5 5" moves to (10,10) and then draws a line to (15,15).
				double ox = rel ? x : 0, oy = rel ? y : 0;
				// Each command takes a fixed argument count; Z takes none, and so does an unknown
				// letter, which then reaches the default branch and fails.
				double[] a = new double[upper == 'A' ? 7 : "MLT".indexOf(upper) >= 0 ? 2 : "HV".indexOf(upper) >= 0 ? 1
						: "SQ".indexOf(upper) >= 0 ? 4 : upper == 'C' ? 6 : 0];
				for (int k = 0; k < a.length; k++) {
					// Arc arguments 3 and 4 are the large-arc and sweep flags; all the others are
					// numbers.
					a[k] = upper == 'A' && (k == 3 || k == 4) ? flag() : number();
					if (Double.isNaN(a[k])) {
						h.fail(at);
						return;
					}
				}
				switch (upper) {
				case 'Z':
					h.closePath();
					x = startX;
					y = startY;
					break;
				case 'M':
					x = startX = ox + a[0];
					y = startY = oy + a[1];
					h.moveTo(x, y);
					// further pairs are line segments
					cmd = rel ? 'l' : 'L';
					break;
				case 'L':
					h.lineTo(x = ox + a[0], y = oy + a[1]);
					break;
				case 'H':
					h.lineTo(x = ox + a[0], y);
					break;
				case 'V':
					h.lineTo(x, y = oy + a[0]);
					break;
				case 'C':
					h.bezierCurveTo(ox + a[0], oy + a[1], ctrlX = ox + a[2], ctrlY = oy + a[3], x = ox + a[4], y = oy + a[5]);
					break;
				case 'S': {
					// Reflection example: a C with its second control point at (4,6) ending at
					// (5,5) makes an S start with control (6,4). After any other command the first
					// control point is the current point.
					boolean smooth = last == 'C' || last == 'S';
					double c1x = smooth ? 2 * x - ctrlX : x, c1y = smooth ? 2 * y - ctrlY : y;
					h.bezierCurveTo(c1x, c1y, ctrlX = ox + a[0], ctrlY = oy + a[1], x = ox + a[2], y = oy + a[3]);
					break;
				}
				case 'Q':
					h.quadraticCurveTo(ctrlX = ox + a[0], ctrlY = oy + a[1], x = ox + a[2], y = oy + a[3]);
					break;
				case 'T': {
					boolean smooth = last == 'Q' || last == 'T';
					ctrlX = smooth ? 2 * x - ctrlX : x;
					ctrlY = smooth ? 2 * y - ctrlY : y;
					h.quadraticCurveTo(ctrlX, ctrlY, x = ox + a[0], y = oy + a[1]);
					break;
				}
				case 'A': {
					double x0 = x, y0 = y;
					// The start point is passed explicitly, and flags of 1 become true.
					h.arcTo(x0, y0, a[0], a[1], a[2], a[3] != 0, a[4] != 0, x = ox + a[5], y = oy + a[6]);
					break;
				}
				default:
					h.fail(at);
					return;
				}
				// last holds the upper-case command, so the smooth tests in S and T work for both
				// absolute and relative forms.
				last = upper;
			}
		}
	}
}
