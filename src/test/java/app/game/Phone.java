package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import static org.junit.Assert.fail;

/**
 * Test helper: runs the game in MicroEmulator's headless host, presses the phone's keys and reads
 * what the game holds or stored.
 */
final class Phone
{
    static final int SOFT_LEFT = -1;
    static final int SOFT_RIGHT = -4;
    static final int FIRE = -26;
    static final int UP = -59;
    static final int DOWN = -60;
    static final int LEFT = -61;
    static final int RIGHT = -62;
    /** The digit key of each hole, as GameScreen maps them. */
    static final String HOLE_KEYS = "321654987";
    /** Every duration the game asked the phone to vibrate for. */
    static final Vector<Integer> vibrations = new Vector<Integer>();
    private static Image frameImage;

    private Phone()
    {
    }

    /**
     * Starts the game as the phone does, ending the one that runs; the record store is emptied
     * first unless keepStore.
     */
    static GameMidlet start(boolean keepStore) throws Exception
    {
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        if (old == null)
        {
            Headless.main(new String[] {"--device", System.getProperty("device"),
                    "--appclassloader", "system", "app.game.GameMidlet"});
        }
        else
        {
            if (old instanceof GameMidlet)
            {
                ((GameMidlet) old).quit();
                // Lets the old canvas loop finish its last frame.
                Thread.sleep(300);
            }
            if (!keepStore && RecordStore.listRecordStores() != null)
            {
                RecordStore.deleteRecordStore("CfgData");
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitFor("the game to start", () -> MIDletBridge.getCurrentMIDlet() != old
                && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof GameCanvas);
        final Device device = DeviceFactory.getDevice();
        if (!Proxy.isProxyClass(device.getClass()))
        {
            DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                    new Class[] {Device.class}, (proxy, method, args) -> {
                        if (method.getName().equals("vibrate"))
                        {
                            vibrations.add((Integer) args[0]);
                        }
                        return method.invoke(device, args);
                    }));
        }
        vibrations.clear();
        return (GameMidlet) MIDletBridge.getCurrentMIDlet();
    }

    static GameCanvas canvas()
    {
        return (GameCanvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    static Screen screen()
    {
        return (Screen) get(canvas(), "currentScreen");
    }

    /** Reads a field the game keeps to itself. */
    static Object get(Object owner, String name)
    {
        try
        {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out playing for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Presses a key through the host for longer than a frame, and lets the game's debounce pass. */
    static void press(int key) throws InterruptedException
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Thread.sleep(150);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(250);
    }

    /** Presses the key again until the condition holds, for screens that ignore keys for a while. */
    static void pressUntil(int key, String what, BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++)
        {
            press(key);
        }
        waitFor(what, condition);
    }

    /** Waits out the logo intro, then opens the splash menu's entry on the given soft key. */
    static void fromSplash(int softKey) throws InterruptedException
    {
        waitFor("the splash menu", () -> screen() instanceof SplashScreen
                && (Boolean) get(screen(), "menuShown"));
        pressUntil(softKey, "the splash menu to be left", () -> GameCanvas.state != GameCanvas.STATE_SPLASH);
    }

    /** Starts a round from the splash menu and waits out its intro. */
    static GameScreen startRound() throws InterruptedException
    {
        fromSplash(SOFT_LEFT);
        waitFor("the round's intro to end", () -> GameScreen.introTicks == 0);
        return (GameScreen) screen();
    }

    /** Waits for a target to come up in a hole and hits it; returns the hole. */
    static int hitNextTarget(GameScreen game) throws InterruptedException
    {
        boolean[] taken = new boolean[9];
        for (int h = 0; h < 9; h++)
        {
            taken[h] = game.slotPos[h][2] >= 0;
        }
        int hole = -1;
        long end = System.currentTimeMillis() + 30000;
        while (hole == -1 && System.currentTimeMillis() < end)
        {
            for (int h = 0; h < 9; h++)
            {
                boolean now = game.slotPos[h][2] >= 0;
                hole = now && !taken[h] ? h : hole;
                taken[h] = now;
            }
            Thread.sleep(5);
        }
        press(HOLE_KEYS.charAt(hole));
        return hole;
    }

    static int emptyHole(GameScreen game)
    {
        int hole = 0;
        while (game.slotPos[hole][2] >= 0)
        {
            hole++;
        }
        return hole;
    }

    /** Stops the canvas loop so that a test can run a screen frame by frame. */
    static void stopLoop() throws InterruptedException
    {
        canvas().stopLoop();
        Thread.sleep(300);
        frameImage = Image.createImage(132, 176);
    }

    /** One frame of the canvas loop, 100 ms long. */
    static void frame(Screen screen)
    {
        GameCanvas.frameDelta = 100;
        screen.update();
        screen.render(frameImage.getGraphics());
    }

    /** One frame with the key held, then released. */
    static void frame(Screen screen, int key)
    {
        canvas().keyPressed(key);
        frame(screen);
        canvas().keyReleased(key);
    }

    /**
     * The CfgData record as text: each slot's name/score/level, then player name, volume,
     * vibrator and language.
     */
    static String saved() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("CfgData", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < GameMidlet.SLOT_COUNT; i++)
        {
            text.append(in.readUTF()).append('/').append(in.readInt()).append('/').append(in.readByte()).append(' ');
        }
        return text.append(in.readUTF()).append(' ').append(in.readInt()).append(' ')
                .append(in.readBoolean()).append(' ').append(in.readInt()).toString();
    }
}
