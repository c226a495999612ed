/*
 * Holds measured text width and bounding-box ascent and descent, each starting at zero.
 */
package com.ibm.rave.core.graphicUtils;

public class TextMetrics {
    public double width = 0;
    public Double actualBoundingBoxAscent = 0.0;
    public Double actualBoundingBoxDescent = 0.0;
}
