/*
 * Provides four color interpolator factories. Each one converts both endpoints into a single color
 * space (HSL, HCL, LAB or RGB) through Rave and stores the start components and their differences.
 * It then returns an interpolator that builds the color at t and returns its string form. Only the
 * HSL and RGB variants carry alpha, blending it linearly.
 */
package com.ibm.rave.core.interpolate;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.color.Colors;
import com.ibm.rave.core.color.HCL;
import com.ibm.rave.core.color.HSL;
import com.ibm.rave.core.color.LAB;
import com.ibm.rave.core.color.RGB;

public final class ColorInterpolation {

	public static final InterpolatorFactory<Object> HSLINSTANCE = new HSLInterpolation();
	public static final InterpolatorFactory<Object> HCLINSTANCE = new HCLInterpolation();
	public static final InterpolatorFactory<Object> LABINSTANCE = new LABInterpolation();
	public static final InterpolatorFactory<Object> RGBINSTANCE = new RGBInterpolation();
	
	private static class HSLInterpolation implements InterpolatorFactory<Object> {
		@SwiftMethodOverload(overloads={"String"})
		@Override
		public Interpolator<String> create(Object a, Object b) {
			HSL aColor = Rave.hsl(a);
			HSL bColor = Rave.hsl(b);

			double ah = aColor.getH();
			double as = aColor.getS();
			double al = aColor.getL();
			
			double bh = bColor.getH() - ah;
			double bs = bColor.getS() - as;
			double bl = bColor.getL() - al;

			// A NaN saturation difference means one side has no defined saturation, so the change
			// becomes zero. If a's value is the missing one, the start takes b's value.
			if (Double.isNaN(bs)) { bs = 0; as = Double.isNaN(as) ? bColor.getS() : as; }
			
			// Hue takes the shorter way round the circle: from 350 to 10, bh is -340, which
			// becomes 20, and the hue runs from 350 to 370.
			if (Double.isNaN(bh)) { bh = 0; ah = Double.isNaN(ah) ? bColor.getH() : ah; }
			else if (bh > 180) bh -= 360;
			else if (bh < -180) bh += 360;

			// These are effectively final copies, because the anonymous interpolator can only
			// capture variables that are never reassigned, and ah, as and bh may change above.
			double ahf = ah;
			double bhf = bh;
			double asf = as;
			double bsf = bs;
			double alf = al;
			double blf = bl;

			final double a_alpha = aColor.getA(); 
			final double b_alpha = bColor.getA();
			
			return new Interpolator<String>(){
				@Override
				public String interpolate(double t) {
					double a = a_alpha + (b_alpha - a_alpha) * t;
					return Colors.hsl_rgb(ahf + bhf * t, asf + bsf * t, alf + blf * t, a).toString();
				}
			};
		}
	}
	private static class HCLInterpolation implements InterpolatorFactory<Object> {
		@SwiftMethodOverload(overloads={"String"})
		@Override
		public Interpolator<String> create(Object a, Object b) {
			HCL aColor = Rave.hcl(a);
			HCL bColor = Rave.hcl(b);

			double ah = aColor.getH();
			double ac = aColor.getC();
			double al = aColor.getL();
			
			double bh = bColor.getH() - ah;
			double bc = bColor.getC() - ac;
			double bl = bColor.getL() - al;
			
			// The same missing-chroma and shortest-hue rules as the HSL case apply here, and no
			// alpha is passed on.
			if (Double.isNaN(bc)) { bc = 0; ac = Double.isNaN(ac) ? bColor.getC() : ac; }
			
			if (Double.isNaN(bh)) { bh = 0; ah = Double.isNaN(ah) ? bColor.getH() : ah; }
			else if (bh > 180) bh -= 360;
			else if (bh < -180) bh += 360;

			double ahf = ah;
			double bhf = bh;
			double acf = ac;
			double bcf = bc;
			double alf = al;
			double blf = bl;
		
			return new Interpolator<String>(){
				@Override
				public String interpolate(double t) {
					return Colors.hcl_lab(ahf + bhf * t, acf + bcf * t, alf + blf * t).toString();
				}
			};
		}
	}
	private static class LABInterpolation implements InterpolatorFactory<Object> {
		@SwiftMethodOverload(overloads={"String"})
		@Override
		public Interpolator<String> create(Object a, Object b) {
			LAB aColor = Rave.lab(a);
			LAB bColor = Rave.lab(b);

			double al = aColor.getL();
			double aa = aColor.getA();
			double ab = aColor.getB();

			// LAB is blended in a straight line on all three axes, with no hue wrapping or NaN
			// handling.
			double bl = bColor.getL() - al;
			double ba = bColor.getA() - aa;
			double bb = bColor.getB() - ab;
			
			return new Interpolator<String>(){
				@Override
				public String interpolate(double t) { 
					return Colors.lab_rgb(al + bl * t, aa + ba * t, ab + bb * t).toString();
				}
			};
		}
	}
	private static class RGBInterpolation implements InterpolatorFactory<Object> {
		@SwiftMethodOverload(overloads={"String"})
		@Override
		public Interpolator<String> create(Object a, Object b) {
			RGB aColor = Rave.rgb(a);
			RGB bColor = Rave.rgb(b);

			int ar = aColor.getR();
			int ag = aColor.getG();
			int ab = aColor.getB();

			// Channel differences stay integers and each channel is rounded per call, so red from
			// 0 to 255 at t 0.5 gives 127.5 and then 128.
			int br = bColor.getR() - ar;
			int bg = bColor.getG() - ag;
			int bb = bColor.getB() - ab;
			final double a_alpha = aColor.getA();
			final double b_alpha = bColor.getA();
			
			return new Interpolator<String>(){
				@Override
				public String interpolate(double t) {
					int r = (int)Math.round(ar + br * t);
					int g = (int)Math.round(ag + bg * t);
					int b = (int)Math.round(ab + bb * t);
					
					double a = a_alpha + (b_alpha - a_alpha) * t;
					
					return Colors.newRGBA(r, g, b,a).toString(); 
				}
			};
			
		}
	}
	
		
}
