/*
 * Root scene item for a Swing panel, in the "awt" namespace with no parent, whose bounding box is
 * read from the panel's current bounds on every call.
 */
package com.ibm.rave.awt.internal;

import com.ibm.rave.core.geom.RaveRect;
import com.ibm.rave.render.internal.nodes.RootSceneItem;

import javax.swing.JPanel;

public class AWTRavePanelSceneNode extends RootSceneItem {
	private final JPanel panel;
	
	
	public AWTRavePanelSceneNode(JPanel panel) {
		super("awt", null);
		this.panel = panel;
	}

	public RaveRect calculateBBox() {
		return AWTShapeHelper.convertRect(panel.getBounds());
	}
	
	public JPanel getPanel() {
		return panel;
	}
}
