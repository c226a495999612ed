/*
 * Binds keys to focus moves over the scene nodes beneath each root passed to bind, landing only on
 * nodes that carry accessible info. bind gives every node of a root's subtree a builder from the
 * supplier, extends the nodes so later tree changes reach that builder, sets the builder up with
 * the focus handler, forwards focus events to it, registers the key binding on the root's owner
 * and finally focuses the root. Each key function reads the handler's focused node, walks
 * FocusController neighbours skipping nodes without accessible info, fires focus on the result and
 * prevents the key event's default.
 */
package com.ibm.rave.accessibility.navigation;

import java.awt.event.KeyEvent;

import com.ibm.rave.accessibility.ShadowTreeBuilder;
import com.ibm.rave.accessibility.internal.AccessibilityUtil;
import com.ibm.rave.accessibility.internal.nativeImpl.AccessibleContext;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.behavior.FocusEventHandler;
import com.ibm.rave.core.event.UIEvent;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.CallbackFunction;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorEventListener;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.navigation.Navigation;
import com.ibm.rave.navigation.focus.FocusController;
import com.ibm.rave.navigation.internal.Keyboard;
import com.ibm.rave.navigation.keyboard.KeyBinding;

/**
 * Keyboard-based navigation module that enables users to navigate through embedded rave nodes by using standard keyboard. Uses
 * {@link ShadowTreeBuilder} to maintain a shadowTree for each embedded rave node.
 * <p>
 * Supports the following key combinations:
 * <dl>
 * <dt>DOWN</dt>
 * <dd>Move focus to next sibling.</dd>
 * <dt>UP</dt>
 * <dd>Move focus to previous sibling.</dd>
 * <dt>PAGEDOWN</dt>
 * <dd>Move focus forward 20 nodes.</dd>
 * <dt>PAGEUP</dt>
 * <dd>Move focus backward 20 nodes.</dd>
 * <dt>HOME</dt>
 * <dd>Move focus to first sibling.</dd>
 * <dt>END</dt>
 * <dd>Move focus to last sibling.</dd>
 * <dt>RIGHT</dt>
 * <dd>Move focus to first child.</dd>
 * <dt>LEFT</dt>
 * <dd>Move focus to parent.</dd>
 * </dl>
 */
public final class AccessibleKeyboard implements Keyboard {

    /**
     * Property set on each bound root; every move except RIGHT does nothing while the root is
     * focused, so after bind only RIGHT moves focus into the tree.
     */
    private static final String NATIVATION_ROOT = "__rave-kbnav-root__";

    /**
     * Number of steps to move for step focusing movements.
     */
    private static final int STEP = 20;

    /**
     * One binding per keyboard, filled by the constructor and attached to the owner of each bound
     * root.
     */
    private final KeyBinding kb = Navigation.keybinding();

    /**
     * Key functions read this field on each press, but bind also hands it to each builder's setUp,
     * so a replacement should be set before bind for the builders to share it.
     */
    private FocusEventHandler eventHandler = Rave.behavior.focusEventHandler();

    private static final SelectorEventListener<UIEvent> FOCUS_LISTENER = new SelectorEventListener<UIEvent>() {

        // Hands the focused target to the builder stored on that node, so the shadow tree follows
        // focus changes.
        public void onEvent( SceneNode context, Object data, int currentIndex, int currentLength, UIEvent event ) {
            ShadowTreeBuilder stb = AccessibilityUtil.getShadowTreeBuilder( (SceneNode) event.target );
            if( event.target != null ) {
                stb.focus( (SceneNode) event.target );
            }
            else {
                stb.focus( null );
            }
        }
    };

    /**
     * Default supplier gives each bound root its own new platform builder; the setter below can
     * replace it.
     */
    private ValueFunction<? super SceneNode, ? extends ShadowTreeBuilder> treeBuilder = new ValueFunction<SceneNode, ShadowTreeBuilder>() {

        public ShadowTreeBuilder getValue( SceneNode context, Object data, int atIndex, int currentLength ) {
            return AccessibleContext.createShadowTreeBuilder();
        }
    };

    private final RunFunction<SceneNode> next = new RunFunction<SceneNode>() {

        public Object run( SceneNode context, Object... args ) {
            // Steps forward one focusable node at a time until one has accessible info; if the
            // walk runs out, focus stays where it is.
            SceneNode focused = eventHandler.focused();
            if( focused != null && !isNavigationRoot( focused ) ) {
                SceneNode nextSibling = focused;
                do {
                    nextSibling = FocusController.nextFocusableNode( nextSibling );
                    if( nextSibling == null ) {
                        Rave.event.preventDefault();
                        return null;
                    }
                } while( !AccessibilityUtil.hasAccessibleInfo( nextSibling ) );
                eventHandler.fireFocus( nextSibling );
            }
            // Reached also when nothing is focused or the root is focused, so the key's default is
            // suppressed whether or not focus moved.
            Rave.event.preventDefault();
            return null;
        }
    };

