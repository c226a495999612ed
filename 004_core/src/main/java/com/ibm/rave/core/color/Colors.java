package com.ibm.rave.core.color;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates colors, parses CSS color strings and converts between the RGB, HSL, HCL and Lab models.
 * Lab and HCL go through CIE XYZ with the D65 white point.
 */
public final class Colors {

	/** Lightness step of one brighter or darker in Lab and HCL. */
	static final double LAB_K = 18;
	private static final double LAB_X = 0.950470, LAB_Y = 1, LAB_Z = 1.088830;

	private static final Pattern FUNCTION = Pattern.compile("([a-z]+)\\((.*)\\)");

	/** The CSS color names. */
	private static final Map<String, Integer> NAMES = new HashMap<String, Integer>();
	static {
		String names = "aliceblue f0f8ff antiquewhite faebd7 aqua 00ffff aquamarine 7fffd4 azure f0ffff beige f5f5dc "
				+ "bisque ffe4c4 black 000000 blanchedalmond ffebcd blue 0000ff blueviolet 8a2be2 brown a52a2a "
				+ "burlywood deb887 cadetblue 5f9ea0 chartreuse 7fff00 chocolate d2691e coral ff7f50 cornflowerblue 6495ed "
				+ "cornsilk fff8dc crimson dc143c cyan 00ffff darkblue 00008b darkcyan 008b8b darkgoldenrod b8860b "
				+ "darkgray a9a9a9 darkgreen 006400 darkgrey a9a9a9 darkkhaki bdb76b darkmagenta 8b008b "
				+ "darkolivegreen 556b2f darkorange ff8c00 darkorchid 9932cc darkred 8b0000 darksalmon e9967a "
				+ "darkseagreen 8fbc8f darkslateblue 483d8b darkslategray 2f4f4f darkslategrey 2f4f4f "
				+ "darkturquoise 00ced1 darkviolet 9400d3 deeppink ff1493 deepskyblue 00bfff dimgray 696969 "
				+ "dimgrey 696969 dodgerblue 1e90ff firebrick b22222 floralwhite fffaf0 forestgreen 228b22 "
				+ "fuchsia ff00ff gainsboro dcdcdc ghostwhite f8f8ff gold ffd700 goldenrod daa520 gray 808080 "
				+ "green 008000 greenyellow adff2f grey 808080 honeydew f0fff0 hotpink ff69b4 indianred cd5c5c "
				+ "indigo 4b0082 ivory fffff0 khaki f0e68c lavender e6e6fa lavenderblush fff0f5 lawngreen 7cfc00 "
				+ "lemonchiffon fffacd lightblue add8e6 lightcoral f08080 lightcyan e0ffff lightgoldenrodyellow fafad2 "
				+ "lightgray d3d3d3 lightgreen 90ee90 lightgrey d3d3d3 lightpink ffb6c1 lightsalmon ffa07a "
				+ "lightseagreen 20b2aa lightskyblue 87cefa lightslategray 778899 lightslategrey 778899 "
				+ "lightsteelblue b0c4de lightyellow ffffe0 lime 00ff00 limegreen 32cd32 linen faf0e6 magenta ff00ff "
				+ "maroon 800000 mediumaquamarine 66cdaa mediumblue 0000cd mediumorchid ba55d3 mediumpurple 9370db "
				+ "mediumseagreen 3cb371 mediumslateblue 7b68ee mediumspringgreen 00fa9a mediumturquoise 48d1cc "
				+ "mediumvioletred c71585 midnightblue 191970 mintcream f5fffa mistyrose ffe4e1 moccasin ffe4b5 "
				+ "navajowhite ffdead navy 000080 oldlace fdf5e6 olive 808000 olivedrab 6b8e23 orange ffa500 "
				+ "orangered ff4500 orchid da70d6 palegoldenrod eee8aa palegreen 98fb98 paleturquoise afeeee "
				+ "palevioletred db7093 papayawhip ffefd5 peachpuff ffdab9 peru cd853f pink ffc0cb plum dda0dd "
				+ "powderblue b0e0e6 purple 800080 rebeccapurple 663399 red ff0000 rosybrown bc8f8f royalblue 4169e1 "
				+ "saddlebrown 8b4513 salmon fa8072 sandybrown f4a460 seagreen 2e8b57 seashell fff5ee sienna a0522d "
				+ "silver c0c0c0 skyblue 87ceeb slateblue 6a5acd slategray 708090 slategrey 708090 snow fffafa "
				+ "springgreen 00ff7f steelblue 4682b4 tan d2b48c teal 008080 thistle d8bfd8 tomato ff6347 "
				+ "turquoise 40e0d0 violet ee82ee wheat f5deb3 white ffffff whitesmoke f5f5f5 yellow ffff00 "
				+ "yellowgreen 9acd32";
		String[] parts = names.split(" ");
		for (int i = 0; i < parts.length; i += 2) {
			NAMES.put(parts[i], Integer.parseInt(parts[i + 1], 16));
		}
	}

