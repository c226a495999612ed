/*
 * Holds integer codes for kinds of scene node: UNKNOWN is -1, and the concrete kinds run
 * consecutively from RECT at 1000 to TEXTPATH at 1017.
 */
package com.ibm.rave.core.scene;

public class SceneNodeType {
	/**
	 * Negative, so it cannot collide with a concrete kind, and distinct from the 0 that
	 * SceneNode.getDrawType returns by default.
	 */
	public static final int UNKNOWN = -1;
	public static final int RECT = 1000;
	public static final int LINE = 1001;
	public static final int CIRCLE = 1002;
	public static final int TEXT = 1003;
	public static final int GROUP = 1004;
	public static final int TITLE = 1005;
	public static final int PATH = 1006;
	public static final int IMAGE = 1007;
	public static final int TEXT_CONTENT = 1008;
	public static final int POLYLINE = 1009;
	public static final int POLYGON = 1010;
	public static final int LINEARGRADIENT = 1011;
	public static final int RADIALGRADIENT = 1012;
	public static final int ELLIPSE = 1013;
	public static final int CLIP_PATH = 1014;
	public static final int DEFS = 1015;
	public static final int STOP = 1016;
	public static final int TEXTPATH = 1017;

}
