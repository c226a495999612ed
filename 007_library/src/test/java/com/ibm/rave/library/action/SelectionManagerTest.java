/*
 * Drives SelectionManager through select, highlight, deselect and unhighlight on three shapes, and
 * checks the selected, highlighted and deemphasized classes and the state-change callbacks.
 */
package com.ibm.rave.library.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.library.action.internal.OperationsTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SelectionManagerTest {

	@Test
	public void keepsTheSelectedSetAndDeemphasizesTheRest() {
		List<Selection<?>> changes = new ArrayList<Selection<?>>();
		OperationsTest.shapes(3, all -> {
			SelectionManager manager = new SelectionManager();
			manager.onStateChange((context, args) -> changes.add(context));
			manager.updateContext(all);
			manager.toggleSelect(Rave.select(all.node()));
			manager.highlight(all.filter((node, d, i, j) -> i > 0));
			// With one shape selected, the other two are deemphasized, and highlighting them keeps
			// that deemphasis.
			assertTrue(all.filter(".selected").size() == 1 && all.filter(".deemphasized").size() == 2);
			assertEquals(2, all.filter(".highlighted.deemphasized").size());
			manager.toggleSelect(all.filter(".highlighted"));
			// Toggling the two highlighted shapes adds them to the selection, so all three are
			// selected.
			assertEquals(3, all.filter(".selected").size());
			manager.deSelect(Rave.select(all.node()));
			manager.unHighlight(all);
			// After the first shape is deselected and every highlight is removed, only that first
			// shape stays deemphasized.
			assertEquals(1, all.filter(".deemphasized").size());
			assertFalse(all.filter(".highlighted").size() > 0);
			manager.deSelect(all);
			assertEquals(0, all.filter(".deemphasized").size());
			// The seven calls on the manager give six state changes, and the first one reports the
			// full selection as its context.
			assertEquals(6, changes.size());
			assertSame(all, changes.get(0));
		});
	}
}
