/*
 * Stand-in for FullCanvas of the Nokia UI API, which no registry serves: a MIDP Canvas that is
 * full screen from its constructor on, so getWidth() and getHeight() give the whole screen in the
 * field initialisers of its subclasses, and the soft keys reach keyPressed as plain key codes.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    /** The left soft key, as the emulator reports it to a full-screen canvas. */
    public static final int KEY_SOFTKEY1 = -6;

    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
