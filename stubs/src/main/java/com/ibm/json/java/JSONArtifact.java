/* Stand-in for an outside JSON package that cannot be had: the common type of a parsed JSON object or array. */
package com.ibm.json.java;

import java.io.IOException;

public interface JSONArtifact {
	String serialize() throws IOException;
}