	private Colors() {
	}

	public static RGB newRGB(int r, int g, int b) {
		return new RGB(r, g, b, 1);
	}

	public static RGB newRGBA(int r, int g, int b, double alpha) {
		return new RGB(r, g, b, alpha);
	}

	/**
	 * @param color a Color, or a CSS color string (#rgb, #rrggbb, rgb(), rgba(), hsl(), hsla() or a
	 *            name); anything else gives black
	 */
	public static RGB newRGB(Object color) {
		return toColor(color).rgb();
	}

	public static HSL newHSL(double h, double s, double l) {
		return new HSL(h, s, l, 1);
	}

	/**
	 * @param color a Color or a CSS color string, as for {@link #newRGB(Object)}
	 */
	public static HSL newHSL(Object color) {
		Color c = toColor(color);
		return c instanceof HSL ? (HSL) c : c.rgb().hsl();
	}

	public static HCL newHCL(double h, double c, double l) {
		return new HCL(h, c, l);
	}

	/**
	 * @param color a Color or a CSS color string, as for {@link #newRGB(Object)}
	 */
	public static HCL newHCL(Object color) {
		Color c = toColor(color);
		return c instanceof HCL ? (HCL) c : newLAB(c).hcl();
	}

	public static LAB newLAB(double l, double a, double b) {
		return new LAB(l, a, b);
	}

	/**
	 * @param color a Color or a CSS color string, as for {@link #newRGB(Object)}
	 */
	public static LAB newLAB(Object color) {
		Color c = toColor(color);
		if (c instanceof LAB) {
			return (LAB) c;
		}
		if (c instanceof HCL) {
			return ((HCL) c).lab();
		}
		RGB rgb = c.rgb();
		double r = rgbXyz(rgb.getR()), g = rgbXyz(rgb.getG()), b = rgbXyz(rgb.getB());
		double x = xyzLab((0.4124564 * r + 0.3575761 * g + 0.1804375 * b) / LAB_X);
		double y = xyzLab((0.2126729 * r + 0.7151522 * g + 0.0721750 * b) / LAB_Y);
		double z = xyzLab((0.0193339 * r + 0.1191920 * g + 0.9503041 * b) / LAB_Z);
		return new LAB(116 * y - 16, 500 * (x - y), 200 * (y - z));
	}

	/**
	 * @return whether the text is a CSS color name, in any case
	 */
	public static boolean isRGBColorName(String name) {
		return name != null && NAMES.containsKey(name.toLowerCase(Locale.ROOT));
	}

	/**
	 * HSL to RGB. A NaN hue or saturation counts as 0; saturation and lightness are clamped to 0..1.
	 */
	public static RGB hsl_rgb(double h, double s, double l, double alpha) {
		h = Double.isNaN(h) ? 0 : (h %= 360) < 0 ? h + 360 : h;
		s = Double.isNaN(s) ? 0 : Math.max(0, Math.min(1, s));
		l = Math.max(0, Math.min(1, l));
		double m2 = l <= .5 ? l * (1 + s) : l + s - l * s, m1 = 2 * l - m2;
		return new RGB(hue(h + 120, m1, m2), hue(h, m1, m2), hue(h - 120, m1, m2), alpha);
	}

