package com.ibm.rave.bundles;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.awt.service.AWTRaveImageService;
import com.ibm.rave.awt.service.AWTRaveImageServiceRunnable;
import com.ibm.rave.bundles.nativeImpl.BundleLookup;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlot;
import com.ibm.rave.library.framework.Controller;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * Renders through the image service, each run in a fresh context: a scene, or a chart of a bundle
 * got from BundleLookup. Checks run after the transitions have ended, on the finished image.
 */
public final class Charts {

	public static final int W = 600, H = 400;

	public interface Check {
		void check(Controller controller, Selector svg, BufferedImage image);
	}

	private Charts() {
	}

	/** Runs create on the root of a W x H scene, then check on the same root and the image. */
	public static void scene(Consumer<Selector> create, Check check) {
		Exception[] failure = new Exception[1];
		Selector[] root = new Selector[1];
		AWTRaveImageService.getInstance().run(new AWTRaveImageServiceRunnable() {
			public void create(Selector r) {
				root[0] = r;
				create.accept(r);
			}

			public int getWidth() {
				return W;
			}

			public int getHeight() {
				return H;
			}

			public String css() {
				return null;
			}

			public void setException(Exception ex) {
				failure[0] = ex;
			}

			public void ready(Object image) {
				check.check(null, root[0], (BufferedImage) image);
			}
		}, "root");
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	/**
	 * Creates a controller of "rave-library-" + id, lets setup give it data and properties, renders
	 * it into the W x H root and checks the result.
	 */
	public static void chart(String id, Consumer<Controller> setup, Check check) {
		Controller[] controller = new Controller[1];
		scene(root -> controller[0] = render(id, root, setup), (c, root, image) -> check.check(controller[0], root, image));
	}

	/** A controller of "rave-library-" + id, set up and rendered into the W x H root. */
	public static Controller render(String id, Selector root, Consumer<Controller> setup) {
		Controller controller = BundleLookup.getBundle("rave-library-" + id).create();
		setup.accept(controller);
		controller.node(root.style("width", W + "px").style("height", H + "px"));
		controller.render();
		return controller;
	}

	/** The texts of the nodes. */
	public static List<String> texts(Selector nodes) {
		List<String> texts = new ArrayList<String>();
		nodes.each((node, d, i, j) -> texts.add(node.getText()));
		return texts;
	}

	/** The attribute of the nodes, as numbers. */
	public static double[] numbers(Selector nodes, String attribute) {
		List<Double> values = new ArrayList<Double>();
		nodes.each((node, d, i, j) -> values.add(number(node, attribute)));
		return values.stream().mapToDouble(Double::doubleValue).toArray();
	}

	/** The attribute of the node, as a number. */
	public static double number(SceneNode node, String attribute) {
		return ObjectConverter.toDouble(node.getAttribute(attribute));
	}

	public static JSONArray array(Object... items) {
		JSONArray array = new JSONArray();
		array.addAll(Arrays.asList(items));
		return array;
	}

	/** Rows of a table written as "a,b;1,x;2,y": the first row names the columns; numbers are parsed. */
	public static JSONArray rows(String table) {
		String[] lines = table.split(";");
		String[] columns = lines[0].split(",");
		JSONArray rows = new JSONArray();
		for (int r = 1; r < lines.length; r++) {
			String[] values = lines[r].split(",", -1);
			JSONObject row = new JSONObject();
			for (int i = 0; i < columns.length; i++) {
				String v = values[i];
				row.put(columns[i], v.isEmpty() ? null : v.matches("-?[\\d.]+") ? (Object) Double.valueOf(v) : v);
			}
			rows.add(row);
		}
		return rows;
	}

	/** Gives the data set the rows and maps each "slot=column", typed by the column's first value. */
	public static void data(Controller c, String dataSet, JSONArray rows, String... slots) {
		DataSet ds = c.dataModel().dataset(dataSet);
		ds.data(rows);
		for (String s : slots) {
			String column = s.split("=")[1];
			boolean number = rows.isEmpty() || ((JSONObject) rows.get(0)).get(column) instanceof Number;
			slot(ds, s.split("=")[0], column, number ? "numeric" : "string");
		}
	}

	/** Maps the slot of the data set to the column of its rows, with the type. */
	public static void slot(DataSet ds, String slotId, String column, String type) {
		DataSlot slot = ds.slot(slotId);
		(slot.entry() != null ? slot.entry() : slot.push()).type(type).accessor(row -> ((JSONObject) row).get(column)).label(column);
	}

	/** Whether every pixel of the image has the same colour. */
	public static boolean blank(BufferedImage image) {
		int first = image.getRGB(0, 0);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if (image.getRGB(x, y) != first) {
					return false;
				}
			}
		}
		return true;
	}
}
