/*
 * Fills numbered {n} placeholders in a pattern with the given strings, then turns the quoted
 * escapes '{' and '}' into literal braces, in that order.
 */
package com.ibm.rave.core.util;

import com.ibm.rave.core.internal.nativeImpl.RegExp;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

public class StringFormatter {
	public static final String OPEN_BRACE_ESCAPE = "'\\{'";
	public static final String CLOSED_BRACE_ESCAPE = "'\\}'";
	
	public static final StringFormatter INSTANCE = new StringFormatter();
	
	private StringFormatter(){}
	
	public String format(String pattern, String ... args){
		// A null args array returns the pattern as is, with escapes left quoted.
		if(args == null){
			return pattern;
		}else{
			RegExp regex = new RegExp("\\{(\\d+)\\}", "g");
			RegExp.RegExpResult matched = null;
			int number;
			String match;
			String formatted = pattern; 
			// Matches are found in the original pattern but replaced in formatted, and
			// String.replace swaps every copy, so "{0}-{0}" with "a" becomes "a-a".
			while((matched = regex.exec(pattern)) != null){
				number = ObjectConverter.toInt(matched.get(1));
				// An index with no argument, such as {2} with two args, stays in the text.
				if(number >= args.length){
					continue;
				}else{
					match = matched.get(0);
					formatted = formatted.replace(match, args[number]);
				}
			}
			
			regex = new RegExp(OPEN_BRACE_ESCAPE,"");
			matched = null;
			// Replacing every copy at once means the next search finds none and the loop ends.
			while((matched = regex.exec(formatted)) != null){
				match = matched.get(0);
				formatted = formatted.replace(match, "{");
			}
			regex = new RegExp(CLOSED_BRACE_ESCAPE,"");
			matched = null;
			while((matched = regex.exec(formatted)) != null){
				match = matched.get(0);
				formatted = formatted.replace(match, "}");
			}
			return formatted;
		}
		
		
	}
}