	private static long hue(double h, double m1, double m2) {
		if (h > 360) {
			h -= 360;
		} else if (h < 0) {
			h += 360;
		}
		double v = h < 60 ? m1 + (m2 - m1) * h / 60 : h < 180 ? m2 : h < 240 ? m1 + (m2 - m1) * (240 - h) / 60 : m1;
		return Math.round(v * 255);
	}

	/**
	 * HCL to Lab. A NaN hue or chroma counts as 0.
	 */
	public static LAB hcl_lab(double h, double c, double l) {
		h = Double.isNaN(h) ? 0 : Math.toRadians(h);
		c = Double.isNaN(c) ? 0 : c;
		return new LAB(l, Math.cos(h) * c, Math.sin(h) * c);
	}

	/**
	 * Lab to RGB; out-of-gamut channels are clamped.
	 */
	public static RGB lab_rgb(double l, double a, double b) {
		double y = (l + 16) / 116, x = y + a / 500, z = y - b / 200;
		x = labXyz(x) * LAB_X;
		y = labXyz(y) * LAB_Y;
		z = labXyz(z) * LAB_Z;
		return new RGB(xyzRgb(3.2404542 * x - 1.5371385 * y - 0.4985314 * z),
				xyzRgb(-0.9692660 * x + 1.8760108 * y + 0.0415560 * z),
				xyzRgb(0.0556434 * x - 0.2040259 * y + 1.0572252 * z), 1);
	}

	private static double labXyz(double x) {
		return x > 0.206893034 ? x * x * x : (x - 4 / 29.0) / 7.787037;
	}

	private static double xyzLab(double x) {
		return x > 0.008856 ? Math.pow(x, 1 / 3.0) : 7.787037 * x + 4 / 29.0;
	}

	private static long xyzRgb(double r) {
		return Math.round(255 * (r <= 0.00304 ? 12.92 * r : 1.055 * Math.pow(r, 1 / 2.4) - 0.055));
	}

	private static double rgbXyz(int c) {
		double r = c / 255.0;
		return r <= 0.04045 ? r / 12.92 : Math.pow((r + 0.055) / 1.055, 2.4);
	}

	/**
	 * A Color as is; a string parsed to an HSL (hsl and hsla) or an RGB; black for anything else.
	 */
	private static Color toColor(Object color) {
		if (color instanceof Color) {
			return (Color) color;
		}
		String s = String.valueOf(color).trim().toLowerCase(Locale.ROOT);
		Matcher m = FUNCTION.matcher(s);
		if (m.matches()) {
			String[] p = m.group(2).split(",");
			double alpha = p.length > 3 ? number(p[3], 1) : 1;
			if (m.group(1).startsWith("hsl")) {
				return new HSL(number(p[0], 1), number(p, 1, 100), number(p, 2, 100), alpha);
			}
			if (m.group(1).startsWith("rgb")) {
				return new RGB(channel(p, 0), channel(p, 1), channel(p, 2), alpha);
			}
		}
		Integer named = NAMES.get(s);
		if (named != null) {
			return new RGB(named >> 16, (named >> 8) & 0xff, named & 0xff, 1);
		}
		if (s.matches("#([0-9a-f]{3}){1,2}")) {
			if (s.length() == 4) {
				s = "#" + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2) + s.charAt(3) + s.charAt(3);
			}
			int v = Integer.parseInt(s.substring(1), 16);
			return new RGB(v >> 16, (v >> 8) & 0xff, v & 0xff, 1);
		}
		return new RGB(0, 0, 0, 1);
	}

	private static double number(String[] p, int i, double divisor) {
		return i < p.length ? number(p[i].replace("%", ""), divisor) : Double.NaN;
	}

	/**
	 * An rgb() component: a number, or a percentage of 255.
	 */
	private static double channel(String[] p, int i) {
		return i < p.length && p[i].trim().endsWith("%") ? Math.round(number(p, i, 1) * 2.55) : number(p, i, 1);
	}

	private static double number(String text, double divisor) {
		try {
			return Double.parseDouble(text.trim()) / divisor;
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}
