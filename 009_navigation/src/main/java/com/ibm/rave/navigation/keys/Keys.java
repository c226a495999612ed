/*
 * Key codes as constant fields on one shared instance; the four modifier values are distinct
 * powers of two.
 */
package com.ibm.rave.navigation.keys;

public final class Keys {

    public static Keys INSTANCE = new Keys();

    private Keys() {
    }

    public final int ENTER = 10;
    public final int RETURN = 13;
    public final int ESC = 27;
    public final int TAB = 9;
    /**
     * SHIFT, CTRL, ALT and META can be OR-ed into one mask, e.g. SHIFT | CTRL = 12.
     */
    public final int SHIFT = 8;
    public final int CTRL = 4;
    public final int ALT = 2;
    public final int META = 1;
}
