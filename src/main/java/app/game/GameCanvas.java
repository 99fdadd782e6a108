/*
 * Drives the game: a loop thread updates the current Screen, repaints it and then handles any
 * requested screen change. Screens read input through the static keyCode, keyHeld and gameAction
 * fields that the key callbacks fill. They ask to leave by setting nextState, which the loop acts
 * on only after that frame's update and paint. startGame must run before show, because the loop
 * calls currentScreen.update on its first pass. hideNotify stops the loop and showNotify starts a
 * new one, pausing gameplay if it was under way.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable
{
    private GameMidlet midlet;
    private boolean running;
    private Thread loopThread;
    private boolean wasHidden;
    private long lastTime;
    /**
     * Milliseconds since the previous frame's timestamp, read by screens such as NameEntryScreen
     * to run their timers.
     */
    public static short frameDelta;
    /**
     * state records which screen is live: STATE_SPLASH with SplashScreen, STATE_GAME with
     * GameScreen, STATE_MENU with MenuScreen, STATE_NAME_ENTRY with NameEntryScreen.
     */
    public static byte state;
    private Screen currentScreen;
    /**
     * Stays false until the loop has run an update, so system paints before that, or right after a
     * screen change, draw nothing.
     */
    private boolean needsRepaint;
    public static final int ACTION_START = 1;
    public static final int ACTION_NONE = 0;
    public static final int ACTION_CONFIRM = 1;
    public static int keyCode;
    /**
     * 1 from keyPressed until keyReleased; cleared on every screen change so a key still held does
     * not act on the new screen.
     */
    public static int keyHeld;
    public static int gameAction;
    public static boolean soundReset;
    public static boolean needsReload;
    /**
     * -1 means no change is requested; screens set 0 or 1, and the meaning of each depends on the
     * current state.
     */
    public static byte nextState;
    public static final byte STATE_GAME = 0;
    public static final byte STATE_SPLASH = 1;
    public static final byte STATE_MENU = 2;
    public static final byte STATE_NAME_ENTRY = 3;

    public GameCanvas(GameMidlet midlet)
    {
        this.midlet = midlet;
    }

    public void startGame()
    {
        nextState = -1;
        // Set the script to draw the title screen
        state = STATE_SPLASH;
        // Create the title screen
        currentScreen = new SplashScreen(midlet);
        currentScreen.enter(ACTION_NONE);
        needsRepaint = false;
    }

    public void show()
    {
        // The loop starts before setCurrent, and wasHidden is cleared so the showNotify that
        // setCurrent triggers does not start a second loop.
        startLoop();
        wasHidden = false;
        Display display = Display.getDisplay(midlet);
        display.setCurrent(this);
    }

    synchronized void startLoop()
    {
        running = true;
        new Thread(this).start();
    }

    public void stopLoop()
    {
        running = false;
    }

    public void run()
    {
        // A loop that hideNotify stopped during its sleep sees running set again; it ends on
        // finding itself replaced, and this one waits for that.
        Thread previous = loopThread;
        loopThread = Thread.currentThread();
        try
        {
            if (previous != null)
            {
                previous.join();
            }
        }
        catch (InterruptedException e)
        {
        }
        // Mark the current time
        lastTime = System.currentTimeMillis();
        // While the game prevails..
        while (running && loopThread == Thread.currentThread())
        {
            // Get the elapsed ticks..
            frameDelta = (short) (System.currentTimeMillis() - lastTime);
            // If time has passed, move the current time
            if (frameDelta > 0)
            {
                // lastTime moves only when at least one millisecond has passed, so very short
                // frames add their time to the next delta.
                lastTime = System.currentTimeMillis();
            }
            // Wait only if needed
            if (state != STATE_SPLASH && frameDelta < 100)
            {
                try
                {
                    // Tops the frame up to 100 ms from lastTime, so a 30 ms delta sleeps 70 ms;
                    // the splash screen uses 80 ms instead, below.
                    Thread.sleep(100 - frameDelta);
                }
                catch (Exception e)
                {
                }
            }
            // Run the main menu at a faster rate
            if (state == STATE_SPLASH && frameDelta < 80)
            {
                try
                {
                    Thread.sleep(80 - frameDelta);
                }
                catch (Exception e)
                {
                }
            }
            // Update comes first, then a synchronous repaint: serviceRepaints blocks until paint
            // has run, so the frame is drawn before a transition replaces currentScreen.
            currentScreen.update();
            needsRepaint = true;
            repaint();
            serviceRepaints();
            // Check for next state
            if (nextState != -1)
            {
                // A transition first lets the old screen release its state. needsReload, set by a
                // screen such as NameEntryScreen on confirm, then saves the config and rebuilds
                // the sound players before the next screen starts.
                currentScreen.exit();
                currentScreen = null;
                if (needsReload)
                {
                    GameMidlet.saveConfig();
                    GameMidlet.sound.stopAll();
                    GameMidlet.loadSounds();
                    midlet.applySoundSettings();
                    if (soundReset)
                    {
                        GameMidlet.sound.playSound(SoundManager.SOUND_MENU);
                    }
                    needsReload = false;
                    soundReset = false;
                }
                // The switch reads the old state. From GAME, 0 goes to the splash and 1 to name
                // entry; from SPLASH, 0 starts a game and 1 opens the menu; from MENU, 0 returns
                // to the splash and 1 quits; from NAME_ENTRY, 0 returns to the splash.
                switch (state)
                {
                    case STATE_GAME:
                        if (nextState == 0)
                        {
                            currentScreen = new SplashScreen(midlet);
                            currentScreen.enter(ACTION_CONFIRM);
                            state = STATE_SPLASH;
                        }
                        if (nextState == 1)
                        {
                            currentScreen = new NameEntryScreen(midlet);
                            currentScreen.enter(ACTION_NONE);
                            state = STATE_NAME_ENTRY;
                        }
                        break;
                    case STATE_SPLASH:
                        if (nextState == 0)
                        {
                            currentScreen = new GameScreen(midlet);
                            currentScreen.enter(ACTION_NONE);
                            state = STATE_GAME;
                        }
                        if (nextState == 1)
                        {
                            currentScreen = new MenuScreen(midlet);
                            currentScreen.enter(ACTION_NONE);
                            state = STATE_MENU;
                        }
                        break;
                    case STATE_MENU:
                        if (nextState == 0)
                        {
                            currentScreen = new SplashScreen(midlet);
                            // SplashScreen gets mode 2 (STATE_MENU) here, and ACTION_CONFIRM
                            // (1) on the other paths.
                            currentScreen.enter(STATE_MENU);
                            state = STATE_SPLASH;
                        }
                        if (nextState == 1)
                        {
                            // Quit game
                            midlet.quit();
                            running = false;
                        }
                        break;
                    case STATE_NAME_ENTRY:
                        if (nextState == 0)
                        {
                            currentScreen = new SplashScreen(midlet);
                            currentScreen.enter(ACTION_CONFIRM);
                            state = STATE_SPLASH;
                        }
                        break;
                }
                nextState = -1;
                keyHeld = 0;
                needsRepaint = false;
                // Restarting the clock keeps the time spent building the new screen out of its
                // first frameDelta.
                lastTime = System.currentTimeMillis();
            }
            // Free up the CPU for other threads
            Thread.yield();
        }
    }

    public void paint(Graphics g)
    {
        if (!needsRepaint)
        {
            return;
        }
        // While a change is pending, the frame that requested it is shown as a white screen
        // instead of the old screen's render.
        if (nextState != -1)
        {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, GameMidlet.SCREEN_WIDTH, GameMidlet.SCREEN_HEIGHT);
            return;
        }
        currentScreen.render(g);
    }

    protected void keyPressed(int k)
    {
        keyCode = k;
        try
        {
            // getGameAction throws for a key code that is not valid; gameAction then keeps its
            // earlier value.
            gameAction = getGameAction(k);
        }
        catch (Exception exception)
        {
        }
        keyHeld = 1;
    }

    protected void keyReleased(int k)
    {
        keyHeld = 0;
    }

    public void hideNotify()
    {
        // Only flags the loop to stop; it ends after its current pass, and wasHidden tells
        // showNotify to start a new one.
        running = false;
        wasHidden = true;
    }

    public synchronized void showNotify()
    {
        // Resume logic loop if it was stopped by hideNotify
        if (wasHidden)
        {
            startLoop();
            // If in gameplay
            if (state == STATE_GAME)
            {
                // The cast relies on STATE_GAME only ever holding a GameScreen.
                GameScreen gs = (GameScreen) currentScreen;
                // Pause the game immediately
                if (gs.introTicks == 0 && gs.playing)
                {
                    // Opening the in-game menu pauses play on return; a game still in its intro or
                    // not playing is left alone.
                    gs.menuOpen = true;
                }
            }
        }
    }
}
