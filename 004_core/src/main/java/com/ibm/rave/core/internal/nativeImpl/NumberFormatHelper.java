package com.ibm.rave.core.internal.nativeImpl;

import com.ibm.rave.core.format.Round;
import com.ibm.rave.core.internal.format.Precision;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormatHelper {
	
	
	public static String toExponential(double d, Integer precision){
		DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);
		// Nonzero values strictly between -1 and 1 have negative exponents, which already carry a minus
		// sign; others get "e+", so 1500 gives "1.5e+3".
		if ((d>0 && d<1) || (d<0 && d>-1)){
			//remove "+" from positive exponent
			//to keep JS behavior
			SYMBOLS.setExponentSeparator("e");
		} else {
			//restore "+" to positive exponents
			//this is default behavior for DecimalFormat
			//but there's no similar constructor for DecimalFormatSymbols
			//to keep JS behavior
			SYMBOLS.setExponentSeparator("e+");
		}
		// Without a precision, at most three fraction digits are kept.
		DecimalFormat format = new DecimalFormat("0.###E0",SYMBOLS);
		if (precision != null){
			format.setMaximumFractionDigits(precision);
			format.setMinimumFractionDigits(precision);
		}
		return format.format(d);
	}
	
	public static String toExponential(double d){
		return toExponential(d, null);
	}
	
	public static String toFixed(double d, int precision){
		// BigDecimal takes the exact binary value, so 1.005, stored just below it, rounds to
		// "1.00" at scale 2.
		BigDecimal bd = new BigDecimal(d);
		BigDecimal bd_scaled = bd.setScale(precision, BigDecimal.ROUND_HALF_UP);
		return bd_scaled.toString();
	}

	public static double toScale(double value, Integer precision, int scale) {
	    BigDecimal bd = new BigDecimal(Round.round(value, Precision.precision(value,precision)));
		return bd.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	public static double fromExponential(double value) {
		DecimalFormat formatter = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
	    return ObjectConverter.toDouble(formatter.format(value));
	}
	
	public static String toPrecision(double number, Integer precision){
		if (precision != null){
			// Precision 0 or less falls back to 16 significant digits; the replaces drop a leading
			// exponent zero, so "e+05" becomes "e+5".
			return String.format(Locale.US, "%." + (precision>0?precision:16) + "g",number).replace("e+0","e+").replace("e-0", "e-");
		} else {
            // NaN fails this test and infinities are excluded, so both go to Double.toString.
            if (number == Math.floor(number) && ! Double.isInfinite(number)){
                //If we're a whole round number and don't have a precision value
                //toFixed behaves like toPrecision
                return String.format(Locale.US, "%.0f",number).replace("e+0","e+").replace("e-0", "e-");
            } else {
                return Double.toString(number);
            }
		}
	}
    
    
}
