/*
 * Exposes CSS size parsing through one shared instance from getInstance, whose parseCSSSize hands
 * the raw value to CSSUtil.parseSize unchanged.
 */
package com.ibm.rave.core.util;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.css.CSSSize;
import com.ibm.rave.core.internal.css.CSSUtil;

public class RaveUtil {
	
	private static final RaveUtil INSTANCE = new RaveUtil();
	
	public static final RaveUtil getInstance(){
		return INSTANCE;
	}
	
	private RaveUtil(){	
	}
	
	@SwiftMethodOverload(skipOverloads = {"Bool"})
	public final CSSSize parseCSSSize(Object raw_value){
		return CSSUtil.parseSize(raw_value);
	}
	
}
