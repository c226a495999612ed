/*
 * Declares the drawing surface that scene items paint onto: primitive draw calls, paint state
 * (fill, stroke, transform, clip) and the frame cycle. In AbstractRenderer, repaint calls start,
 * then render on the root, then finish.
 */
package com.ibm.rave.render;

import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.render.internal.nodes.CircleSceneItem;
import com.ibm.rave.render.internal.nodes.ClipPathSceneItem;
import com.ibm.rave.render.internal.nodes.EllipseSceneItem;
import com.ibm.rave.render.internal.nodes.ImageSceneItem;
import com.ibm.rave.render.internal.nodes.LineSceneItem;
import com.ibm.rave.render.internal.nodes.RectSceneItem;
import com.ibm.rave.render.internal.nodes.TextPathSceneItem;
import com.ibm.rave.render.internal.nodes.TextSceneItem;
import com.ibm.rave.render.internal.style.AbstractStyle;
import com.ibm.rave.render.internal.style.StrokeStyle;

public interface Renderer {

	void addClip(ClipPathSceneItem clipNode);

	void drawEllipse(EllipseSceneItem ep);

	void drawRect(RectSceneItem rs);

	void drawLine(LineSceneItem ls);

	void drawText(TextSceneItem as);

	void drawTextPath(TextPathSceneItem tp, Selector dy);

	void drawCircle(CircleSceneItem cs);

	void drawImage(ImageSceneItem image);

	void fill(AbstractStyle fill);

	void stroke(StrokeStyle stroke);

	void transform(double a, double b, double c, double d, double e, double f);

	/**
	 * Each call must be paired with restoreGraphicsState; AbstractRenderer opens one per drawable
	 * node and one around the dirty clip, so transforms and clips set in between are undone on
	 * restore.
	 */
	void saveGraphicsState();

	void restoreGraphicsState();

	void addRectClip(RaveRect rect);

	void clearRect(RaveRect rect);

	void repaint();

	void render(SceneNode node);

	void handleDrawEvent(int id, SceneNode node);
	
	void registerEvent(String type, SceneNode node);

	void unregisterEvent(String type, SceneNode node);
	
	/**
	 * AbstractRenderer passes true when dirty regions are off or the whole surface must redraw,
	 * such as after the root's width or height changes.
	 */
	void start(boolean globallyDirty);

	void finish();
	
	void shapeRendering(String shapeRendering);

	void push();
	
	void pop(double opacity);

}
