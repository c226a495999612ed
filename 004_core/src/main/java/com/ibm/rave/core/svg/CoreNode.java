/*
 * Pairs a source and target point; the diagonal generator's default accessors read both.
 */
package com.ibm.rave.core.svg;

import com.ibm.rave.codegenerator.annotations.JsonObject;

@JsonObject
public class CoreNode {

    public JSONPoint source;

    public JSONPoint target;

}
