/*
 * Interpolates between two transform strings by parsing each into translate, rotate, skew and
 * scale parts and blending those parts separately. Text pieces go into s, with null slots for the
 * numbers that change. q records each slot's index together with a number interpolator. Parts that
 * are equal at both ends are written once as fixed text, and left out when they are the identity.
 */
package com.ibm.rave.core.interpolate;

import com.ibm.rave.core.transform.Transform;
import com.ibm.rave.core.transform.TransformParser;

import java.util.ArrayList;
import java.util.List;

public class TransformInterpolation implements
		InterpolatorFactory<String> {

	public static final TransformInterpolation INSTANCE = new TransformInterpolation();
	
	private class InterpolatedValue {
		int i;
		Interpolator<Number> x;

		InterpolatedValue(int i, Interpolator<Number> x) {
			this.i = i;
			this.x = x;
		}
	}

	private TransformInterpolation() {

	}

	@Override
	public Interpolator<String> create(String a, String b) {

		List<String> s = new ArrayList<String>();
		List<InterpolatedValue> q = new ArrayList<InterpolatedValue>();

		final Transform aTransform = TransformParser.create(a);
		final Transform bTransform = TransformParser.create(b);
		
		double[] ta = aTransform.translate, tb = bTransform.translate;
		double	 ra = aTransform.rotate , 	rb = bTransform.rotate;
		double   wa = aTransform.skew , 	wb = bTransform.skew;
		double[] ka = aTransform.scale, 	kb = bTransform.scale;
		
		// Translate
		if (ta[0] == tb[0] && ta[1] == tb[1]) {
			if (tb[0] == 0 && tb[1] == 0) {
				s.add("");
			} else {
				s.add("translate(" + tb[0] + "," + tb[1] + ")");
			}
		} else {
			// The translate parts are added first to an empty list, so its two numbers sit at
			// slots 1 and 3.
			s.add("translate(");
			s.add(null);
			s.add(",");
			s.add(null);
			s.add(")");
			Interpolator<Number> x0 = NumberInterpolation.INSTANCE.create(ta[0],
					tb[0]);
			InterpolatedValue iv0 = new InterpolatedValue(1,x0);
			q.add(iv0);
			Interpolator<Number> x1 = NumberInterpolation.INSTANCE.create(ta[1],
					tb[1]);
			InterpolatedValue iv1 = new InterpolatedValue(3,x1);
			q.add(iv1);
		}
		// Rotate
		if (ra != rb) {
			// Rotation takes the shorter way: 10 to 350 gives rb-ra of 340, so ra becomes 370 and
			// the angle runs from 370 down to 350.
			if (ra - rb > 180)
				rb += 360;
			else if (rb - ra > 180)
				ra += 360; // properly handle rotation interpolation
			// across 180 degrees
			s.add("rotate(");
			s.add(null);
			s.add(")");
			// size()-2 is the null slot just added, before the closing parenthesis.
			int i = s.size()-2;
			Interpolator<Number> x = NumberInterpolation.INSTANCE.create(ra,rb);
			InterpolatedValue iv = new InterpolatedValue(i,x);
			q.add(iv);
		} else if (rb != 0) {
			s.add("rotate(" + rb + ")");
		}
		// Skew
		if (wa != wb) {
			s.add("skewX(");
			s.add(null);
			s.add(")");
			int i = s.size()-2;
			Interpolator<Number> x = NumberInterpolation.INSTANCE.create(wa,wb);
			InterpolatedValue iv = new InterpolatedValue(i,x);
			q.add(iv);
		} else if (wb != 0) {
			s.add("skewX(" + wb + ")");
		}
		// Scale
		if (ka[0] == kb[0] && ka[1] == kb[1]) {
			if (kb[0] != 1 || kb[1] != 1) {
				s.add("scale(" + kb[0] + "," + kb[1] + ")");
			}
		} else {
			s.add("scale(");
			s.add(null);
			s.add(",");
			s.add(null);
			s.add(")");
			// Scale is added last, so n-4 and n-2 are its two null slots.
			int n = s.size();
			Interpolator<Number> x0 = NumberInterpolation.INSTANCE.create(ka[0], kb[0]);
			InterpolatedValue iv0 = new InterpolatedValue(n-4,x0);
			q.add(iv0);
			Interpolator<Number> x1 = NumberInterpolation.INSTANCE.create(ka[1], kb[1]);
			InterpolatedValue iv1 = new InterpolatedValue(n-2,x1);
			q.add(iv1);
		}

		final int n = q.size();
		final int nFinal = n;
		final List<String> sFinal = s;
		final List<InterpolatedValue> qFinal = q;

		return new Interpolator<String>() {
			@Override
			public String interpolate(double t) {
				// At t 1, b's parsed transform is returned through its own toString instead of a
				// rebuilt string.
				if(t==1) return bTransform.toString();
				for ( int i = 0; i < nFinal; i++ ) {
					InterpolatedValue o = qFinal.get( i );
					// Every null slot has an entry in q, so all of them are filled before the
					// parts are concatenated; s is reused across calls.
					sFinal.set(o.i, o.x.interpolate(t).toString());
				}
				String transformString = "";
				for(String tS : sFinal)
					transformString += tS;
				return transformString;
			}
		};
	}

}
