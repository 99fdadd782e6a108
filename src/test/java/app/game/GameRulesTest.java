/*
 * Checks the scoring, timing and input rules one frame at a time. The Before method starts the
 * game and stops the canvas loop, so each test builds its own screen and calls Phone.frame, which
 * sets a 100 ms frameDelta and runs update, then render. round seeds GameScreen.random with 1 and
 * skips the intro. nextTarget and hitAfter count how many frames a target has been up before its
 * hole's key is held for one frame. Tests set static fields such as score or timeLeft directly
 * before the frames they check.
 */
package app.game;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

import static app.game.Phone.*;
import static org.junit.Assert.*;

/**
 * The rules the jobs rest on, with the canvas loop stopped and each screen run frame by frame.
 */
public class GameRulesTest
{
    private GameMidlet midlet;

    @Before
    public void startGame() throws Exception
    {
        midlet = start(false);
        // With the loop stopped, only the test's own frame calls update the screen, so frame
        // counts are exact.
        stopLoop();
    }

    /** A round past its intro, its first level's targets drawn from the given types. */
    private GameScreen round(byte... types)
    {
        GameScreen game = new GameScreen(midlet);
        game.enter(0);
        // Set after enter, so the seed is in place from the first frame on.
        GameScreen.random = new Random(1);
        GameScreen.introTicks = 0;
        if (types.length > 0)
        {
            // Replaces the first level's type list, so that with, for example, types 4 and 5 only
            // those targets come up.
            game.typeWeights[0] = types;
        }
        for (int i = 0; i < 3; i++)
        {
            frame(game);
        }
        return game;
    }

    /** Runs frames until a target comes up in a hole; returns the hole, its target at frame 0. */
    private static int nextTarget(GameScreen game)
    {
        for (int i = 0; i < 500; i++)
        {
            // Holes taken before the frame are noted, so that a target already up is not mistaken
            // for a new one. A hole counts as taken when slotPos[h][2] >= 0.
            boolean[] taken = new boolean[9];
            for (int h = 0; h < 9; h++)
            {
                taken[h] = game.slotPos[h][2] >= 0;
            }
            frame(game);
            for (int h = 0; h < 9; h++)
            {
                if (!taken[h] && game.slotPos[h][2] >= 0)
                {
                    return h;
                }
            }
        }
        throw new AssertionError("no target came up");
    }

    /** Hits the hole's target once it has been up for the given number of frames. */
    private static int hitAfter(GameScreen game, int hole, int frames)
    {
        for (int i = 0; i < frames; i++)
        {
            frame(game);
        }
        int score = GameScreen.score;
        frame(game, HOLE_KEYS.charAt(hole));
        // The score change from the single frame with the key held.
        return GameScreen.score - score;
    }

    @Test
    public void timingBonusDependsOnTheFrameHit()
    {
        // Type 0 scores 5, with 500 more up to frame 5 and 200 at frame 6.
        GameScreen game = round();
        int hole = nextTarget(game);
        // Hit at frame 5, a type 0 target scores 5 + 500 = 505, and the hole shows the 500 bonus.
        // At frame 6 it scores 5 + 200 = 205, and at frame 7 it scores only 5.
        assertEquals(505, hitAfter(game, hole, 5));
        assertEquals(500, game.points[hole]);
        assertEquals(205, hitAfter(game, nextTarget(game), 6));
        assertEquals(5, hitAfter(game, nextTarget(game), 7));
        // Three hits take the 20 targets down to 17.
        assertEquals(17, GameScreen.targetsLeft);
    }

    @Test
    public void timingBonusIsLockedPerHoleWhileItsPointsShow()
    {
        GameScreen game = round();
        int locked = 0;
        int free = 0;
        // A hole whose earlier points still show (popTimers above zero) gives only the base 5,
        // even when hit at frame 0. The loop runs until at least one such hole is found, capped at
        // 20 targets.
        for (int i = 0; i < 20 && locked == 0; i++)
        {
            int hole = nextTarget(game);
            boolean showing = GameScreen.popTimers[hole] > 0;
            assertEquals(showing ? 5 : 505, hitAfter(game, hole, 0));
            locked += showing ? 1 : 0;
            free += showing ? 0 : 1;
        }
        assertTrue(locked > 0 && free > 0);
    }

