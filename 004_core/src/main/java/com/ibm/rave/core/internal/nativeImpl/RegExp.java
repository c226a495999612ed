package com.ibm.rave.core.internal.nativeImpl;

import com.ibm.rave.core.collections.ArrayEx;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegExp {
	private static String WHITESPACE = " \t\n";
	private static String WORD = "[0-9a-zA-Z_]"; 
	private final Pattern pattern;
    public int lastIndex;
    public final String source;
    
	public final static String CASE_INSENSITIVE = "i";
    public final static String MULTILINE = "m";
    public final static String GLOBAL = "g";
    
    private boolean isGlobal = false;
    
    public RegExp(String regExp, String flags)
	{
		this.source = fixup(regExp);
		int fl = 0;
		// Only i, m and g are recognised; g is kept here rather than passed to Pattern, and other
		// letters are ignored.
		if (flags != null && flags.length() > 0) {
			if (flags.contains(CASE_INSENSITIVE)) {
				fl = fl | Pattern.CASE_INSENSITIVE;
			}
			if (flags.contains(MULTILINE))
		    {
		        fl = fl | Pattern.MULTILINE;
		    }
			if (flags.contains(GLOBAL))
		    {
		        isGlobal = true;
		    }
		}
		pattern = Pattern.compile(source, fl);
	}
    
    /**
     * Only \s and \w are rewritten, by plain text substitution; \s covers just space, tab and
     * newline.
     */
    private static String fixup(String pattern){
    	// handle a restricted set of shorthand classes
    	// via exact substitution
    	return pattern.replaceAll("\\\\s", "["+WHITESPACE+"]")
    			.replaceAll("\\\\w", WORD);
    }

    public RegExpResult exec(final String string) {
        RegExpResult result = null;
        // Once lastIndex reaches the end of a non-empty string, or passes the end of any string,
        // the search restarts at 0 and reports no match.
        if (lastIndex > string.length() || (string.length() > 0 && lastIndex >= string.length())){
            lastIndex = 0;
            return null;
        }
        Matcher m = pattern.matcher(string);
        m.region(lastIndex, string.length());
        if (m.find(lastIndex)) {
            int nGroups = m.groupCount();
            result = new RegExpResult(string);
            // Element 0 is the whole match, then one entry per group, null where a group took no
            // part.
            for (int i = 0; i <= nGroups; i++) {
                result.add(m.group(i));
            }
            result.index = m.start(); 
            lastIndex = m.end();
        } else {
            lastIndex = 0;
        }
		// A non-global expression always searches from the start of the string.
		if (!isGlobal) {
			// Only use lastIndex if it is a global regular expression.
			// It's reset at the end of processing if there are no more matches.
			lastIndex = 0;
		}
        return result;
    }

    public boolean test(String string) 
    {
        RegExpResult result = this.exec(string);
        return result == null ? false : result.size() > 0;
    }

    public static final class RegExpResult extends ArrayEx<String> {
		public int index;
		public final String input;

		public RegExpResult(String input) {
			this.input = input;
		}
	}

}