    private final RunFunction<SceneNode> previous = new RunFunction<SceneNode>() {

        public Object run( SceneNode context, Object... args ) {
            SceneNode focused = eventHandler.focused();
            // Mirror of next, walking backward.
            if( focused != null && !isNavigationRoot( focused ) ) {
                SceneNode previousSibling = focused;
                do {
                    previousSibling = FocusController.previousFocusableNode( previousSibling );
                    if( previousSibling == null ) {
                        Rave.event.preventDefault();
                        return null;
                    }
                } while( !AccessibilityUtil.hasAccessibleInfo( previousSibling ) );
                eventHandler.fireFocus( previousSibling );
            }
            Rave.event.preventDefault();
            return null;
        }
    };

    private final RunFunction<SceneNode> nextStep = new RunFunction<SceneNode>() {

        public Object run( SceneNode context, Object... args ) {
            SceneNode focused = eventHandler.focused();
            if( focused != null && !isNavigationRoot( focused ) ) {
                // Only nodes with accessible info count toward STEP; others are passed over. With
                // 25 such nodes ahead, focus lands on the 20th; with 5, it lands on the 5th, the
                // last reachable one.
                int stepCount = 0;
                SceneNode nextSibling = focused;
                SceneNode temp = focused;
                while( stepCount < STEP && temp != null ) {
                    temp = FocusController.nextFocusableNode( temp );
                    if( temp != null && AccessibilityUtil.hasAccessibleInfo( temp ) ) {
                        nextSibling = temp;
                        stepCount++;
                    }
                }
                // If no accessible node lies ahead, nextSibling is still the focused node and no
                // focus is fired.
                if( nextSibling != focused ) {
                    eventHandler.fireFocus( nextSibling );
                }
            }
            Rave.event.preventDefault();
            return null;
        }
    };

    private final RunFunction<SceneNode> previousStep = new RunFunction<SceneNode>() {

        public Object run( SceneNode context, Object... args ) {
            SceneNode focused = eventHandler.focused();
            // Mirror of nextStep, walking backward over up to STEP accessible nodes.
            if( focused != null && !isNavigationRoot( focused ) ) {
                int stepCount = 0;
                SceneNode previousSibling = focused;
                SceneNode temp = focused;
                while( stepCount < STEP && temp != null ) {
                    temp = FocusController.previousFocusableNode( temp );
                    if( temp != null && AccessibilityUtil.hasAccessibleInfo( temp ) ) {
                        previousSibling = temp;
                        stepCount++;
                    }
                }
                if( previousSibling != focused ) {
                    eventHandler.fireFocus( previousSibling );
                }
            }
            Rave.event.preventDefault();
            return null;
        }
    };

    private final RunFunction<SceneNode> first = new RunFunction<SceneNode>() {

        public Object run( SceneNode context, Object... args ) {
            SceneNode focused = eventHandler.focused();
            if( focused != null && !isNavigationRoot( focused ) ) {
                // Starts from the first focusable node and, if it lacks accessible info, walks
                // forward to the first that has it; no focus fires when none is found or it is
                // already focused.
                SceneNode firstNode = FocusController.nextFocusableNodeFromStart( focused );
                if( !AccessibilityUtil.hasAccessibleInfo( firstNode ) ) {
                    while( ( firstNode = FocusController.nextFocusableNode( firstNode ) ) != null && !AccessibilityUtil.hasAccessibleInfo( firstNode ) ) {
                        // Continue
                    }
                }
                if( firstNode != null && focused != firstNode ) {
                    eventHandler.fireFocus( firstNode );
                }
            }
            Rave.event.preventDefault();
            return null;
        }
    };

    private final RunFunction<SceneNode> last = new RunFunction<SceneNode>() {

        public Object run( SceneNode context, Object... args ) {
            SceneNode focused = eventHandler.focused();
            if( focused != null && !isNavigationRoot( focused ) ) {
                // Mirror of first: starts at the last focusable node and walks backward to the
                // nearest with accessible info.
                SceneNode lastNode = FocusController.previousFocusableNodeFromEnd( focused );
                if( !AccessibilityUtil.hasAccessibleInfo( lastNode ) ) {
                    while( ( lastNode = FocusController.previousFocusableNode( lastNode ) ) != null && !AccessibilityUtil.hasAccessibleInfo( lastNode ) ) {
                        // Continue
                    }
                }
                if( lastNode != null && focused != lastNode ) {
                    eventHandler.fireFocus( lastNode );
                }
            }
            Rave.event.preventDefault();
            return null;
        }
    };

