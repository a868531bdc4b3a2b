/*
 * Stand-in for the Nokia UI API's FullCanvas, which only Nokia phones carry and no registry
 * serves. It is a plain MIDP canvas that asks for full-screen mode, so the game's canvas can run
 * in the emulator.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        this.setFullScreenMode(true);
    }
}
