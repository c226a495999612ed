/*
 * Checks that BundleUtils.notExit leaves out a shape whose transition ends in remove; the filter
 * runs inside the scene callback, before shapes finishes the transitions.
 */
package com.ibm.rave.library.action;

import static org.junit.Assert.assertEquals;

import com.ibm.rave.core.Rave;
import com.ibm.rave.library.action.internal.OperationsTest;

import org.junit.Test;

public class BundleUtilsTest {

	@Test
	public void notExitDropsNodesThatATransitionRemoves() {
		OperationsTest.shapes(3, all -> {
			Rave.select(all.node()).transition().style("opacity", 0).remove();
			assertEquals(2, all.filter(BundleUtils.notExit).size());
		});
	}
}
