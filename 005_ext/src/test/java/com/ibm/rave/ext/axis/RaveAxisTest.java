package com.ibm.rave.ext.axis;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.svg.Axis;
import com.ibm.rave.ext.Scenes;

import org.junit.Test;

public class RaveAxisTest {

	@Test
	public void registersANewAxisPerLookUpInEachContext() {
		for (int run = 0; run < 2; run++) {
			Scenes.run(null, root -> {
				assertTrue(RaveAxis.init());
				assertTrue(RaveAxis.init());
				Object axis = Rave.capabilities.extension("axis");
				assertTrue(axis instanceof Axis);
				assertNotSame(axis, Rave.capabilities.extension("axis"));
			});
		}
	}
}
