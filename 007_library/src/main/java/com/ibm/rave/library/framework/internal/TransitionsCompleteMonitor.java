/*
 * Fires one callback once every watched transition has ended. Each transition with elements gets a
 * countdown sized to its element count. When that countdown reaches zero, it lowers the outer
 * count of pending transitions, and the callback runs when that count reaches zero.
 */
package com.ibm.rave.library.framework.internal;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.transition.Transition;

import java.util.List;

class TransitionsCompleteMonitor {

	@FunctionClass("transtionsComplete")
	interface TransitionsCompleteCallback {
		void transtionsComplete(TransitionsCompleteMonitor monitor);
	}
	
	private static class TransitionCompleteMonitor implements RunFunction<Transition>	{
            private int _count;
			private TransitionsCompleteMonitor monitorsCollection;
			
			TransitionCompleteMonitor(TransitionsCompleteMonitor collection, int count) {
				_count = count;
				monitorsCollection = collection;
			}
			
			public Object run(Transition context, Object... args) {
				_count--;
    			if (_count == 0) {
    				monitorsCollection.transitionComplete();
    			}
				return null;
			}
		}
	
	private TransitionsCompleteCallback _callback;

    /**
     * Number of transitions still pending; it is raised in monitor() and lowered by
     * transitionComplete().
     */
    private int monitoredTransitionsCount;

	TransitionsCompleteMonitor(TransitionsCompleteCallback callback) {
		_callback = callback;
		monitoredTransitionsCount = 0;
	}
	
	void monitor(List<Transition> transitions) {
		for (Transition t: transitions) {
			int size = t.size();
			if (size > 0) {
				monitoredTransitionsCount++;
				// This countdown reaches zero and reports back only after size calls for this
				// transition.
				RunFunction<Transition> monitor = new TransitionCompleteMonitor(this, size);
				t.transitionEndedCallback(monitor);
			}
		}
		// If no transition had any elements, no countdown will ever report back, so the callback
		// runs at once.
		if (monitoredTransitionsCount == 0) {
			_callback.transtionsComplete(this);
		}
	}

    private void transitionComplete() {
        monitoredTransitionsCount--;
        if (monitoredTransitionsCount == 0) {
            _callback.transtionsComplete(this);
        }
        
    }

	
	
}
