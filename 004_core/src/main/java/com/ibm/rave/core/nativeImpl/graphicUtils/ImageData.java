/*
 * Holds raster bytes from getImageData with the requested region size.
 */
package com.ibm.rave.core.nativeImpl.graphicUtils;

public class ImageData {
        public byte[] data;
        public double width;
        public double height;
}
