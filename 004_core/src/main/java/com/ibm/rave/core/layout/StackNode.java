/*
 * Holds a point's x and y, plus the baseline y0 that stacking writes.
 */
package com.ibm.rave.core.layout;

import com.ibm.rave.codegenerator.annotations.JsonObject;

@JsonObject
public class StackNode {
    public double y0;
    public Object y;
    public Object x;
 }