    @Test
    public void penaltyTargetVibratesAndLocksTheHammer()
    {
        GameScreen game = round((byte) 4, (byte) 5);
        // The penalty types score 0, leave targetsLeft at 20 and vibrate for 800 ms.
        assertEquals(0, hitAfter(game, nextTarget(game), 0));
        assertEquals(20, GameScreen.targetsLeft);
        assertEquals("[800]", vibrations.toString());
        int frames = 0;
        // A negative hitTimer locks the hammer, and empty holes pressed during the lock cause no
        // miss. The lock lasts 20 frames, which is 2 seconds at 100 ms per frame.
        while (GameScreen.hitTimer < 0)
        {
            frame(game, HOLE_KEYS.charAt(emptyHole(game)));
            frames++;
        }
        assertEquals("no miss while locked", "[800]", vibrations.toString());
        assertEquals(20, frames);
        // The hammer is free again once a short pause has passed.
        hitAfter(game, nextTarget(game), 3);
        assertEquals("[800, 800]", vibrations.toString());
    }

    @Test
    public void missCostsPointsAndSticksTheHammerUntilKeysArePressed()
    {
        GameScreen game = round();
        GameScreen.score = 150;
        // A miss from 150 takes 100 and vibrates for 250 ms.
        assertEquals(-100, hitAfter(game, emptyHole(game), 0));
        assertEquals("[250]", vibrations.toString());
        // Thirty frames, or 3 seconds, without keys do not free the hammer.
        for (int i = 0; i < 30; i++)
        {
            frame(game);
        }
        assertTrue("stuck without keys", GameScreen.hitTimer > 0);
        int presses = 0;
        while (GameScreen.hitTimer > 0)
        {
            frame(game, '0');
            presses++;
        }
        // Each press shakes the hammer twice: once in update and once as it is drawn.
        assertEquals(5, presses);
        // From 50 a miss takes only 50, because the score does not go below 0.
        assertEquals(-50, hitAfter(game, emptyHole(game), 4));
    }

    @Test
    public void clockTargetAddsFiveSecondsUpTo99()
    {
        GameScreen game = round((byte) 8);
        int hole = nextTarget(game);
        GameScreen.beatAccum = 0;
        GameScreen.timeLeft = 90;
        // The clock target scores 0, adds 5 seconds, shows 5 at its hole and leaves targetsLeft
        // unchanged. From 97 the 5 seconds stop at 99.
        assertEquals(0, hitAfter(game, hole, 0));
        assertEquals(95, GameScreen.timeLeft);
        assertEquals(5, game.points[hole]);
        assertEquals(20, GameScreen.targetsLeft);
        GameScreen.beatAccum = 0;
        GameScreen.timeLeft = 97;
        hitAfter(game, nextTarget(game), 0);
        assertEquals(99, GameScreen.timeLeft);
    }

