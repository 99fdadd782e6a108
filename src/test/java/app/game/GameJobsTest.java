/*
 * Plays the whole game end to end in MicroEmulator through Phone's helpers. Each test starts the
 * MIDlet with Phone.start, presses keys through the host, and waits on the game's static fields.
 * It then checks those fields, or the CfgData record as Phone.saved renders it. start quits any
 * running game first, and unless asked to keep it, it deletes the record store, so each test
 * begins from the game's defaults or from a table it saved on purpose. saveTable and missOnce are
 * steps shared between tests, and loops counts canvas loop threads by their stack frames.
 */
package app.game;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static app.game.Phone.*;
import static org.junit.Assert.*;

/**
 * One test for each job of the game, run in MicroEmulator as the phone starts it and driven with
 * the phone's keys.
 */
public class GameJobsTest
{
    /**
     * The record a fresh store gets, in Phone.saved's layout: eight slots, each named with eight
     * dots and holding score 0 and level 0. After them come the player name, volume 6, vibration
     * on and language 0.
     */
    static final String DEFAULTS = "......../0/0 ......../0/0 ......../0/0 ......../0/0 "
            + "......../0/0 ......../0/0 ......../0/0 ......../0/0 ........ 6 true 0";

    /** Starts the game and saves a score table through it, the first three entries out of reach. */
    static void saveTable() throws Exception
    {
        // Starts from an empty store, and resetConfig clears what was loaded, so only the entries
        // set below reach the record.
        start(false);
        GameMidlet.resetConfig();
        for (int i = 0; i < GameMidlet.SLOT_COUNT; i++)
        {
            GameMidlet.slotNames[i].setLength(0);
            GameMidlet.slotNames[i].append("PLAYER").append(i);
            // The first three scores are 999999, 999998 and 999997, which a test round cannot
            // beat. Any positive score therefore ranks fourth, at index 3, and zero ranks nowhere.
            GameMidlet.slotScores[i] = i < 3 ? 999999 - i : 0;
            // The flags run from 1 to 8 and are stored as each slot's level field, so a shifted
            // entry can be traced by its flag.
            GameMidlet.slotFlags[i] = i + 1;
        }
        GameMidlet.saveConfig();
    }

    @Test
    public void startLoadsAssetsShowsSplashAndWritesDefaults() throws Exception
    {
        start(false);
        assertTrue(screen() instanceof SplashScreen);
        assertEquals(GameCanvas.STATE_SPLASH, GameCanvas.state);
        for (int i = 0; i < GameMidlet.SPRITE_COUNT; i++)
        {
            assertNotNull(GameMidlet.sprites[i]);
            assertEquals(18, GameMidlet.spriteData[i].length);
        }
        assertNotNull(GameMidlet.niceFont);
        assertNotNull(GameMidlet.wideFont);
        assertEquals(DEFAULTS, saved());
    }

    @Test
    public void splashMenuStartsRoundOrOpensOptions() throws Exception
    {
        start(false);
        // A key pressed while the logo intro still plays is ignored, so the menu can only be
        // opened through fromSplash, which waits for menuShown.
        press(SOFT_LEFT);
        assertEquals("keys wait for the intro", GameCanvas.STATE_SPLASH, GameCanvas.state);
        fromSplash(SOFT_LEFT);
        assertTrue(screen() instanceof GameScreen);
        start(false);
        fromSplash(SOFT_RIGHT);
        assertTrue(screen() instanceof MenuScreen);
    }

