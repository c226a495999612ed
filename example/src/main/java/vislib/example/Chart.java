package vislib.example;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.awt.RavePanel;
import com.ibm.rave.awt.service.AWTRaveImageService;
import com.ibm.rave.awt.service.AWTRaveImageServiceRunnable;
import com.ibm.rave.bundles.nativeImpl.BundleLookup;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSetDescriptor;
import com.ibm.rave.library.datamodel.DataSlot;
import com.ibm.rave.library.datamodel.DataSlotDescriptor;
import com.ibm.rave.library.framework.Bundle;
import com.ibm.rave.library.framework.Controller;
import com.ibm.rave.library.framework.meta.PropertyMeta;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Draws a chart of a CSV file: {@code <bundle id> <data.csv> <slot=column>... [out.png]}, for
 * example {@code column sales.csv x=month y=sales color=region chart.png}. The first line of the
 * file names the columns; a column whose values are all numbers is numeric. Each slot=column maps
 * the column to that slot in every data set of the bundle's default data model that has the slot;
 * a data set gets the rows when each of its required slots is mapped. A name=value whose name is
 * no slot sets that chart property instead (a number or true/false for a numeric or boolean
 * property; value {@code @file} reads a JSON file). A hierarchy data set gets the rows as the
 * children of one root. With an output
 * file the chart is written to it as a PNG, else it is shown in a window.
 */
public final class Chart {

	static final int WIDTH = 640, HEIGHT = 400;
	static final String NUMBER = "-?\\d+(\\.\\d+)?([eE]-?\\d+)?";

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: <bundle id> <data.csv> <slot=column>... [out.png]");
			System.exit(2);
		}
		String out = args[args.length - 1].contains("=") ? null : args[args.length - 1];
		List<String> lines = Files.readAllLines(Paths.get(args[1]));
		String[] columns = lines.get(0).trim().split("\\s*,\\s*");
		JSONArray rows = new JSONArray();
		boolean[] text = new boolean[columns.length];
		for (String line : lines.subList(1, lines.size())) {
			if (line.isBlank()) {
				continue;
			}
			String[] values = line.split(",", -1);
			JSONObject row = new JSONObject();
			for (int i = 0; i < columns.length; i++) {
				String v = i < values.length ? values[i].trim() : "";
				row.put(columns[i], v);
				text[i] |= !v.isEmpty() && !v.matches(NUMBER);
			}
			rows.add(row);
		}
		for (Object row : rows) {
			for (int i = 0; i < columns.length; i++) {
				String v = (String) ((JSONObject) row).get(columns[i]);
				if (!text[i]) {
					((JSONObject) row).put(columns[i], v.isEmpty() ? null : Double.valueOf(v));
				}
			}
		}
		if (out == null) {
			SwingUtilities.invokeLater(() -> {
				RavePanel panel = new RavePanel("chart", WIDTH, HEIGHT);
				// built on the timer thread, which animates and renders the panel's scene
				Rave.timer.addEvent(time -> {
					draw(args, columns, text, rows, panel.getRoot());
					return true;
				});
				JFrame frame = new JFrame(args[0]);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.add(panel);
				frame.pack();
				frame.setVisible(true);
			});
			return;
		}
		Exception[] failure = new Exception[1];
		AWTRaveImageService.getInstance().run(new AWTRaveImageServiceRunnable() {
			public void create(Selector root) {
				draw(args, columns, text, rows, root);
			}

			public int getWidth() {
				return WIDTH;
			}

			public int getHeight() {
				return HEIGHT;
			}

			public String css() {
				return null;
			}

			public void ready(Object image) {
				try {
					ImageIO.write((BufferedImage) image, "png", new File(out));
				} catch (Exception e) {
					failure[0] = e;
				}
			}

			public void setException(Exception ex) {
				failure[0] = ex;
			}
		}, "root");
		if (failure[0] != null) {
			failure[0].printStackTrace();
			System.exit(1);
		}
		System.out.println("wrote " + out);
		// the core's timer thread would keep the program running
		System.exit(0);
	}

	static Object readJSON(String file) {
		try (BufferedReader reader = Files.newBufferedReader(Paths.get(file))) {
			return JSON.parse(reader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The text as a value of the chart property: a number for a numeric property, true or false
	 * for a boolean one, and what the file holds for {@code @file}.
	 */
	static Object propertyValue(PropertyMeta<?> property, String text) {
		String type = property != null ? property.type() : null;
		if (text.startsWith("@")) {
			return readJSON(text.substring(1));
		} else if (PropertyMeta.NUMERIC.equals(type) && text.matches(NUMBER)) {
			return Double.valueOf(text);
		} else if (PropertyMeta.BOOLEAN.equals(type) && text.matches("true|false")) {
			return Boolean.valueOf(text);
		}
		return text;
	}

	static void draw(String[] args, String[] columns, boolean[] text, JSONArray rows, Selector root) {
		Bundle bundle = BundleLookup.getBundle("rave-library-" + args[0]);
		if (bundle == null) {
			throw new IllegalArgumentException("no bundle " + args[0]);
		}
		Controller controller = bundle.create();
		controller.onError(e -> System.err.println("error " + e));
		Map<String, String> slotColumns = new HashMap<String, String>();
		for (int a = 2; a < args.length; a++) {
			String[] map = args[a].split("=", 2);
			if (map.length < 2) {
				continue;
			}
			boolean slot = false;
			for (DataSet dataSet : controller.dataModel().datasets()) {
				for (DataSlotDescriptor d : dataSet.descriptor().dataSlots()) {
					slot |= d.id().equals(map[0]);
				}
			}
			PropertyMeta<?> property = null;
			for (PropertyMeta<?> meta : controller.info().properties()) {
				property = meta.id().equals(map[0]) ? meta : property;
			}
			if (slot && List.of(columns).contains(map[1])) {
				slotColumns.put(map[0], map[1]);
			} else if (slot && property == null) {
				System.err.println(args[1] + " has no column " + map[1]);
				System.exit(2);
			} else {
				controller.property(map[0], propertyValue(property, map[1]));
			}
		}
		for (DataSet dataSet : controller.dataModel().datasets()) {
			boolean hierarchy = DataSetDescriptor.HIERARCHY.equals(dataSet.descriptor().type());
			// a data set gets the rows when a slot of it is mapped and each of its required slots
			// is, but for the children of a hierarchy, which are set here
			boolean mapped = false, complete = true;
			for (DataSlotDescriptor slot : dataSet.descriptor().dataSlots()) {
				mapped |= slotColumns.containsKey(slot.id());
				complete &= !slot.isRequired() || slotColumns.containsKey(slot.id()) || hierarchy && slot.id().equals("children");
			}
			if (!mapped || !complete) {
				continue;
			}
			for (DataSlot slot : dataSet.slots()) {
				String column = slotColumns.get(slot.descriptor().id());
				if (column != null) {
					boolean isText = text[List.of(columns).indexOf(column)];
					(slot.entry() != null ? slot.entry() : slot.push()).type(isText ? "string" : "numeric")
							.accessor(row -> ((JSONObject) row).get(column)).label(column);
				}
			}
			if (hierarchy) {
				JSONObject top = new JSONObject();
				top.put("children", rows);
				dataSet.data(top);
				DataSlot children = dataSet.slot("children");
				(children.entry() != null ? children.entry() : children.push()).type("array")
						.accessor(row -> ((JSONObject) row).get("children"));
			} else {
				dataSet.data(rows);
			}
		}
		controller.node(root.append("g").style("width", WIDTH + "px").style("height", HEIGHT + "px"));
		controller.render();
	}
}