    @Test
    public void newScoreTakesItsRankAndShiftsTheEntriesBelow()
    {
        GameScreen game = round();
        // With levelIndex 2, a new entry gets flag 3.
        GameScreen.levelIndex = 2;
        GameMidlet.playerName.setLength(0);
        GameMidlet.playerName.append("ME");
        // Runs from rank 0 to SLOT_COUNT; the last pass is a score that places nowhere.
        for (int rank = 0; rank <= GameMidlet.SLOT_COUNT; rank++)
        {
            for (int i = 0; i < GameMidlet.SLOT_COUNT; i++)
            {
                GameMidlet.slotNames[i].setLength(0);
                GameMidlet.slotNames[i].append("N").append(i);
                GameMidlet.slotScores[i] = (8 - i) * 1000;
                GameMidlet.slotFlags[i] = i;
            }
            // The score is 500 above the entry at rank. For example, rank 2 gives 6500, which goes
            // between N1/7000 and N2/6000.
            GameScreen.score = (8 - rank) * 1000 + 500;
            GameCanvas.nextState = -1;
            // checkHighScore is called with 100 ms frames until it sets nextState.
            while (GameCanvas.nextState == -1)
            {
                GameCanvas.frameDelta = 100;
                game.checkHighScore();
            }
            StringBuilder table = new StringBuilder();
            for (int i = 0; i < GameMidlet.SLOT_COUNT; i++)
            {
                table.append(GameMidlet.slotNames[i]).append('/').append(GameMidlet.slotScores[i]).append('/')
                        .append(GameMidlet.slotFlags[i]).append(' ');
            }
            String expected = "N0/8000/0 N1/7000/1 N2/6000/2 N3/5000/3 N4/4000/4 N5/3000/5 N6/2000/6 N7/1000/7 ";
            if (rank < GameMidlet.SLOT_COUNT)
            {
                int at = expected.indexOf("N" + rank + "/");
                // The new entry goes in before the entry it beats, and the lowest entry, N7, drops
                // off the end.
                expected = (expected.substring(0, at) + "ME/" + GameScreen.score + "/3 " + expected.substring(at))
                        .replaceAll(" N7/1000/7 $", " ");
            }
            assertEquals(expected, table.toString());
            assertEquals(rank < GameMidlet.SLOT_COUNT ? rank : -1, GameMidlet.newRank);
            // nextState is 1 when the score placed and 0 when it did not.
            assertEquals(rank < GameMidlet.SLOT_COUNT ? 1 : 0, GameCanvas.nextState);
        }
    }

    /** Keys are read again once the screen's key delay has passed. */
    private static void tap(Screen screen, int key)
    {
        // Five 100 ms frames pass the screen's key delay, so the key in the next frame is read.
        for (int i = 0; i < 5; i++)
        {
            frame(screen);
        }
        frame(screen, key);
    }

    @Test
    public void multiTapCyclesEachKeysLettersAndWraps()
    {
        NameEntryScreen entry = new NameEntryScreen(midlet);
        entry.enter(0);
        String[] letters = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", " !.:"};
        for (int k = 0; k < letters.length; k++)
        {
            // Tapping key k i + 1 times gives letters[k] at position i modulo its length, so the
            // last tap wraps back to the first letter.
            for (int i = 0; i <= letters[k].length(); i++)
            {
                tap(entry, "234567890".charAt(k));
                assertEquals(letters[k].charAt(i % letters[k].length()), ((String) get(entry, "enteredName")).charAt(0));
            }
        }
        // The cursor wraps from the first of the six letters to the last, and back.
        tap(entry, LEFT);
        // '2' puts A at the sixth place. RIGHT then wraps the cursor back to the first place,
        // where '3' puts D.
        tap(entry, '2');
        tap(entry, RIGHT);
        tap(entry, '3');
        assertEquals("D....A..", get(entry, "enteredName"));
    }

    @Test
    public void menuAndLanguageListWrapAround()
    {
        MenuScreen menu = new MenuScreen(midlet);
        menu.enter(0);
        // UP from the first entry wraps to the seventh, index 6, and DOWN wraps back to 0.
        tap(menu, UP);
        assertEquals(6, get(menu, "cursor"));
        tap(menu, DOWN);
        assertEquals(0, get(menu, "cursor"));
        // Four DOWN presses reach the language entry at index 4.
        for (int i = 0; i < 4; i++)
        {
            tap(menu, DOWN);
        }
        GameMidlet.languageIndex = 3;
        tap(menu, FIRE);
        assertEquals("the list opens on the language in use", 3, get(menu, "cursor"));
        // In the language list, index 4 wraps to 0. UP returns to 4, and SOFT_LEFT chooses it and
        // returns to the menu with scrollOffset back at 0.
        tap(menu, DOWN);
        tap(menu, DOWN);
        assertEquals(0, get(menu, "cursor"));
        tap(menu, UP);
        tap(menu, SOFT_LEFT);
        assertEquals(4, GameMidlet.languageIndex);
        assertEquals(0, get(menu, "state"));
        assertEquals(4, get(menu, "cursor"));
        assertEquals(0, get(menu, "scrollOffset"));
    }
}
