/*
 * Owns the application's shared state and start-up: startApp loads sprites, sprite data, two
 * bitmap fonts, saved settings and sounds, then builds the GameCanvas and shows it. Settings and
 * the eight high-score slots live in static fields that screens read and write directly.
 * saveConfig and loadConfig move them to and from a one-record RMS store. The SoundManager is
 * reached through the static sound field, and quit stops the canvas loop before notifying the
 * platform.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameMidlet extends MIDlet
{
    public static final int MAX_SCORE = 100;
    public static final int FIRST_SLOT = 0;
    public static final byte KEY_SOFT_LEFT = -1;
    public static final byte KEY_SOFT_RIGHT = -4;
    public static final byte KEY_FIRE = -26;
    public static final int BUTTON_Y = 155;
    public static final int BUTTON_X_OFFSET = 70;
    public static final int BUTTON_Y_ROW = 153;
    public static final int BUTTON_WIDTH = 62;
    public static final int TEXT_Y = 23;
    public static final int SCREEN_WIDTH = 132;
    public static final int SCREEN_HEIGHT = 176;
    /**
     * Slot that NameEntryScreen writes the entered name into.
     */
    public static int newRank;
    /**
     * Milliseconds between repeated key reads while a key is held in NameEntryScreen.
     */
    public static int KEY_REPEAT_DELAY = 200;
    public static final int SOUND_CHANNELS = 2;
    public static SoundManager sound;
    public boolean muted;
    public static short fadeLevel;
    public static short fadeElapsed;
    public static short fadeStepMs;
    private Command exitCommand;
    private Display display;
    private GameCanvas gameCanvas;
    static Image niceFontImage = null;
    static BitmapFont niceFont = null;
    static Image wideFontImage = null;
    static BitmapFont wideFont = null;
    public static final int SPRITE_COUNT = 9;
    public static Image[] sprites = new Image[SPRITE_COUNT];
    public static byte[][][] spriteData = new byte[SPRITE_COUNT][][];
    public static byte languageIndex;
    public static byte volumeLevel;
    public static boolean vibrationOn;
    public static final byte SLOT_COUNT = 8;
    public static final byte NAME_LENGTH = 6;
    /**
     * slotScores, slotFlags and slotNames are parallel, indexed by slot 0 to 7; the StringBuffers
     * in slotNames are created in startApp and must exist before any load or reset.
     */
    public static int[] slotScores = new int[SLOT_COUNT];
    public static int[] slotFlags = new int[SLOT_COUNT];
    public static StringBuffer[] slotNames = new StringBuffer[SLOT_COUNT];
    public static StringBuffer playerName = new StringBuffer();
    /**
     * Nine rows: the first eight seed the slots and the ninth seeds playerName; the scores and
     * flags parse to zero.
     */
    public static final String[][] defaultSlots =
            {{"........", "000000", "00"}, {"........", "000000", "00"},
                    {"........", "000000", "00"}, {"........", "000000", "00"},
                    {"........", "000000", "00"}, {"........", "000000", "00"},
                    {"........", "000000", "00"}, {"........", "000000", "00"},
                    {"........", "000000", "00"}};
    public static int frameIndex;
    public static int menuIndex;
    public boolean started;
    private static final String RECORD_STORE_NAME = "CfgData";
    private static RecordStore recordStore = null;
    /**
     * Glyph widths indexed by character code minus 32, the lookup NameEntryScreen uses for
     * wideCharWidths.
     */
    static byte[] niceCharWidths = {6, 4, 7, 7, 7, 4, 7, 5, 5, 5, 7, 8, 5, 6, 4, 6, 7, 6, 7,
            7, 7, 7, 7, 7, 7, 7, 4, 7, 7, 4, 7, 7, 11, 7, 7, 7, 7, 6, 6, 8, 7, 4, 5, 8, 6, 9, 8, 7, 7, 8, 7, 7, 8, 7, 7, 10, 8, 8, 7, 5,
            7, 5, 7, 7, 11, 7, 7, 7, 7, 7, 6, 7, 7, 4, 6, 7, 4, 10, 7, 7, 7, 7, 6, 7, 6, 7, 7, 9, 7, 7, 7, 7, 7, 6, 7};

    static byte[] wideCharWidths = {10, 6, 9, 9, 9, 5, 9, 6, 7, 7, 9, 11, 7, 10, 6, 8, 9, 7, 9,
            9, 9, 9, 9, 9, 9, 9, 5, 9, 9, 5, 9, 9, 15, 9, 9, 9, 9, 8, 8, 10, 9, 5, 7, 11, 9, 12, 10, 9, 9, 11, 9, 9, 11, 9, 9, 13, 11, 11,
            11, 7, 9, 7, 9, 9, 17, 9, 9, 9, 9, 9, 9, 9, 9, 5, 7, 9, 5, 13, 9, 9, 9, 9, 8, 9, 8, 9, 9, 12, 9, 9, 10, 9, 9, 7, 9};

    protected void startApp()
    {
        // Initialize game
        if (!started)
        {
            // started keeps a later startApp, which the platform calls again on resume from pause,
            // from loading everything a second time.
            started = true;
            // Prepare game
            display = Display.getDisplay(this);
            sound = new SoundManager(SOUND_CHANNELS);
            try
            {
                for (int i = 0; i < SPRITE_COUNT; i++)
                {
                    sprites[i] = Image.createImage("/data/spr" + i + ".png");
                    // Each sprite i from 0 to 8 needs a PNG and a .bin; a missing PNG throws and
                    // ends start-up, while loadSpriteData returns null instead.
                    spriteData[i] = loadSpriteData("/data/spr" + i + ".bin", this);
                }
                niceFontImage = Image.createImage("/data/fnice.png");
                niceFont = new BitmapFont();
                niceFont.init(niceFontImage, 32, 95, 23, 149, 0, niceCharWidths, 14, 128, 128);
                wideFontImage = Image.createImage("/data/fwide.png");
                wideFont = new BitmapFont();
                wideFont.init(wideFontImage, 32, 95, 23, 201, 0, wideCharWidths, 22, 132, 176);
                // The name buffers must exist before loadConfig, which fills them with setLength
                // and append.
                playerName = new StringBuffer();
                for (byte slot = 0; slot < SLOT_COUNT; slot++)
                {
                    slotNames[slot] = new StringBuffer();
                }
                loadConfig();
                // Stop sounds if running
                sound.stopAll();
                // Load sounds
                loadSounds();
                applySoundSettings();
                muted = false;
                // GameCanvas handles input and display of the game
                gameCanvas = new GameCanvas(this);
                // startGame installs the splash screen before show starts the loop that updates
                // it.
                gameCanvas.startGame();
                gameCanvas.show();
            }
            catch (Exception e)
            {
                // Any load failure ends startApp here without creating or showing the canvas.
                return;
            }
        }
    }

    public void quit()
    {
        destroyApp(false);
        notifyDestroyed();
    }

    public static void resetConfig()
    {
        resetSlotsToDefaults();
        volumeLevel = 6;
        vibrationOn = true;
        languageIndex = 0;
    }

    public static void resetSlotsToDefaults()
    {
        for (byte slot = 0; slot < SLOT_COUNT; slot++)
        {
            // Needs the slotNames buffers created in startApp; a null entry throws here.
            slotNames[slot].setLength(0);
            slotNames[slot].append(defaultSlots[slot][0]);
            slotScores[slot] = Integer.parseInt(defaultSlots[slot][1]);
            slotFlags[slot] = Integer.parseInt(defaultSlots[slot][2]);
        }
        playerName.setLength(0);
        playerName.append(defaultSlots[8][0]);
    }

    public void applySoundSettings()
    {
        // Volume level 0 disables playSound; channel 0 always takes the level, channel 1 only
        // while not muted, and setVolume affects only a started player.
        sound.setSoundEnabled(volumeLevel);
        sound.setVolume(0, volumeLevel);
        if (!muted)
        {
            sound.setVolume(1, volumeLevel);
        }
    }

    public static void saveConfig()
    {
        try
        {
            // Remove old file
            if (RecordStore.listRecordStores() != null)
            {
                // listRecordStores is non-null when the suite has any store. The old store is
                // deleted so that the record added below is the first in a fresh store and gets ID
                // 1, the ID loadConfig reads.
                RecordStore.deleteRecordStore(RECORD_STORE_NAME);
            }
            // Create new status report
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            recordStore = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
            // Layout: per slot a UTF name, an int score and a byte flag, then the player name as
            // UTF, volume as int, vibration as boolean and language as int; loadConfig must read
            // exactly this order.
            for (byte i = 0; i < SLOT_COUNT; i++)
            {
                dos.writeUTF(slotNames[i].toString());
                dos.writeInt(slotScores[i]);
                dos.writeByte(slotFlags[i]);
            }
            dos.writeUTF(playerName.toString());
            dos.writeInt(volumeLevel);
            dos.writeBoolean(vibrationOn);
            dos.writeInt(languageIndex);
            dos.close();
            // Write status report to permanent storage
            byte[] b = baos.toByteArray();
            recordStore.addRecord(b, 0, b.length);
            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    public static void loadConfig()
    {
        try
        {
            // With no store at all, defaults are written out so the next start finds record 1.
            if (RecordStore.listRecordStores() == null)
            {
                resetConfig();
                saveConfig();
                return;
            }
            recordStore = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
            byte[] b = recordStore.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            DataInputStream dis = new DataInputStream(bais);
            for (byte i = 0; i < SLOT_COUNT; i++)
            {
                slotNames[i].setLength(0);
                slotNames[i].append(dis.readUTF());
                slotScores[i] = dis.readInt();
                // readByte sign-extends, so a saved flag of 200 comes back as -56.
                slotFlags[i] = dis.readByte();
            }
            playerName.setLength(0);
            playerName.append(dis.readUTF());
            // Volume and language are stored as ints and narrowed back to bytes.
            volumeLevel = (byte) dis.readInt();
            vibrationOn = dis.readBoolean();
            languageIndex = (byte) dis.readInt();
            dis.close();
            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            // Any read failure, including a truncated or malformed record, replaces every setting
            // with defaults and rewrites the store, which saveConfig can only delete once closed.
            try
            {
                recordStore.closeRecordStore();
            }
            catch (Exception e2)
            {
            }
            resetConfig();
            saveConfig();
        }
    }

    public static void drawButtons(Graphics g, int buttonPos)
    {
        // Draw the softkey button backgrounds
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0, 53, 233);
        // buttonPos 0 fills the left button, 1 the right and 2 both; each is 62 by 23 at y 153,
        // reaching the 176-pixel bottom edge, with the right one starting at x 70.
        if (buttonPos == 0 || buttonPos == 2)
        {
            g.fillRect(0, BUTTON_Y_ROW, BUTTON_WIDTH, 23);
        }
        if (buttonPos == 1 || buttonPos == 2)
        {
            g.fillRect(BUTTON_X_OFFSET, BUTTON_Y_ROW, BUTTON_WIDTH, 23);
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean arg0)
    {
        if (gameCanvas != null)
        {
            // stopLoop only clears the running flag; the loop ends after its current pass.
            gameCanvas.stopLoop();
        }
        display.setCurrent(null);
    }

    static byte[][] loadSpriteData(String name, GameMidlet midlet)
    {
        InputStream isLoad = null;
        try
        {
            // Format: one byte giving the entry count, then per entry a length byte and that many
            // bytes, so counts and lengths run from 0 to 255. For example, 02 03 x y z 00 gives a
            // three-byte entry and an empty one.
            isLoad = midlet.getClass().getResourceAsStream(name);
            if (isLoad == null)
            {
                return null;
            }
            // At end of stream read returns -1, the array size is negative, and the catch closes
            // the stream and makes the method return null.
            byte[][] newData = new byte[isLoad.read()][];
            for (int i = 0; i < newData.length; i++)
            {
                // A length of -1 at end of stream throws in the allocation below, and the method
                // returns null.
                int length = isLoad.read();
                newData[i] = new byte[length];
                if (length > 0)
                {
                    // read may return fewer bytes than asked for; readFully waits for all of them.
                    new DataInputStream(isLoad).readFully(newData[i], 0, length);
                }
            }
            isLoad.close();
            return newData;
        }
        catch (Exception ex)
        {
            try
            {
                isLoad.close();
            }
            catch (Exception e)
            {
            }
        }
        return null;
    }

    public void vibrate(int duration)
    {
        if (vibrationOn)
        {
            try
            {
                display.vibrate(duration);
            }
            catch (Exception e)
            {
                // If display.vibrate throws, vibration is switched off, and a later saveConfig
                // stores that setting.
                vibrationOn = false;
            }
        }
    }

    public static void loadSounds()
    {
        // Both channels get the MIDI type, since SOUND_MENU indexes audio/midi in SoundManager;
        // initPlayer realizes and prefetches each player before use.
        sound.loadPlayer(1, "/data/snd1.mid", SoundManager.SOUND_MENU);
        sound.initPlayer(1);
        sound.loadPlayer(0, "/data/snd0.mid", SoundManager.SOUND_MENU);
        sound.initPlayer(0);
    }
}
