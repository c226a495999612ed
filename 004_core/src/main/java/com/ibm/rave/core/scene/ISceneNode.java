/*
 * Declares an empty marker interface, which SceneNode implements.
 */
package com.ibm.rave.core.scene;

public interface ISceneNode {

}
