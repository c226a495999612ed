package com.ibm.rave.ext.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.svg.Axis;
import com.ibm.rave.ext.Scenes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RaveAxisTest {

	/** In each context, each look-up of the registered capability is a new axis that labels a tick per value of its scale. */
	@Test
	public void theRegisteredAxisLabelsATickPerValueOfItsScale() {
		for (int run = 0; run < 2; run++) {
			Scenes.run(null, root -> {
				assertTrue(RaveAxis.init());
				Axis axis = (Axis) Rave.capabilities.extension("axis");
				assertNotSame(axis, Rave.capabilities.extension("axis"));
				root.append("g").call(axis.scale(Rave.scale.linear().domain(new ArrayEx<Object>(0, 10)).range(new ArrayEx<Object>(0, 100))).ticks(5));
				List<String> labels = new ArrayList<String>();
				root.selectAll(".tick text").each((node, d, i, j) -> labels.add(node.getText()));
				assertEquals(List.of("0", "2", "4", "6", "8", "10"), labels);
			});
		}
	}
}
