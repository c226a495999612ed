/* Stand-in for an outside code-generator annotation package that cannot be had: a marker read by no code here. */
package com.ibm.rave.codegenerator.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ ElementType.CONSTRUCTOR, ElementType.METHOD })
public @interface SwiftGeneratedVariadic {
	String value();
}
