/*
 * Provides default keyboard navigation. The constructor builds four focus-moving functions and
 * binds them to key codes in its own KeyBinding. bind() attaches that binding to each selected
 * node's owner and marks the node as navigation root and current focus. On a key press, each
 * function reads the focused node from the focus event handler, asks FocusController for a target
 * and fires focus or blur on that handler, so a handler replaced later is used by bindings made
 * earlier.
 */
package com.ibm.rave.navigation.keyboard;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.behavior.FocusEventHandler;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.navigation.focus.FocusController;
import com.ibm.rave.navigation.internal.Keyboard;

public final class DefaultKeyboard implements Keyboard {
	
    /**
     * Its presence on a node, whatever the value, marks a navigation boundary; next and previous
     * do nothing while such a root is focused.
     */
    private static final String NATIVATION_ROOT = "__rave-kbnav-root__";

    private final KeyBinding kb;

    private FocusEventHandler eventHandler;
    
    /**
     * Public so the same moves can be bound to other keys through keyBinding().on(...); each
     * ignores its context argument and works from the focused node.
     */
    public final RunFunction<SceneNode> next;
    public final RunFunction<SceneNode> previous;
    public final RunFunction<SceneNode> nextLevel;
    public final RunFunction<SceneNode> previousLevel;
    
    
    
    public DefaultKeyboard() {
        this.kb = new KeyBinding();
        this.eventHandler = Rave.behavior.focusEventHandler();

        final DefaultKeyboard self = this;
        
        this.next = new RunFunction<SceneNode>() {	
			@Override
			public Object run(SceneNode context, Object... args) {
				SceneNode focused = self.eventHandler.focused();
				if (null!= focused && !isNavigationRoot(focused)) {
					SceneNode navTarget = FocusController.nextFocusableNode(focused);
					if (null == navTarget) {
						// With no later sibling in index order, the search restarts from the first
						// child of the focused node's parent, so Tab wraps around.
						navTarget = FocusController.nextFocusableNodeFromStart(focused);
					}
					if (null != navTarget) {
						self.eventHandler.fireFocus(navTarget);
					}
					Rave.event.preventDefault();
				}
				return null;
			}
        };
        this.previous = new RunFunction<SceneNode>() {			
			@Override
			public Object run(SceneNode context, Object... args) {
				SceneNode focused = self.eventHandler.focused();
				if (null!= focused && !isNavigationRoot(focused)) {
					SceneNode navTarget = FocusController.previousFocusableNode(focused);
					if (null == navTarget) {
						// Mirrors next: with no earlier sibling, the search restarts from the
						// parent's last child, so shift+Tab wraps to the end.
						navTarget = FocusController.previousFocusableNodeFromEnd(focused);
					}
					if (null != navTarget) {
						self.eventHandler.fireFocus(navTarget);
					}
					Rave.event.preventDefault();
				}
				return null;
			}
        };
        this.nextLevel = new RunFunction<SceneNode>() {			
			@Override
			public Object run(SceneNode context, Object... args) {
				SceneNode focused = self.eventHandler.focused();
				if (null != focused) {
					focused = FocusController.nextLevelFocusableNode(focused);
					if (null != focused) {
						self.eventHandler.fireFocus(focused);
					}
				}
				// Unlike the other three moves, nextLevel calls preventDefault even when nothing
				// is focused.
				Rave.event.preventDefault();
				return null;
			}
		};
        this.previousLevel = new RunFunction<SceneNode>() {			
			@Override
			public Object run(SceneNode context, Object... args) {
				SceneNode focused = self.eventHandler.focused();
				if (null != focused) {
					// Walks up to the nearest ancestor whose navigation index is not negative;
					// nodes without the index property count as 0, so this is usually the direct
					// parent.
					SceneNode parent = FocusController.previousLevelFocusableNode(focused);
					// reaching the navigation root blurs the focused node and leaves the root as the focused one
					if (isNavigationRoot(parent)) {
						self.eventHandler.fireBlur(focused);
						self.eventHandler.focused(parent);
		            } else if (!isNavigationRoot(focused)){						
    					self.eventHandler.fireFocus(parent);
					}
					Rave.event.preventDefault();
				}
				return null;
			}
        };
        
        // key codes 10 and 13 go down a level, 27 (escape) goes up, 9 (tab) and shift (8) + tab move between siblings
        this.kb.on(10, this.nextLevel)
        		.on(13, this.nextLevel)
        		.on(27, this.previousLevel)
        		.on(9, this.next)
        		.on(9, this.previous, 8);
    }
    
    /** (non-Javadoc)
	 * @see com.ibm.rave.core.selector.RunFunction#run(java.lang.Object, java.lang.Object[])
	 */
	@Override
	public Object run(final Object context, Object... args) {
		// args[0] must be a Selector; any other type throws ClassCastException.
		bind((Selector)args[0]);
		return null;
	}
    
    
    @Override
    public void bind(Selector selector) {
        
        final DefaultKeyboard self = this;
        
        selector.each(new CallbackFunction<SceneNode>() {
            @Override
            public void run(SceneNode context, Object data, int index, int groupIndex) {
                Selector s= Rave.select(context);
                
                // The key binding goes on the node's owner selection, so key events are handled
                // there rather than on the node; with several selected nodes, the last one
                // processed ends up focused.
                Rave.select(context.getOwner())
                    .call(self.keyBinding());
                
                // marks the node as the navigation boundary
                s.property(NATIVATION_ROOT,true);
                self.eventHandler.focused(context);
            }
        });
    }


    /**
     * returns the associated key binding
     *
     * @return key binding
     */
    public KeyBinding keyBinding() {
        return this.kb;
    }

    public FocusEventHandler focusEventHandler() {
        return this.eventHandler;
    }

    /**
     * Sets the focus event handler used for navigation.
     *
     * @param h the focus event handler
     * @return this keyboard
     */
    public DefaultKeyboard focusEventHandler(FocusEventHandler h) {
        this.eventHandler = h;
        return this;
    }
    
    private static boolean isNavigationRoot(SceneNode item) {
        return null != item.getProperty(NATIVATION_ROOT);
    }
}
