package com.ibm.rave.core.internal.math;

/**
 * s holds the rounded total and t the rounding error carried into the next add, so small terms are
 * not lost.
 */
public class Adder {
	
	private double s, t;

	public Adder() {
		t = 0;
		s = 0;
	}

	public void add(double y) {
		double sTemp;
		double tTemp;

		// Step 1: compute the sum y+t, rounded to the nearest
		// floating point number.
		sTemp = y + t;
		
		// Step 2: compute the roundoff of the sum from step 1.
		double eV = sTemp - y;
		double ulp = sTemp - eV;
		tTemp = y - ulp + (t - eV);
		
		// Step 3: add the sum from step 1 to s and update s & t
		// with the new sum and its roundoff.
		double sum = (s + sTemp);
		eV = sum - sTemp;
		ulp = sum - eV;
		t = sTemp - ulp + (s - eV);
		s = sum;
		
		if (s != 0) {
			// when s != 0, then you're summing up the error at this point...
			t = t + tTemp;
		} else {
			// When the total cancels to exactly zero, the leftover error becomes the total.
			s = tTemp;
		}
	}

	public void reset() {
		t = 0;
		s = 0;
	}
	
	public double valueOf() {
		return s;
	}
}
