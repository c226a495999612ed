/*
 * Receives the finished result; ImageMapImpl calls ready once per request, errors included.
 */
package com.ibm.rave.library.ext.imagemap;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

@FunctionClass("ready")
public interface ImageMapCallback {
	void ready(ImageMapResult result);
}