    @Test
    public void roundScoresMissesClearsLevelAndEndsOnTime() throws Exception
    {
        start(false);
        GameScreen game = startRound();
        // A miss at 0 points stays at 0, and the hammer sticks until keys are pressed.
        missOnce(game);
        assertEquals(0, GameScreen.score);
        Thread.sleep(500);
        assertTrue(GameScreen.hitTimer > 0);
        // '0' is not in HOLE_KEYS, so these presses only shake the hammer loose and never hit or
        // miss a hole.
        pressUntil('0', "the hammer to come free", () -> GameScreen.hitTimer == 0);

        int score = GameScreen.score;
        hitNextTarget(game);
        assertTrue(GameScreen.score > score);
        // The first level starts with 20 targets, so one hit leaves 19.
        assertEquals(19, GameScreen.targetsLeft);
        score = missOnce(game);
        // A miss costs 100 points here, because the earlier hit left the score above 100.
        assertEquals(score - 100, GameScreen.score);
        pressUntil('0', "the hammer to come free", () -> GameScreen.hitTimer == 0);

        while (GameScreen.targetsLeft > 0)
        {
            hitNextTarget(game);
        }
        int timeLeft = GameScreen.timeLeft;
        score = GameScreen.score;
        // Clearing a level adds 200 points per second left and 40 seconds, capped at 99. For
        // example, 30 seconds left gives 6000 points and 70 seconds, while 70 seconds left gives
        // 14000 points and 99 seconds. The second level has 23 targets.
        waitFor("the next level", () -> GameScreen.levelIndex == 1);
        assertEquals(23, GameScreen.targetsLeft);
        assertEquals(score + timeLeft * 200, GameScreen.score);
        assertEquals(Math.min(99, timeLeft + 40), GameScreen.timeLeft);

        // With one second left the round ends within about a second. The fresh table holds only
        // zero scores, so the score reaches rank 0.
        GameScreen.timeLeft = 1;
        waitFor("the high-score check", () -> GameCanvas.state == GameCanvas.STATE_NAME_ENTRY);
        assertEquals(0, GameMidlet.newRank);
    }

    /** Hammers an empty hole, again if a target came up there first; returns the score before. */
    static int missOnce(GameScreen game) throws InterruptedException
    {
        // A target can come up in the chosen hole between emptyHole and the press, turning the
        // press into a hit. Only a miss leaves hitTimer above zero, so the loop tries again until
        // one does.
        while (true)
        {
            int score = GameScreen.score;
            press(HOLE_KEYS.charAt(emptyHole(game)));
            if (GameScreen.hitTimer > 0)
            {
                return score;
            }
        }
    }

