package com.ibm.rave.accessibility;

import com.ibm.rave.awt.RavePanel;
import com.ibm.rave.core.scene.SceneNode;
import org.junit.Test;

public class ScratchTest {
	@Test
	public void t() {
		RavePanel panel = new RavePanel("chart", 100, 50);
		SceneNode g = panel.getRoot().append("g").node();
		SceneNode r = panel.getRoot().select("g").append("rect").node();
		System.out.println("NS root=" + panel.getRootNode().getNamespaceURI() + " g=" + g.getNamespaceURI() + " r=" + r.getNamespaceURI() + " owner=" + g.getOwner() + " " + panel.getRootNode());
		panel.dispose();
	}
}