    private final RunFunction<SceneNode> nextLevel = new RunFunction<SceneNode>() {

        public Object run( SceneNode context, Object... args ) {
            SceneNode focused = eventHandler.focused();
            // Unlike the other moves this does not check for the navigation root, so it is the
            // move that leaves the root after bind; nodes without children do nothing, and from
            // the node nextLevelFocusableNode gives it walks forward to one with accessible info.
            if( focused != null && focused.hasChildNodes() ) {
                SceneNode child = FocusController.nextLevelFocusableNode( focused );
                if( !AccessibilityUtil.hasAccessibleInfo( child ) ) {
                    while( ( child = FocusController.nextFocusableNode( child ) ) != null && !AccessibilityUtil.hasAccessibleInfo( child ) ) {
                        // Continue
                    }
                }
                if( child != null ) {
                    eventHandler.fireFocus( child );
                }
            }
            Rave.event.preventDefault();
            return null;
        }
    };

    private final RunFunction<SceneNode> previousLevel = new RunFunction<SceneNode>() {

        public Object run( SceneNode context, Object... args ) {
            SceneNode focused = eventHandler.focused();
            if( focused != null && !isNavigationRoot( focused ) ) {
                // Blocked while the root itself is focused; otherwise focuses whatever
                // previousLevelFocusableNode returns, if anything.
                SceneNode parent = FocusController.previousLevelFocusableNode( focused );
                if( parent != null ) {
                    eventHandler.fireFocus( parent );
                }
            }
            Rave.event.preventDefault();
            return null;
        }
    };

    public AccessibleKeyboard() {
        kb.on( KeyEvent.VK_DOWN, next ).on( KeyEvent.VK_UP, previous ).on( KeyEvent.VK_PAGE_DOWN, nextStep ).on( KeyEvent.VK_PAGE_UP, previousStep ).on( KeyEvent.VK_HOME, first ).on( KeyEvent.VK_END, last ).on( KeyEvent.VK_RIGHT, nextLevel ).on( KeyEvent.VK_LEFT, previousLevel );

    }

    @Override
    public Object run( Object context, Object... args ) {
        // Expects the selector as the first argument, as when the keyboard is passed to a
        // selector's call; anything else fails the cast.
        bind( (Selector) args[0] );
        return null;
    }

    @Override
    public void bind( Selector selector ) {
        selector.each( new CallbackFunction<SceneNode>() {
            public void run( final SceneNode context, Object data, int atIndex, int currentLength ) {
                Selector context_selector = Rave.select( context );
                // The builder is set on the whole subtree before extendRecursive, since the
                // extension factory only wraps nodes that already carry a builder.
                ShadowTreeBuilder stb = treeBuilder.getValue( context, data, atIndex, currentLength );
                AccessibilityUtil.recursiveSetShadowTreeBuilder( context, stb );
                Rave.configuration.extendRecursive( context );
                stb.setUp( context, eventHandler );
                // Focus events are listened for on the root, while the key binding is attached to
                // the root's owner.
                context_selector.on( "ravefocus", FOCUS_LISTENER );
                Rave.select( context.getOwner() ).call( (RunFunction) AccessibleKeyboard.this.keyBinding() );
                // The root is marked and then focused, so the first key that can move focus is
                // RIGHT.
                context_selector.property( NATIVATION_ROOT, true );
                eventHandler.focused( context );
            }
        } );

    }

    /**
     * Get the {@code ShadowTreeBuilder}.
     * 
     * @return The {@code ShadowTreeBuilder}
     */
    public ValueFunction<? super SceneNode, ? extends ShadowTreeBuilder> shadowTreeBuilder() {
        return treeBuilder;
    }

    /**
     * Set the {@code ShadowTreeBuilder}.
     * 
     * @param shadowTreeBuilder
     *            The {@code ShadowTreeBuilder} to be set.
     * @return This keyboard.
     */
    public AccessibleKeyboard shadowTreeBuilder( ValueFunction<? super SceneNode, ? extends ShadowTreeBuilder> shadowTreeBuilder ) {
        // Affects only roots bound after this call; already bound roots keep their builders.
        this.treeBuilder = shadowTreeBuilder;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public KeyBinding keyBinding() {
        return kb;
    }

    public FocusEventHandler focusEventHandler() {
        return eventHandler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AccessibleKeyboard focusEventHandler( FocusEventHandler eventHandler ) {
        // Key moves use the new handler at once, but builders set up earlier keep the handler they
        // were given.
        this.eventHandler = eventHandler;
        return this;
    }

    /**
     * Any non-null value under the key counts; bind stores true.
     */
    private static boolean isNavigationRoot( SceneNode item ) {
        return item.getProperty( AccessibleKeyboard.NATIVATION_ROOT ) != null;
    }
}
