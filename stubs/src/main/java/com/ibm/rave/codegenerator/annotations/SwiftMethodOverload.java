/* Stand-in for an outside code-generator annotation package that cannot be had: a marker read by no code here. */
package com.ibm.rave.codegenerator.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR })
public @interface SwiftMethodOverload {
	int[] skipParameters() default {};

	String[] overloads() default {};

	String[] skipOverloads() default {};

	boolean skip() default false;
}
