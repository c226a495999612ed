/*
 * Maps key codes plus modifier flags to callbacks and dispatches key events to them. The on()
 * overloads store callbacks in one of two maps under a string key of the form code:modifier:
 * integer codes and characters with a modifier other than shift go to the keydown map, and
 * characters with no modifier or shift alone go to the keypress map. keybinding() registers two
 * listeners that rebuild the same key from the current event and run the matching callback. The
 * get() overloads route the same way, so a lookup must use the modifier the callback was bound
 * with.
 */
package com.ibm.rave.navigation.keyboard;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.event.KeyboardEvent;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.SelectorEventListener;

public final class KeyBinding implements RunFunction<Object> {

    /**
     * Keyed by key code and modifier, e.g. on(9, cb, 8) stores under "9:8".
     */
    private final OMap<String, RunFunction<SceneNode>> keyDownMap = new OMap<String, RunFunction<SceneNode>>();
    /**
     * Keyed by the character code of a typed character, e.g. on("a", cb) stores under "97:0".
     */
    private final OMap<String, RunFunction<SceneNode>> keyPressMap = new OMap<String, RunFunction<SceneNode>>();
    
    private SelectorEventListener<KeyboardEvent> keyDownListener;
    private SelectorEventListener<KeyboardEvent> keyPressListener;
    
    public KeyBinding() {
        //initialize the private listeners
        final KeyBinding  self = this;
        
        keyDownListener = new SelectorEventListener<KeyboardEvent>() {

            @Override
            public void onEvent(SceneNode context, Object data,
                    int index, int groupIndex, KeyboardEvent event) {
                // The callback receives the event target as its context and the event as its first
                // argument; events with no bound key are ignored.
                RunFunction<SceneNode> callback = getCallback(self.keyDownMap);
                if(callback != null){
                    callback.run(event.target, event);
                }
            }
        };
        
        keyPressListener = new SelectorEventListener<KeyboardEvent>() {

            @Override
            public void onEvent(SceneNode context, Object data,
                    int index, int groupIndex, KeyboardEvent event) {
                RunFunction<SceneNode> callback = getCallback(self.keyPressMap);
                if(callback != null){
                    callback.run(event.target, event);
                }
            }
        };
    }
    
    /* (non-Javadoc)
     * @see com.ibm.rave.core.selector.RunFunction#run(java.lang.Object, java.lang.Object[])
     */
    @Override
    public Object run(Object context, Object... args) {
        // args[0] must be a Selector; other types throw ClassCastException.
        this.keybinding((Selector)args[0]);
        return null;
    }

    public void keybinding(Selector selector) {
        // Both event types are needed because integer bindings are matched on keydown and plain
        // character bindings on keypress.
        selector.on("keydown",this.keyDownListener);
        selector.on("keypress",this.keyPressListener);
    }

    public KeyBinding on(final int kc, RunFunction<SceneNode> callback) {
        addKeyCallback(kc, callback, 0, this.keyDownMap);
        return this;
    }
    
    public RunFunction<SceneNode> get(int kc) {
        return getKeyCallback(kc, 0, this.keyDownMap);
    }
    
    public KeyBinding on(final int kc, RunFunction<SceneNode> callback, int modifierFlag) {
        addKeyCallback(kc, callback, modifierFlag, this.keyDownMap);
        return this;
    }
    
    public RunFunction<SceneNode> get(int kc, int modifierFlag) {
        return getKeyCallback(kc, modifierFlag, this.keyDownMap);
    }
    
    public KeyBinding on(final String kc, RunFunction<SceneNode> callback) {
        if(null != kc && kc.length() > 0) {
            // Only the first character of the string is used; null or empty strings add nothing.
            addKeyCallback(kc.charAt(0), callback, 0, this.keyPressMap);
        }
        return this;
    }
    
    public RunFunction<SceneNode> get(final String kc) {
        if(null != kc && kc.length() > 0) {
            return getKeyCallback(kc.charAt(0), 0, this.keyPressMap);
        }
        return null;
    }

    public KeyBinding on(final String kc, RunFunction<SceneNode> callback, int modifierFlag) {
        if(null != kc && kc.length() > 0) {
            char k = kc.charAt(0);
            // shift alone (8) or no modifier is already reflected in the typed character, so it stays a keypress binding
            if (modifierFlag != 8 && modifierFlag != 0){
                // Combinations other than shift go to the keydown map, keyed by the uppercase
                // character's code.
                addKeyCallback(Character.toUpperCase(k), callback, modifierFlag, this.keyDownMap);
            }
            else {
                // For example on("A", cb, 8) stores "65:8", which a keypress of A with shift held
                // produces.
                addKeyCallback(k, callback, modifierFlag, this.keyPressMap);
            }
        }
        return this;
    }
    
    public RunFunction<SceneNode> get(final String kc,int modifierFlag) {
        if(null != kc && kc.length() > 0) {
            char k = kc.charAt(0);
            // shift alone (8) or no modifier is already reflected in the typed character, so it stays a keypress binding
            if (modifierFlag != 8 && modifierFlag != 0){
                return getKeyCallback(Character.toUpperCase(k), modifierFlag, this.keyDownMap);
            }
            else {
                return getKeyCallback(k, modifierFlag, this.keyPressMap);
            }
        }
        return null;
    }
 
    
    /**
     * A later binding for the same code and modifier is stored under the same map key.
     */
    private static void addKeyCallback(int keyCode, RunFunction<SceneNode> callback, int modifier, OMap<String, RunFunction<SceneNode>> map) {
        String key = generateMapKey(keyCode, modifier);
        map.put(key, callback);
    }
    
    private static RunFunction<SceneNode> getKeyCallback(int keyCode, int modifier, OMap<String, RunFunction<SceneNode>> map) {
        String key = generateMapKey(keyCode, modifier);
        return map.get(key);
    }
    
    private static String generateMapKey(int keyCode, int modifier) {
        // Distinct modifier sums give distinct keys, e.g. ctrl+shift+Tab gives "9:12", which
        // matches neither "9:0" nor "9:8".
        return keyCode + ":" + modifier;
    }

    private static RunFunction<SceneNode> getCallback(OMap<String, RunFunction<SceneNode>> map) {
        // Reads the event from Rave.event.get() rather than from the listener's event parameter.
        return map.get(getKeyFromEvent(Rave.event.<KeyboardEvent>get()));
    }

    private static String getKeyFromEvent(KeyboardEvent nativeEvent) {
        // Flags form a bit set (shift 8, ctrl 4, alt 2, meta 1), matching the modifierFlag values
        // accepted by on() and get().
        int modifierFlag = 0;
        
        if (nativeEvent.shiftKey) {
            modifierFlag |= 8;
        }
        if (nativeEvent.ctrlKey) {
            modifierFlag |= 4;
        }
        if (nativeEvent.altKey) {
            modifierFlag |= 2;
        }
        if (nativeEvent.metaKey) {
            modifierFlag |= 1;
        }
        
        // When keyCode is 0, as keypress events can report, the code is taken from which instead.
        int keyCode = (0 == nativeEvent.keyCode) ? nativeEvent.which : nativeEvent.keyCode;
        return generateMapKey(keyCode, modifierFlag);
    }
}
