package com.ibm.rave.render.internal.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.geom.RectStruct;
import com.ibm.rave.core.scene.ImageCreatedCallback;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.render.SceneItemFactory;

import java.util.Arrays;

import org.junit.Test;

public class AbstractSceneNodeTest {

	/** Appends a new node of the name to the parent, then sets the attributes (name, value pairs). */
	public static SceneNode add(SceneNode parent, String name, Object... attributes) {
		SceneNode node = new SceneItemFactory().create(null, name, parent);
		parent.appendChild(node);
		for (int i = 0; i < attributes.length; i += 2) {
			node.setAttribute((String) attributes[i], attributes[i + 1]);
		}
		return node;
	}

	/** A root that owns itself, as the panel and the image service make it. */
	public static RootSceneItem root() {
		RootSceneItem root = new RootSceneItem(null, null);
		root.setOwner(root);
		return root;
	}

	@Test
	public void hitTestsPointsAndRectanglesAgainstShapes() {
		RootSceneItem root = root();
		SceneNode rect = add(root, "rect", "x", 10, "y", 10, "width", 20, "height", 20);
		SceneNode circle = add(root, "circle", "cx", 100, "cy", 100, "r", 10);
		SceneNode path = add(root, "path", "d", "M200 200 L240 200 L220 240");
		SceneNode moved = add(add(root, "g", "transform", "translate(300,0)"), "rect", "width", 10, "height", 10);

		assertSame(rect, root.intersection(15, 15));
		assertSame(rect, root.intersection(30, 30));
		assertSame(circle, root.intersection(106, 106));
		assertSame(root, root.intersection(108, 108)); // in the circle's box, outside the circle
		assertSame(path, root.intersection(220, 210));
		assertSame(root, root.intersection(205, 235)); // in the triangle's box, outside it
		assertSame(moved, root.intersection(305, 5));
		assertSame(root, root.intersection(5, 5));

		// a filled path counts its inside, an unfilled one without Z only its outline
		path.setStyle("fill", "none");
		assertSame(root, root.intersection(220, 210));
		assertSame(path, root.intersection(220, 200));

		assertEquals(Arrays.asList(rect, circle), root.intersectionList(new RectStruct(0, 0, 95, 95)));
		assertEquals(Arrays.asList(circle, path), root.intersectionList(new RectStruct(105, 105, 100, 100)));
		assertEquals(Arrays.asList(moved), root.intersectionList(new RectStruct(295, -5, 10, 10)));
	}

	@Test
	public void exportsTheTreeAsSvgMarkup() {
		RootSceneItem root = root();
		root.setAttribute("width", 100);
		SceneNode g = add(root, "g", "class", "chart");
		g.setStyle("opacity", 0.5);
		add(g, "rect", "x", 1, "y", 2);
		add(g, "text").setText("a < b & \"c\"");
		add(root, "image", "http://www.w3.org/1999/xlink:href", "a.png");
		final String[] svg = new String[1];
		Rave.getSVGImage(root, new ImageCreatedCallback() {
			@Override
			public void ready(Object image) {
				svg[0] = (String) image;
			}
		});
		// attributes named like styles are also kept as styles
		assertEquals("<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" width=\"100\" style=\"width:100px;\">"
				+ "<g class=\"chart\" style=\"opacity:0.5;\"><rect x=\"1\" y=\"2\" style=\"x:1px; y:2px;\"></rect>"
				+ "<text>a &lt; b &amp; &quot;c&quot;</text></g><image xlink:href=\"a.png\"></image></svg>", svg[0]);
	}
}
