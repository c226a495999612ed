/*
 * Plain x/y coordinate pair that the diagonal generators read and project.
 */
package com.ibm.rave.core.svg;

import com.ibm.rave.codegenerator.annotations.JsonObject;

@JsonObject
public class JSONPoint {

    public double x;

    public double y;
}
