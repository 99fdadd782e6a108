/*
 * Screens get enter with a mode, per-frame update and render, then exit.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

abstract class Screen
{
    abstract void enter(int mode);

    abstract void exit();

    abstract void update();

    abstract void render(Graphics g);
}
