package com.ibm.rave.awt;

import com.ibm.rave.awt.internal.RavePanelDelegate;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Simple AWT panel that can be used to draw Rave scene graph in AWT and Swing. The rendering to screen is simple bitmap.
 */
public class RavePanel extends JPanel {
	private final RavePanelDelegate delegatePanel;

	/**
	 * Creates a panel with the given root id and preferred size.
	 * @param id
	 * @param width
	 * @param height
	 */
	public RavePanel(String id, int width, int height) {
		super();
		delegatePanel = new RavePanelDelegate(this, id, width, height);
		this.setPreferredSize(new Dimension(width, height));
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The superclass call paints the background first. The delegate then draws its last render
		// image over it at the origin, or nothing if no image has been set.
		super.paintComponent(g);
		
		delegatePanel.paint(g);
	}
	
	/**
	 * Removes the delegate from the global renderer configuration. Call this once the panel is no
	 * longer used.
	 */
	public void dispose() {
		delegatePanel.dispose();
	}
	
	public final SceneNode getRootNode() {
		return delegatePanel.getRoot();
	}

	/**
	 * Wraps the root node in a new selection on every call.
	 */
	public final Selector getRoot() {
		return Rave.select(getRootNode());
	}

}
