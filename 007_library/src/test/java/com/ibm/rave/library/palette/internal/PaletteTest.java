/*
 * Checks the continuous, conditional and categorical colour palettes from the test configuration,
 * and how the registry looks them up. load registers the palettes once and gets the AWT image
 * service instance. Each test then runs inside a Rave context that the service's context manager
 * opens before the test and disposes after it.
 */
package com.ibm.rave.library.palette.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.awt.internal.service.context.AWTRaveImageServiceContextManager;
import com.ibm.rave.awt.service.AWTRaveImageService;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.internal.DataModelDescriptorImpl;
import com.ibm.rave.library.datamodel.internal.DataModelImpl;
import com.ibm.rave.library.palette.Palette;

import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PaletteTest {

	private static JSONObject config;

	@BeforeClass
	public static void load() throws Exception {
		config = JSONObject.parse(PaletteTest.class.getResourceAsStream("/com/ibm/rave/library/configuration.json"));
		Library.palettes.addPalettes((JSONArray) config.get("colorpalettes"));
		AWTRaveImageService.getInstance();
	}

	/**
	 * Palettes work while a chart is drawn, inside the image service's Rave context.
	 */
	@Before
	public void openContext() {
		AWTRaveImageServiceContextManager.getInstance().createContext();
	}

	@After
	public void closeContext() {
		AWTRaveImageServiceContextManager.getInstance().disposeContext();
	}

	/**
	 * Builds a data set from the first data model descriptor and pushes a colour entry of the
	 * given type whose accessor returns the row itself, so each domain value is its own colour
	 * key.
	 */
	private static DataSet dataSet(String colorType) {
		DataSet data = new DataModelImpl(
				DataModelDescriptorImpl.create((JSONObject) ((JSONArray) config.get("datamodels")).get(0))).dataset("data");
		data.slot("color").push().type(colorType).accessor(new SingleValueFunction<Object, Object>() {
			@Override
			public Object getValue(Object row) {
				return row;
			}
		});
		return data;
	}

	@Test
	public void continuousPaletteInterpolatesOverTheDomain() {
		Palette ramp = Library.palettes.getPalette("Ramp");
		ramp.setNullColor("#123456");
		// Over the domain 10 to 30, the value 20 is halfway and gets the midpoint grey between
		// black and white. A value past the end, 99, gives white, and null gives the null colour.
		ramp.setData(new ArrayEx<Object>(10.0, 20.0, 30.0), dataSet("numeric"), "color");
		assertEquals(0, ramp.getDomainValidity());
		assertEquals("#808080", ramp.getValue(null, 20.0, 0, 0));
		assertEquals("#000000", ramp.getValue(null, 10.0, 0, 0));
		assertEquals("#ffffff", ramp.getValue(null, 99.0, 0, 0));
		assertEquals("#123456", ramp.getValue(null, null, 0, 0));

		ramp.setData(new ArrayEx<Object>("a", "b"), dataSet("string"), "color");
		// String data gives domain validity 1 instead of 0, and 0.5 still maps to the midpoint
		// grey.
		assertEquals(1, ramp.getDomainValidity());
		assertEquals("#808080", ramp.getValue(null, 0.5, 0, 0));
	}

	@Test
	public void conditionalPalettePicksByValue() {
		Palette traffic = Library.palettes.getPalette("Traffic");
		traffic.setNullColor("#999999");
		// Stop maps to red, while go and the number 1 map to green. An unmatched value takes the
		// null colour, and the scale domain lists the condition values as strings.
		assertEquals("#ff0000", traffic.getValue(null, "stop", 0, 0));
		assertEquals("#00ff00", traffic.getValue(null, "go", 0, 0));
		assertEquals("#00ff00", traffic.getValue(null, 1, 0, 0));
		assertEquals("#999999", traffic.getValue(null, "wait", 0, 0));
		assertEquals(new ArrayEx<Object>("stop", "go", "1"), traffic.getScale().domain());
	}

	@Test
	public void categoricalPaletteCyclesItsColours() {
		Palette two = Library.palettes.getPalette("Two");
		// Two colours over three values, so c wraps back to the first.
		two.setData(new ArrayEx<Object>("a", "b", "c"), dataSet("string"), "color");
		assertEquals("#111111", two.getValue(null, "a", 0, 0));
		assertEquals("#222222", two.getValue(null, "b", 0, 0));
		assertEquals("#111111", two.getValue(null, "c", 0, 0));

		Palette fallback = Library.palettes.getDefaultPalette();
		HashSet<Object> colours = new HashSet<Object>();
		// The default palette gives ten different colours for ten values, and the eleventh value,
		// v10, repeats v0's colour.
		for (int i = 0; i < 10; i++) {
			colours.add(fallback.getValue(null, "v" + i, 0, 0));
		}
		assertEquals(10, colours.size());
		assertEquals(fallback.getValue(null, "v0", 0, 0), fallback.getValue(null, "v10", 0, 0));
	}

	@Test
	public void registryMakesANewPaletteOfTheFillType() {
		assertEquals(ContinuousPalette.class, Library.palettes.getPalette("Ramp").getClass());
		assertEquals(ConditionalPalette.class, Library.palettes.getPalette("Traffic").getClass());
		// Each lookup makes a new palette, so setData and setNullColor in one test do not change
		// another test's palette; an unknown name or null gives null.
		assertNotSame(Library.palettes.getPalette("Two"), Library.palettes.getPalette("Two"));
		assertNull(Library.palettes.getPalette("Unknown"));
		assertNull(Library.palettes.getPalette(null));
	}
}