    /**
     * Threads in the canvas loop, counting those of earlier tests' MIDlets that were left waiting
     * for a repaint when they ended.
     */
    private static long loops()
    {
        // Threads left waiting by earlier tests' MIDlets are counted too, which is why the pause
        // test compares the count before and after rather than expecting one.
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(call -> call.getMethodName().equals("run")
                        && call.getClassName().equals(GameCanvas.class.getName())))
                .count();
    }

    @Test
    public void pauseMenuContinuesExitsAndOpensWhenHidden() throws Exception
    {
        GameMidlet midlet = start(false);
        startRound();
        // The pause menu may ignore keys for a while, so the soft key is pressed again until it
        // reacts.
        pressUntil(SOFT_LEFT, "the pause menu", () -> GameScreen.menuOpen);
        pressUntil(SOFT_LEFT, "Continue", () -> !GameScreen.menuOpen);
        assertEquals(GameCanvas.STATE_GAME, GameCanvas.state);

        GameCanvas canvas = canvas();
        // Showing another displayable hides the canvas, as an incoming call would, and bringing
        // the canvas back must open the pause menu by itself.
        Display.getDisplay(midlet).setCurrent(new Form("call"));
        waitFor("the canvas to hide", () -> !canvas.isShown());
        Thread.sleep(300);
        Display.getDisplay(midlet).setCurrent(canvas);
        waitFor("the pause menu", () -> GameScreen.menuOpen);
        // Hidden and shown again within a frame, the canvas still runs a single loop.
        long loops = loops();
        canvas.hideNotify();
        canvas.showNotify();
        Thread.sleep(500);
        // An equal count means the quick hide and show did not start a second loop next to the
        // first.
        assertEquals(loops, loops());

        // Exit in the pause menu ends the round and goes back to the splash screen.
        pressUntil(SOFT_RIGHT, "Exit", () -> GameCanvas.state == GameCanvas.STATE_SPLASH);
        assertTrue(screen() instanceof SplashScreen);
    }

    @Test
    public void newHighScoreTakesItsRankAndNameIsEntered() throws Exception
    {
        saveTable();
        // Keeps the table saveTable wrote, so the round's score competes with it.
        start(true);
        GameScreen game = startRound();
        hitNextTarget(game);
        int score = GameScreen.score;
        GameScreen.timeLeft = 1;
        waitFor("name entry", () -> GameCanvas.state == GameCanvas.STATE_NAME_ENTRY);
        // One hit gives a positive score, which ranks below the three high entries. It is inserted
        // at index 3 with a dotted name and flag 1, for the first level.
        assertEquals(3, GameMidlet.newRank);
        assertEquals("PLAYER2", GameMidlet.slotNames[2].toString());
        assertEquals("........", GameMidlet.slotNames[3].toString());
        assertEquals(score, GameMidlet.slotScores[3]);
        assertEquals(1, GameMidlet.slotFlags[3]);
        // The entries below move down one place, so PLAYER6 lands in the last slot with its flag 7
        // and PLAYER7 falls off.
        assertEquals("PLAYER3", GameMidlet.slotNames[4].toString());
        assertEquals("PLAYER6", GameMidlet.slotNames[7].toString());
        assertEquals(7, GameMidlet.slotFlags[7]);

        // Gives the name entry screen time to pass its key delay before the first key is read.
        Thread.sleep(400);
        // Pressing '2' twice puts A and then B at the first place, RIGHT and '3' put D at the
        // second, and LEFT and '2' step the first place from B to C. SOFT_RIGHT then leaves name
        // entry for the splash screen.
        for (int key : new int[] {'2', '2', RIGHT, '3', LEFT, '2', SOFT_RIGHT})
        {
            press(key);
        }
        waitFor("the splash screen", () -> GameCanvas.state == GameCanvas.STATE_SPLASH);
        assertEquals("CD......", GameMidlet.slotNames[3].toString());
        assertEquals("CD......", GameMidlet.playerName.toString());
        // The saved record holds the new entry between the shifted ones, and the player name is
        // kept as well.
        assertTrue(saved().contains("PLAYER2/999997/3 CD....../" + score + "/1 PLAYER3/0/4"));
        assertTrue(saved().contains(" CD...... 6 "));

        // No points beat no entry: back to the splash menu, the table as it was.
        startRound();
        // Without a hit the score stays 0, which beats no entry, so newRank is -1 and name entry
        // is skipped.
        GameScreen.timeLeft = 1;
        waitFor("the splash screen", () -> GameCanvas.state == GameCanvas.STATE_SPLASH);
        assertEquals(-1, GameMidlet.newRank);
        assertEquals("CD......", GameMidlet.slotNames[3].toString());
    }

    @Test
    public void optionsChangeSettingsAndSaveThemOnLeaving() throws Exception
    {
        saveTable();
        start(true);
        fromSplash(SOFT_RIGHT);
        MenuScreen menu = (MenuScreen) screen();
        // Holds the first page of the help text, whose length sets where scrolling stops.
        String[] help = ((String[][]) get(menu, "helpText"))[0];

        // FIRE on the first menu entry opens the instructions, state 1.
        press(FIRE);
        assertEquals(1, get(menu, "state"));
        // Once subOffset reaches 16, lineOffset stops at nine lines before the end of the help
        // text, and further DOWN presses leave it there.
        pressUntil(DOWN, "the instructions' end", () -> (Integer) get(menu, "subOffset") == 16);
        assertEquals(help.length - 9, get(menu, "lineOffset"));
        press(DOWN);
        assertEquals(help.length - 9, get(menu, "lineOffset"));
        // The loop is capped at 50 presses, so a scroll that never reaches 0 fails the test
        // instead of hanging it.
        for (int i = 0; i < 50 && (Integer) get(menu, "lineOffset") > 0; i++)
        {
            press(UP);
        }
        assertEquals(0, get(menu, "lineOffset"));
        press(SOFT_RIGHT);
        assertEquals(0, get(menu, "state"));

        // The second entry opens state 2. There, SOFT_LEFT asks for confirmation, SOFT_LEFT again
        // cancels and keeps the table, and SOFT_LEFT followed by SOFT_RIGHT clears it.
        press(DOWN);
        press(SOFT_LEFT);
        assertEquals(2, get(menu, "state"));
        press(SOFT_LEFT);
        assertEquals("the reset asks first", 1, get(menu, "confirmStep"));
        press(SOFT_LEFT);
        assertEquals(0, get(menu, "confirmStep"));
        assertEquals("PLAYER0", GameMidlet.slotNames[0].toString());
        press(SOFT_LEFT);
        press(SOFT_RIGHT);
        assertEquals(0, get(menu, "confirmStep"));
        assertEquals("........", GameMidlet.slotNames[0].toString());
        assertEquals(0, GameMidlet.slotScores[0]);
        press(SOFT_RIGHT);
        assertEquals(0, get(menu, "state"));

        press(DOWN);
        // Starting from 6, five RIGHT presses stop at 10, and eleven LEFT presses stop at 0, so
        // the volume is held to 0..10.
        for (int i = 0; i < 5; i++)
        {
            press(RIGHT);
        }
        assertEquals(10, GameMidlet.volumeLevel);
        for (int i = 0; i < 11; i++)
        {
            press(LEFT);
        }
        assertEquals(0, GameMidlet.volumeLevel);

        // FIRE on the fourth entry turns vibration off. The fifth entry opens the language list,
        // state 5, where two DOWN presses from language 0 choose language 2 and return to the
        // menu.
        press(DOWN);
        press(FIRE);
        assertFalse(GameMidlet.vibrationOn);
        press(DOWN);
        press(FIRE);
        assertEquals(5, get(menu, "state"));
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(2, GameMidlet.languageIndex);
        assertEquals(0, get(menu, "state"));
        Thread.sleep(300);
        // The sixth entry opens state 6, and SOFT_RIGHT returns from it.
        press(DOWN);
        press(FIRE);
        assertEquals(6, get(menu, "state"));
        press(SOFT_RIGHT);
        assertEquals(0, get(menu, "state"));

        // Changes stay in memory until the options are left, so the record still holds saveTable's
        // table.
        assertTrue("nothing is saved before leaving", saved().startsWith("PLAYER0/999999/1"));
        pressUntil(SOFT_RIGHT, "the splash screen", () -> GameCanvas.state == GameCanvas.STATE_SPLASH);
        // After leaving, the record holds the cleared table, volume 0, vibration off and language
        // 2, with the name still dotted as resetConfig left it.
        assertEquals(DEFAULTS.replace("6 true 0", "0 false 2"), saved());
    }

    @Test
    public void settingsAreLoadedOnNextStartAndMalformedOnesReset() throws Exception
    {
        start(false);
        GameMidlet.slotNames[0].setLength(0);
        GameMidlet.slotNames[0].append("KEPT..");
        GameMidlet.slotScores[0] = 1234;
        GameMidlet.volumeLevel = 3;
        GameMidlet.vibrationOn = false;
        GameMidlet.languageIndex = 4;
        GameMidlet.saveConfig();
        // Clears the values in memory, so after the restart they can only have come from the
        // store.
        GameMidlet.resetConfig();
        start(true);
        assertEquals("KEPT..", GameMidlet.slotNames[0].toString());
        assertEquals(1234, GameMidlet.slotScores[0]);
        assertEquals(3, GameMidlet.volumeLevel);
        assertFalse(GameMidlet.vibrationOn);
        assertEquals(4, GameMidlet.languageIndex);

        // Replaces the record with three bytes that do not parse as a whole record. Loading then
        // falls back to the defaults and writes them back.
        RecordStore.deleteRecordStore("CfgData");
        RecordStore store = RecordStore.openRecordStore("CfgData", true);
        store.addRecord(new byte[] {0, 9, 'X'}, 0, 3);
        store.closeRecordStore();
        start(true);
        assertEquals(6, GameMidlet.volumeLevel);
        assertEquals(DEFAULTS, saved());
    }

    @Test
    public void quitInOptionsEndsTheMidlet() throws Exception
    {
        GameMidlet midlet = start(false);
        fromSplash(SOFT_RIGHT);
        // UP from the first entry wraps to the last, where SOFT_LEFT quits.
        press(UP);
        press(SOFT_LEFT);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void soundPlaysMusicAndHitsUnlessVolumeIsZero() throws Exception
    {
        start(false);
        // Music, on player 1, starts at launch, while the hit sound, on player 0, starts only once
        // a target is hit.
        assertEquals(Player.STARTED, SoundManager.players[1].getState());
        assertNotEquals(Player.STARTED, SoundManager.players[0].getState());
        GameScreen game = startRound();
        hitNextTarget(game);
        assertEquals(Player.STARTED, SoundManager.players[0].getState());

        // Volume 0 is saved and then kept across the restart, so neither the music nor the hit
        // sound starts.
        GameMidlet.resetConfig();
        GameMidlet.volumeLevel = 0;
        GameMidlet.saveConfig();
        start(true);
        assertNotEquals(Player.STARTED, SoundManager.players[1].getState());
        game = startRound();
        hitNextTarget(game);
        assertNotEquals(Player.STARTED, SoundManager.players[0].getState());
    }
}
