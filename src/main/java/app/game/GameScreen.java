/*
 * Runs one whack-a-mole style round on a 3x3 grid of holes. update drives the per-frame logic and
 * render draws the field, hammer, score popups and overlays, both working on the same mostly
 * static state. Up to three target records are spawned into random free holes, each with a type
 * drawn from the current level's weight row, and each is animated step by step through animFrames
 * until it frees its hole. Number keys pick a hole: a target hit scores by type and timing, an
 * empty hole costs 100 points, and penalty types trigger vibration and an input lock. Play time
 * ticks down in 125 ms beats; clearing a level's target count moves to the next level with a time
 * bonus, and running out of time inserts the score into the eight-entry high-score table held in
 * GameMidlet.
 */
package app.game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The int[3] arrays are indexed by target record (0..2), while slotPos, partPos, points and
 * popTimers are indexed by hole (0..8). Static fields let update, render and checkHighScore share
 * state without passing it around.
 */
public class GameScreen extends Screen
{
    /**
     * Set by the constructor and used for the muted flag and vibrate calls.
     */
    private static GameMidlet midlet;
    public static boolean menuOpen;
    /**
     * Milliseconds during which input is ignored. It is counted down by frameDelta and reset to
     * 300 after menu toggles, penalty locks and the result step.
     */
    private static short keyDelay;
    public static Random random;
    private static boolean locked;
    private static boolean dead;
    /**
     * Passed to playSound after a non-penalty hit. Every assignment in this class sets it to 0.
     */
    private static byte combo;
    public final int spriteA;
    public final int spriteB;
    public final int startTime;
    public final int minPos;
    public final int startCount;
    public final int minScore;
    public final int scoreA;
    public final int scoreB;
    public final int scoreC;
    public final int stepCount;
    public final int timeLimit;
    public final int spawnInterval;
    /**
     * Last popup value per hole: 500 or 200 for a timed hit, or 5 for type 8. render reads it only
     * while popTimers for that hole is positive.
     */
    public int[] points;
    static int levelIndex;
    public static int spawnCount;
    private Image background;
    private Image objectsImage;
    private Image hamImage;
    private Image auxImageA;
    private Image auxImageB;
    private BitmapFont font;
    public static short selectedSlot;
    /**
     * Vertical 0/1 offset of the idle hammer. It flips each time bobTimer passes 800 ms.
     */
    private static int bobPhase;
    private static int bobTimer;
    public static int targetsLeft;
    public static int timeLeft;
    public static boolean playing;
    static short blinkTick;
    public static int score;
    /**
     * After a miss it is set to 10 and drives the hammer shake. A negative value counts up toward
     * 0 and then clears the selection. A value of 0 means a new key may select and hit.
     */
    static short hitTimer;
    /**
     * Rendered frames left in the intro banner. While it is nonzero the clock, spawning, the menu
     * key and hole keys are all disabled.
     */
    public static short introTicks;
    static int resultTicks;
    /**
     * Milliseconds since the last spawn; reaching 4000 forces a spawn.
     */
    static int spawnTimer;
    /**
     * Per hole, the y coordinate plus 10 of a rising score popup. A value of 0 or below means no
     * popup.
     */
    static int[] popTimers;
    /**
     * beatAccum gathers milliseconds into 125 ms beats, and beatCount counts beats 0..7 within a
     * second. render also uses beatCount to choose a layouts row.
     */
    static int beatCount;
    static int beatAccum;
    private static boolean penaltyPending;
    /**
     * Vibration length requested during this frame. update issues it once and then clears it.
     */
    private static int vibrateMs;
    /**
     * frameFlip toggles between 0 and 1 each time cycleTick passes 750 ms.
     */
    private short cycleTick;
    private byte frameFlip;
    private StringBuffer textBuffer;
    private int[] slotType;
    /**
     * Hole occupied by each record, or -1 if its last spawn found no free hole.
     */
    private int[] targetHole;
    /**
     * Animation state of each record: 0 when idle, a start state picked from typeFrames, or 6 for
     * the hit animation. This value is also the second index into animFrames.
     */
    private int[] slotState;
    /**
     * slotFrame is the current index into the record's sequence and slotFrames is that sequence's
     * length.
     */
    private int[] slotFrame;
    private int[] slotFrames;
    /**
     * Sprite index handed to drawSlotParts; -1 draws nothing.
     */
    private int[] slotSprite;
    private byte[] levelDone;
    /**
     * Per target type, the start states a spawn picks from with equal odds per entry, so a
     * repeated state is proportionally more likely.
     */
    public byte[][] typeFrames;
    /**
     * Per level, the target types a spawn picks from, with repeats adding weight. Row 0 holds only
     * type 0, and row 6 {0,1,2,2,3,3,4} gives type 2 a 2 in 7 chance.
     */
    public byte[][] typeWeights;
    /**
     * animFrames[type][state] is the sprite index sequence, advanced one entry per update. Entries
     * of -1 draw nothing, and row 6 of each type is the hit sequence started by startHit.
     */
    public byte[][][] animFrames;
    /**
     * Per type, the last frame that earns 500 and the last frame that still earns 200. The -1 rows
     * belong to types 4, 5 and 8, which are excluded from the timed bonus.
     */
    private short[][] typeTiming;
    /**
     * Base points added for a non-penalty hit on each type, on top of any timing bonus.
     */
    private short[][] typePoints;
    /**
     * Per hole: screen x, screen y, and the index of the record in it, or -1 when empty. Within
     * each row holes are numbered right to left, so hole 0 is at x 67 and hole 2 is at x 5.
     */
    public int[][] slotPos;
    public short[] levelTargets;
    /**
     * Hammer anchor per hole. Each entry is 8 px right of and 6 px above the matching slotPos
     * entry, for example (75,29) for hole 0 at (67,35).
     */
    public short[][] partPos;
    /**
     * One row per beatCount 0..7. Each row holds one or two records of six ints: x offset, y
     * offset, source x, source y, clip width and clip height. Each record is cut from
     * niceFontImage and drawn relative to (7,143).
     */
    int[][] layouts;
    /**
     * One row per languageIndex. The columns are, in order, the resume caption, the exit caption,
     * the intro banner and the time-over banner.
     */
    String[][] labels;
    
    public GameScreen(final GameMidlet game) {
        this.spriteA = 3;
        this.spriteB = 2;
        this.startTime = 40;
        this.minPos = 0;
        this.startCount = 10;
        this.minScore = -100;
        this.scoreA = 200;
        this.scoreB = 200;
        this.scoreC = 500;
        this.stepCount = 5;
        this.timeLimit = 800;
        this.spawnInterval = 4000;
        this.points = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        this.background = null;
        this.objectsImage = null;
        this.hamImage = null;
        this.auxImageA = null;
        this.auxImageB = null;
        this.font = null;
        this.textBuffer = new StringBuffer();
        this.slotType = new int[3];
        this.targetHole = new int[3];
        this.slotState = new int[3];
        this.slotFrame = new int[3];
        this.slotFrames = new int[3];
        this.slotSprite = new int[3];
        this.levelDone = new byte[] { 9, 7, 9, 9, 9, 9, 9, 9, 9, 9 };
        this.typeFrames = new byte[][] { new byte[] { 1, 3, 2, 2, 2 }, new byte[] { 1, 2, 2, 2, 3, 4 }, new byte[] { 1, 3, 2, 2, 2 }, new byte[] { 1, 2, 2, 3, 3, 4, 4 }, new byte[] { 2 }, new byte[] { 2 }, new byte[] { 1, 2, 2, 3 }, new byte[] { 1, 1, 2, 2, 2, 3, 3, 4 }, new byte[] { 2 } };
        this.typeWeights = new byte[][] { new byte[1], { 1 }, { 0, 1 }, { 2 }, { 3 }, { 0, 1, 2, 3 }, { 0, 1, 2, 2, 3, 3, 4 }, { 2, 2, 3, 3, 6, 6, 6 }, { 1, 1, 2, 2, 3, 5, 5, 6 }, { 0, 0, 6, 6, 6, 6, 4, 5 }, { 7 }, { 2, 2, 3, 3, 4, 6, 6, 7, 7, 7, 8 }, { 0, 0, 2, 2, 4, 5, 7, 7, 7, 8 }, { 1, 4, 4, 5, 5, 7, 7, 7, 7, 7, 8 }, { 2, 2, 2, 4, 5, 7, 7, 7, 7, 8 }, { 0, 2, 3, 4, 5, 5, 7, 7, 7, 8 }, { 3, 3, 4, 4, 4, 5, 6, 6, 7, 7, 7, 8 }, { 2, 7, 7, 7, 7, 7, 4, 4, 5, 5 }, { 7, 7, 7, 2, 2, 4, 5 } };
        this.animFrames = new byte[][][] { { new byte[] { -1 }, new byte[] { 0, 0, 0, 1, 1, 1, 0, 0, 0 }, new byte[] { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 3, 3, 2, 2, 1, 1, 0, 0 }, new byte[] { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 6, 6, 6, 5, 5, 5, 4, 4, 4, 3, 3, 2, 2, 1, 1, 0, 0 }, new byte[] { -1 }, new byte[] { -1 }, new byte[] { 14, 14, 14, 14, 14, 14, 14, 14, 15, 16, 17 } }, { new byte[] { -1 }, new byte[] { 0, 0, 1, 1, 1, 0, 0 }, new byte[] { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 6, 5, 5, 4, 4, 3, 3, 2, 2, 1, 1, 0, 0 }, new byte[] { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 9, 10, 8, 9, 10, 8, 9, 10, 7, 7, 6, 6, 5, 5, 4, 4, 3, 3, 2, 2, 1, 1, 0, 0 }, new byte[] { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 11, 12, 13, 11, 12, 13, 11, 12, 13, 7, 7, 6, 6, 5, 5, 4, 4, 3, 3, 2, 2, 1, 1, 0, 0 }, new byte[] { -1 }, new byte[] { 14, 14, 14, 14, 14, 14, 14, 14, 15, 16, 17 } }, { new byte[] { -1 }, new byte[] { 0, 0, 1, 1, 0, 0 }, new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 7, 7, 6, 5, 4, 3, 2, 1, 0 }, new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 9, 8, 7, 4, 3, 2, 1, 0 }, new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 7, 6, 5, 4, 3, 2, 1, 0 }, new byte[] { -1 }, new byte[] { 14, 14, 14, 14, 14, 14, 14, 14, 15, 16, 17 } }, { new byte[] { -1 }, new byte[] { 0, 1, 1, 0 }, new byte[] { 0, 1, 2, 3, 4, 4, 4, 3, 2, 1, 0 }, new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 8, 9, 10, 8, 9, 10, 7, 6, 5, 4, 3, 2, 1, 0 }, new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 11, 12, 11, 12, 11, 12, 11, 12, 7, 6, 5, 4, 3, 2, 1, 0 }, new byte[] { -1 }, new byte[] { 14, 14, 14, 14, 14, 14, 14, 15, 16, 17 } }, { new byte[] { -1 }, new byte[] { -1 }, new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1, 0 }, new byte[] { -1 }, new byte[] { -1 }, new byte[] { -1 }, new byte[] { 13, 14, 13, 14, 13, 14, 13, 14, 13, 14, 15, 15, 16, 16, 17, 17 } }, { new byte[] { -1 }, new byte[] { -1 }, new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1, 0 }, new byte[] { -1 }, new byte[] { -1 }, new byte[] { -1 }, new byte[] { 13, 14, 13, 14, 13, 14, 13, 14, 13, 14, 15, 15, 16, 16, 17, 17 } }, { new byte[] { -1 }, new byte[] { 0, 1, 2, 1, 0 }, new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1, 0 }, new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 8, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0 }, new byte[] { -1 }, new byte[] { -1 }, new byte[] { 10, 10, 10, 10, 10, 10, 10, 11, 12, 13, 14, 15, 16, 17 } }, { new byte[] { -1 }, new byte[] { 0, 1, 0 }, new byte[] { 0, 1, 2, 3, 4, 5, 4, 3, 2, 1, 0 }, new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 8, 7, 6, 5, 4, 3, 2, 1, 0 }, new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 8, 7, 8, 8, 7, 8, 8, 7, 6, 5, 4, 3, 2, 1, 0 }, new byte[] { -1 }, new byte[] { 11, 11, 12, 12, 11, 11, 12, 12, 11, 11, 12, 12, 13, 14, 15, 16, 17 } }, { new byte[] { -1 }, new byte[] { -1 }, new byte[] { 0, 1, 2, 3, 4, 5, 6, 1, 0 }, new byte[] { -1 }, new byte[] { -1 }, new byte[] { -1 }, new byte[] { 10, 10, 10, 10, 10, 11, 11, 11, 11 } } };
        this.typeTiming = new short[][] { { 5, 6 }, { 6, 7 }, { 5, 7 }, { 5, 7 }, { -1, -1 }, { -1, -1 }, { 5, 6 }, { 5, 7 }, { -1, -1 } };
        this.typePoints = new short[][] { { 5 }, { 10 }, { 50 }, { 30 }, { 0 }, { 0 }, { 60 }, { 100 }, { 0 } };
        this.slotPos = new int[][] { { 67, 35, -1 }, { 36, 40, -1 }, { 5, 45, -1 }, { 72, 52, -1 }, { 41, 57, -1 }, { 10, 62, -1 }, { 77, 69, -1 }, { 46, 74, -1 }, { 15, 79, -1 } };
        this.levelTargets = new short[] { 20, 23, 25, 27, 30, 33, 35, 37, 40, 45, 50, 55, 60, 65, 70, 75, 80, 85, 90 };
        this.partPos = new short[][] { { 75, 29 }, { 44, 34 }, { 13, 39 }, { 80, 46 }, { 49, 51 }, { 18, 56 }, { 85, 63 }, { 54, 68 }, { 23, 73 } };
        this.layouts = new int[][] { { 3, 1, 166, 46, 1, 3 }, { 3, 1, 166, 46, 1, 3, 4, 1, 166, 43, 1, 3 }, { 3, 1, 166, 51, 3, 3 }, { 3, 1, 166, 46, 3, 5 }, { 3, 1, 166, 46, 1, 3, 3, 4, 166, 46, 1, 2 }, { 1, 1, 164, 46, 3, 5 }, { 1, 1, 164, 51, 3, 3 }, { 3, 1, 166, 46, 1, 3, 2, 1, 164, 43, 1, 3 } };
        this.labels = new String[][] { { "Continue", "Exit", "GET READY !!!", "TIME OVER" }, { "Contin.", "Salir", "LISTO !!!", "FIN TIEMPO" }, { "Fortsetz", "Beenden", "READY !!!", "TIME OVER" }, { "Reprend.", "Sortir", "GET READY !!!", "TEMPS FINI" }, { "Riprendi", "Esci", "PRONTI !!!", "TEMPO SCADUTO" } };
        GameScreen.midlet = game;
        // Load failures are swallowed. If one load throws, the images after it in this block stay
        // null.
        try {
            this.background = Image.createImage("/data/gbg.png");
            this.objectsImage = Image.createImage("/data/gobj.png");
            this.hamImage = Image.createImage("/data/gham.png");
        }
        catch (Exception ex) {}
    }
    
    /**
     * Resets every counter, the hole table and the three records for a fresh round at level 0 with
     * 60 seconds. Setting keyDelay to 300 stops a key still held from the previous screen from
     * acting at once.
     */
    public void enter(final int n) {
        GameScreen.keyDelay = 300;
        GameScreen.spawnTimer = 0;
        GameScreen.menuOpen = false;
        GameScreen.blinkTick = 0;
        GameScreen.beatCount = 0;
        GameScreen.beatAccum = 0;
        GameScreen.bobPhase = 0;
        GameScreen.bobTimer = 0;
        GameScreen.spawnCount = 0;
        GameScreen.levelIndex = 0;
        GameScreen.timeLeft = 60;
        // targetsLeft starts at the first level's target count from levelTargets.
        GameScreen.targetsLeft = this.levelTargets[GameScreen.levelIndex];
        GameScreen.playing = true;
        GameScreen.score = 0;
        GameScreen.hitTimer = 0;
        GameScreen.selectedSlot = -1;
        // Both counters start at 59 frames: one times the intro banner and the other the pause on
        // the time-over banner.
        GameScreen.introTicks = 59;
        GameScreen.resultTicks = 59;
        GameScreen.penaltyPending = false;
        GameScreen.locked = false;
        GameScreen.dead = false;
        GameScreen.combo = 0;
        GameScreen.vibrateMs = 0;
        this.cycleTick = 0;
        this.frameFlip = 1;
        // countActiveSlots and spawnTarget find free holes by checking for -1 in every hole's
        // third entry.
        for (byte b = 0; b < 9; ++b) {
            this.slotPos[b][2] = -1;
            GameScreen.popTimers[b] = 0;
        }
        for (byte b2 = 0; b2 < 3; ++b2) {
            this.slotType[b2] = 0;
            this.targetHole[b2] = 0;
            this.slotState[b2] = 0;
            this.slotFrame[b2] = 0;
            this.slotFrames[b2] = 0;
            this.slotSprite[b2] = 0;
        }
        // Sets up the intro music fade, which render carries out one step at a time until
        // fadeLevel passes 0.
        if (!GameScreen.midlet.muted) {
            GameMidlet.fadeLevel = GameMidlet.volumeLevel;
            if (GameMidlet.fadeLevel == 0) {
                GameMidlet.fadeStepMs = 0;
            }
            else {
                // fadeStepMs is the number of milliseconds per volume step, so the intro fade
                // lasts about 4000 ms. For example, volume 5 steps every 800 ms.
                GameMidlet.fadeStepMs = (short)(4000 / GameMidlet.fadeLevel);
            }
        }
    }
    
    /**
     * Drops the references to the background, hammer and auxImageA images when leaving the screen.
     * objectsImage and auxImageB are not cleared here.
     */
    void exit() {
        this.background = null;
        this.hamImage = null;
        this.auxImageA = null;
    }
    
    /**
     * Per-frame entry point. With no menu open it runs play, or the result step once play has
     * ended. With the menu open it waits for keyDelay, then the left soft key resumes and the
     * right soft key sets nextState to 0.
     */
    public void update() {
        if (!GameScreen.menuOpen) {
            if (GameScreen.playing) {
                this.updatePlaying();
            }
            else {
                this.checkHighScore();
            }
        }
        else if (GameScreen.keyDelay > 0) {
            GameScreen.keyDelay -= GameCanvas.frameDelta;
        }
        else if (GameCanvas.keyHeld == 1) {
            if (GameCanvas.keyCode == GameMidlet.KEY_SOFT_LEFT) {
                GameScreen.keyDelay = 300;
                GameScreen.menuOpen = false;
            }
            if (GameCanvas.keyCode == GameMidlet.KEY_SOFT_RIGHT) {
                GameCanvas.nextState = 0;
            }
        }
        // Vibration is issued after the game logic, so any request made during this update is sent
        // once and then cleared.
        if (GameScreen.vibrateMs > 0) {
            GameScreen.midlet.vibrate(GameScreen.vibrateMs);
            GameScreen.vibrateMs = 0;
        }
    }
    
    /**
     * Runs one frame of play in a fixed order: clock, blink phase, level change, input and hit
     * resolution, idle hammer bob, spawning, then target animation. Because input comes before
     * animation, a key is tested against each target's frame from the previous update.
     */
    void updatePlaying() {
        // The clock stops during the intro and while the last targets of a level are finishing
        // (targetsLeft 0).
        if (GameScreen.timeLeft > 0 && GameScreen.introTicks == 0 && GameScreen.targetsLeft > 0) {
            GameScreen.beatAccum += GameCanvas.frameDelta;
            // every 8 beats of 125 ms one second of play time elapses
            while (GameScreen.beatAccum >= 125) {
                GameScreen.beatAccum -= 125;
                GameScreen.beatCount++;
                if (GameScreen.beatCount >= 8) {
                    GameScreen.beatCount = 0;
                    GameScreen.timeLeft--;
                }
            }
            // Time over goes straight to the result phase. From then on, update sends every frame
            // to checkHighScore because playing is false.
            if (GameScreen.timeLeft == 0) {
                GameScreen.beatCount = 0;
                GameScreen.beatAccum = 0;
                this.checkHighScore();
                return;
            }
        }
        // render draws the objectsImage area only while frameFlip is 1, so that area blinks with a
        // 1.5 s period.
        this.cycleTick += GameCanvas.frameDelta;
        if (this.cycleTick >= 750) {
            this.frameFlip = (byte)(1 - this.frameFlip);
            this.cycleTick -= 750;
        }
        // The next level starts only after the last remaining target has finished its animation,
        // not at the moment targetsLeft hits 0.
        if (GameScreen.targetsLeft == 0 && this.countActiveSlots() == 0) {
            this.nextLevel();
        }
        // While keyDelay is running, the menu key, hitTimer handling and hole keys are all skipped
        // for this frame.
        if (GameScreen.keyDelay > 0) {
            GameScreen.keyDelay -= GameCanvas.frameDelta;
        }
        else {
            if (GameScreen.introTicks == 0 && GameCanvas.keyHeld == 1 && GameCanvas.keyCode == GameMidlet.KEY_SOFT_LEFT) {
                GameScreen.keyDelay = 300;
                GameScreen.menuOpen = true;
            }
            // A negative hitTimer counts up once per update whether or not a key is held. After a
            // penalty (-20) this takes 20 updates, then adds a 300 ms delay and clears keyHeld so
            // the key has to be pressed again.
            if (GameScreen.hitTimer < 0) {
                ++GameScreen.hitTimer;
                if (GameScreen.hitTimer == 0) {
                    GameScreen.selectedSlot = -1;
                    if (GameScreen.penaltyPending) {
                        GameScreen.penaltyPending = false;
                        GameScreen.keyDelay = 300;
                        GameCanvas.keyHeld = 0;
                    }
                }
            }
            // A positive hitTimer left by a miss counts down only on updates with a key held, and
            // render lowers odd values as well. When it reaches 1 it jumps to -4, so the lock ends
            // 4 updates later through the branch above.
            if (GameCanvas.keyHeld == 1) {
                if (GameScreen.hitTimer > 0) {
                    --GameScreen.hitTimer;
                    if (GameScreen.hitTimer == 1) {
                        GameScreen.selectedSlot = -1;
                        GameScreen.hitTimer = -4;
                    }
                }
                if (GameScreen.hitTimer == 0 && GameScreen.introTicks == 0) {
                    // number keys 1..9 map onto the 3x3 grid of holes
                    switch (GameCanvas.keyCode) {
                        case 49: {
                            GameScreen.selectedSlot = 2;
                            break;
                        }
                        case 50: {
                            GameScreen.selectedSlot = 1;
                            break;
                        }
                        case 51: {
                            GameScreen.selectedSlot = 0;
                            break;
                        }
                        case 52: {
                            GameScreen.selectedSlot = 5;
                            break;
                        }
                        case 53: {
                            GameScreen.selectedSlot = 4;
                            break;
                        }
                        case 54: {
                            GameScreen.selectedSlot = 3;
                            break;
                        }
                        case 55: {
                            GameScreen.selectedSlot = 8;
                            break;
                        }
                        case 56: {
                            GameScreen.selectedSlot = 7;
                            break;
                        }
                        case 57: {
                            GameScreen.selectedSlot = 6;
                            break;
                        }
                    }
                }
                // Any key press restarts the idle hammer bob from phase 0.
                GameScreen.bobPhase = 0;
                GameScreen.bobTimer = 0;
                // Hit resolution requires hitTimer 0, so a miss or penalty lock blocks new hits
                // until it runs out.
                if (GameScreen.selectedSlot > -1 && GameScreen.hitTimer == 0) {
                    // A record already in state 6 is skipped here, so pressing its hole again
                    // neither scores nor counts as a miss.
                    if (this.slotPos[GameScreen.selectedSlot][2] >= 0 && this.slotState[this.slotPos[GameScreen.selectedSlot][2]] != 6) {
                        final int frame = this.slotFrame[this.slotPos[GameScreen.selectedSlot][2]];
                        final int type = this.slotType[this.slotPos[GameScreen.selectedSlot][2]];
                        // The timing bonus applies only while the target's frame is within
                        // typeTiming[type][1]. Types 4, 5 and 8 are excluded, and their typeTiming
                        // rows hold -1.
                        if (frame <= this.typeTiming[type][1] && type != 5 && type != 4 && type != 8 && GameScreen.popTimers[GameScreen.selectedSlot] <= 0) {
                            // The popup starts at the hole's y plus 10. The popTimers check above
                            // stops a second timed bonus in that hole while a popup is still
                            // rising.
                            GameScreen.popTimers[GameScreen.selectedSlot] = this.slotPos[GameScreen.selectedSlot][1] + 10;
                            // Frames up to typeTiming[type][0] score 500 and later ones score 200;
                            // for type 0 that means frames 0..5 score 500 and frame 6 scores 200.
                            if (frame <= this.typeTiming[type][0]) {
                                this.points[GameScreen.selectedSlot] = 500;
                            }
                            else {
                                this.points[GameScreen.selectedSlot] = 200;
                            }
                            GameScreen.score += this.points[GameScreen.selectedSlot];
                            GameMidlet.sound.playSound(0);
                            GameScreen.combo = 0;
                        }
                        else {
                            // Outside the bonus window, non-penalty types still reset combo, while
                            // types 4 and 5 leave it unchanged.
                            switch (type) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 6:
                                case 7:
                                case 8: {
                                    GameScreen.combo = 0;
                                    break;
                                }
                            }
                        }
                        // Every press on a hittable target, timed or not, switches the record to
                        // the hit sequence, and the hole stays occupied until that sequence ends.
                        this.startHit(this.slotPos[GameScreen.selectedSlot][2]);
                        // Types 4 and 5 are penalty targets. Hitting one vibrates, sets hitTimer
                        // to -20 and sets penaltyPending, which on reaching 0 adds a 300 ms input
                        // delay and clears the held key.
                        if (type != 4 && type != 5) {
                            GameMidlet.sound.playSound(GameScreen.combo);
                            // Type 8 adds 5 seconds instead of lowering targetsLeft or adding type
                            // points. Its popup stores 5, which render draws as three fixed
                            // glyphs.
                            if (type == 8) {
                                this.addTime(5);
                                GameScreen.popTimers[GameScreen.selectedSlot] = this.slotPos[GameScreen.selectedSlot][1] + 10;
                                this.points[GameScreen.selectedSlot] = 5;
                            }
                            else {
                                // Once targetsLeft reaches 0 and every hole is empty,
                                // updatePlaying advances the level.
                                if (GameScreen.targetsLeft > 0) {
                                    --GameScreen.targetsLeft;
                                }
                                // Base points are added on top of any timing bonus. For example,
                                // type 7 hit at frame 4 gives 500 + 100 = 600.
                                GameScreen.score += this.typePoints[type][0];
                            }
                        }
                        else {
                            GameScreen.vibrateMs = 800;
                            GameScreen.hitTimer = -20;
                            GameScreen.penaltyPending = true;
                        }
                    }
                    // missed: empty hole or a target that is not hittable right now
                    if (this.slotPos[GameScreen.selectedSlot][2] == -1 || (this.slotPos[GameScreen.selectedSlot][2] >= 0 && (this.slotState[this.slotPos[GameScreen.selectedSlot][2]] == 7 || this.slotState[this.slotPos[GameScreen.selectedSlot][2]] == 1))) {
                        GameScreen.vibrateMs = 250;
                        GameScreen.hitTimer = 10;
                        // A miss costs 100 points but the score never goes below 0, so 60 becomes
                        // 0. hitTimer 10 starts the hammer shake in render.
                        GameScreen.score -= 100;
                        GameScreen.score = ((GameScreen.score > 0) ? GameScreen.score : 0);
                    }
                }
            }
        }
        // The bob timer runs every frame, but a key press resets it above.
        GameScreen.bobTimer += GameCanvas.frameDelta;
        while (GameScreen.bobTimer >= 800) {
            GameScreen.bobTimer -= 800;
            GameScreen.bobPhase = 1 - GameScreen.bobPhase;
        }
        if (GameScreen.introTicks == 0) {
            GameScreen.spawnTimer += GameCanvas.frameDelta;
            // A spawn needs fewer than 3 occupied holes and targets still left to clear. It then
            // fires on a 2 in 10 chance this frame, or once 4000 ms have passed since the last
            // spawn.
            if (3 - this.countActiveSlots() > 0 && GameScreen.targetsLeft > 0 && (Math.abs(GameScreen.random.nextInt()) % 10 < 2 || GameScreen.spawnTimer >= 4000)) {
                GameScreen.spawnTimer = 0;
                ++GameScreen.spawnCount;
                // The first idle record is used. spawnCount counts spawn attempts, even when
                // spawnTarget then finds no free hole.
                for (byte b2 = 0; b2 < 3; ++b2) {
                    if (this.slotState[b2] == 0) {
                        this.spawnTarget(b2);
                        break;
                    }
                }
            }
        }
        if (GameScreen.spawnCount > 0) {
            // Only records that have been spawned at least once are animated; spawnCount counts
            // spawns, so this covers 1, 2 and then all 3 records.
            for (byte b3 = 0; b3 < ((GameScreen.spawnCount > 3) ? 3 : GameScreen.spawnCount); ++b3) {
                // Only records in states 1..6 are stepped; idle records (state 0) are left alone.
                if (this.slotState[b3] <= 6) {
                    if (this.slotState[b3] > 0) {
                        this.advanceAnimation(b3, GameCanvas.frameDelta);
                    }
                }
            }
        }
    }
    
    /**
     * Draws the frame back to front: background, blinking object area, layouts row, clock, targets
     * and hammer per hole, popups, idle hammer, counters, then banners or the menu. It also
     * advances the hammer shake, popTimers, introTicks, blinkTick and the music fade, so these
     * move once per rendered frame rather than once per update.
     */
    protected void render(final Graphics graphics) {
        // Every drawImage uses anchor 4|0x10 (Graphics.LEFT|TOP). Each setClip window cuts one
        // sprite out of a sheet image, which is drawn offset by that sprite's source position.
        graphics.setClip(0, 0, 132, 176);
        graphics.drawImage(this.background, 0, 0, 4 | 0x10);
        if (this.frameFlip == 1) {
            graphics.setClip(0, 0, 104, 30);
            graphics.drawImage(this.objectsImage, 0, 0, 4 | 0x10);
        }
        // The selection is copied first because the hole loop may reset it to -1. The copy decides
        // further down whether the idle hammer is drawn.
        final short selectedSlot = GameScreen.selectedSlot;
        // beatCount stays in 0..7, matching the 8 rows of layouts, and each row is walked in steps
        // of six ints.
        for (int length = this.layouts[GameScreen.beatCount].length, i = 0; i < length; i += 6) {
            final int dx = this.layouts[GameScreen.beatCount][i];
            final int dy = this.layouts[GameScreen.beatCount][i + 1];
            final int srcX = this.layouts[GameScreen.beatCount][i + 2];
            final int srcY = this.layouts[GameScreen.beatCount][i + 3];
            graphics.setClip(7 + dx, 143 + dy, this.layouts[GameScreen.beatCount][i + 4], this.layouts[GameScreen.beatCount][i + 5]);
            graphics.drawImage(GameMidlet.niceFontImage, 7 + dx - srcX, 143 + dy - srcY, 4 | 0x10);
        }
        GameMidlet.wideFont.drawNumber(GameScreen.timeLeft, 2, -1, 2, 156, graphics);
        // In each hole, normal targets are drawn before the hammer and types 4 and 5 after it, so
        // those two types appear over the hammer.
        for (int j = 0; j < 9; ++j) {
            if (this.slotPos[j][2] >= 0) {
                if (this.slotType[this.slotPos[j][2]] != 4) {
                    if (this.slotType[this.slotPos[j][2]] != 5) {
                        this.drawSlotParts(graphics, this.slotType[this.slotPos[j][2]], j, this.slotSprite[this.slotPos[j][2]]);
                    }
                }
            }
            if (GameScreen.selectedSlot == j) {
                if (this.slotPos[GameScreen.selectedSlot][2] == -1 || (this.slotPos[GameScreen.selectedSlot][2] >= 0 && (this.slotState[this.slotPos[GameScreen.selectedSlot][2]] == 7 || this.slotState[this.slotPos[GameScreen.selectedSlot][2]] == 1))) {
                    // after a miss the hammer shakes up and down
                    if (GameScreen.hitTimer % 2 != 0 && GameScreen.hitTimer >= 0) {
                        // The shaken pose is the normal three-piece hammer drawn 2 px higher. Each
                        // odd hitTimer value is shown for one frame and then lowered.
                        graphics.setClip(this.partPos[GameScreen.selectedSlot][0], this.partPos[GameScreen.selectedSlot][1] + 14 - 2, 38, 30);
                        graphics.drawImage(this.hamImage, this.partPos[GameScreen.selectedSlot][0] - 41, this.partPos[GameScreen.selectedSlot][1] + 14 - 2, 4 | 0x10);
                        graphics.setClip(this.partPos[GameScreen.selectedSlot][0] + 38, this.partPos[GameScreen.selectedSlot][1] + 16 - 2, 30, 18);
                        graphics.drawImage(this.hamImage, this.partPos[GameScreen.selectedSlot][0] + 38 - 79, this.partPos[GameScreen.selectedSlot][1] + 16 - 2 - 2, 4 | 0x10);
                        graphics.setClip(this.partPos[GameScreen.selectedSlot][0] + 68, this.partPos[GameScreen.selectedSlot][1] + 4 - 2, 51, 23);
                        graphics.drawImage(this.hamImage, this.partPos[GameScreen.selectedSlot][0] + 68 - 109, this.partPos[GameScreen.selectedSlot][1] + 4 - 7 - 2, 4 | 0x10);
                        --GameScreen.hitTimer;
                    }
                    else {
                        graphics.setClip(this.partPos[GameScreen.selectedSlot][0], this.partPos[GameScreen.selectedSlot][1] + 14, 38, 30);
                        graphics.drawImage(this.hamImage, this.partPos[GameScreen.selectedSlot][0] - 41, this.partPos[GameScreen.selectedSlot][1] + 14, 4 | 0x10);
                        graphics.setClip(this.partPos[GameScreen.selectedSlot][0] + 38, this.partPos[GameScreen.selectedSlot][1] + 16, 30, 18);
                        graphics.drawImage(this.hamImage, this.partPos[GameScreen.selectedSlot][0] + 38 - 79, this.partPos[GameScreen.selectedSlot][1] + 16 - 2, 4 | 0x10);
                        graphics.setClip(this.partPos[GameScreen.selectedSlot][0] + 68, this.partPos[GameScreen.selectedSlot][1] + 4, 51, 23);
                        graphics.drawImage(this.hamImage, this.partPos[GameScreen.selectedSlot][0] + 68 - 109, this.partPos[GameScreen.selectedSlot][1] + 4 - 7, 4 | 0x10);
                    }
                }
                else {
                    // On a hit the hammer is drawn in its normal pose, plus a small 8x4 piece of
                    // niceFontImage at (48,142).
                    graphics.setClip(this.partPos[GameScreen.selectedSlot][0], this.partPos[GameScreen.selectedSlot][1] + 14, 38, 30);
                    graphics.drawImage(this.hamImage, this.partPos[GameScreen.selectedSlot][0] - 41, this.partPos[GameScreen.selectedSlot][1] + 14, 4 | 0x10);
                    graphics.setClip(this.partPos[GameScreen.selectedSlot][0] + 38, this.partPos[GameScreen.selectedSlot][1] + 16, 30, 18);
                    graphics.drawImage(this.hamImage, this.partPos[GameScreen.selectedSlot][0] + 38 - 79, this.partPos[GameScreen.selectedSlot][1] + 16 - 2, 4 | 0x10);
                    graphics.setClip(this.partPos[GameScreen.selectedSlot][0] + 68, this.partPos[GameScreen.selectedSlot][1] + 4, 51, 23);
                    graphics.drawImage(this.hamImage, this.partPos[GameScreen.selectedSlot][0] + 68 - 109, this.partPos[GameScreen.selectedSlot][1] + 4 - 7, 4 | 0x10);
                    graphics.setClip(48, 142, 8, 4);
                    graphics.drawImage(GameMidlet.niceFontImage, -108, 99, 4 | 0x10);
                }
                // During play with hitTimer 0 the hammer is shown for this one frame only. A miss
                // or penalty keeps it on screen until hitTimer returns to 0.
                if (GameScreen.playing && GameScreen.hitTimer == 0) {
                    GameScreen.selectedSlot = -1;
                }
            }
            if (this.slotPos[j][2] >= 0) {
                if (this.slotType[this.slotPos[j][2]] == 4 || this.slotType[this.slotPos[j][2]] == 5) {
                    this.drawSlotParts(graphics, this.slotType[this.slotPos[j][2]], j, this.slotSprite[this.slotPos[j][2]]);
                }
            }
        }
        for (int k = 0; k < 9; ++k) {
            if (GameScreen.popTimers[k] > 0) {
                // Whenever popTimers is set, points is 200, 500 or 5, so this digit path always
                // has exactly three characters. Each digit is drawn 6 px right of and 2 px below
                // the previous one.
                if (this.points[k] != 5) {
                    this.textBuffer.setLength(0);
                    this.textBuffer.append(this.points[k]);
                    for (short n5 = 0; n5 < 3; ++n5) {
                        GameMidlet.niceFont.drawGlyph(this.textBuffer.charAt(n5), this.slotPos[k][0] + 9 + n5 * 6, GameScreen.popTimers[k] - 10 + n5 * 2, graphics);
                    }
                }
                else {
                    // The value 5 is drawn as three fixed glyph codes instead of digits.
                    GameMidlet.niceFont.drawGlyph(43, this.slotPos[k][0] + 9, GameScreen.popTimers[k] - 10 + 2, graphics);
                    GameMidlet.niceFont.drawGlyph(53, this.slotPos[k][0] + 9 + 8, GameScreen.popTimers[k] - 10 + 2, graphics);
                    GameMidlet.niceFont.drawGlyph(34, this.slotPos[k][0] + 9 + 8 + 7 - 1, GameScreen.popTimers[k] - 10 + 2, graphics);
                }
                // The popup rises 3 px per rendered frame and stops once popTimers reaches 0 or
                // below. For hole 0 (y 35) it starts at 45 and lasts 15 frames.
                GameScreen.popTimers[k] -= 3;
            }
        }
        // With no hole selected at the start of this frame, the idle hammer is drawn in the
        // top-right corner, 1 px lower on bob phase 1.
        if (selectedSlot == -1) {
            graphics.setClip(101, 2 + GameScreen.bobPhase, 20, 7);
            graphics.drawImage(this.hamImage, 13, -21 + GameScreen.bobPhase, 4 | 0x10);
            graphics.setClip(94, 9 + GameScreen.bobPhase, 29, 7);
            graphics.drawImage(this.hamImage, -35, 9 + GameScreen.bobPhase, 4 | 0x10);
            graphics.setClip(92, 16 + GameScreen.bobPhase, 40, 30);
            graphics.drawImage(this.hamImage, 92, 16 + GameScreen.bobPhase, 4 | 0x10);
        }
        // The target count and the score share the y 156 row with the clock.
        GameMidlet.wideFont.drawNumber(GameScreen.targetsLeft, 2, -1, 42, 156, graphics);
        GameMidlet.wideFont.drawNumber(GameScreen.score, 6, -1, 81, 156, graphics);
        // The banner blinks within a 12-frame cycle, shown for 6 frames and hidden for 6.
        if (GameScreen.introTicks > 0) {
            ++GameScreen.blinkTick;
            if (GameScreen.blinkTick >= 12) {
                GameScreen.blinkTick = 0;
            }
            if (GameScreen.blinkTick < 6) {
                GameMidlet.wideFont.drawString(this.labels[GameMidlet.languageIndex][2], -1, (132 - GameMidlet.wideFont.stringWidth(this.labels[GameMidlet.languageIndex][2], -1)) / 2, 70, graphics);
            }
            --GameScreen.introTicks;
            if (!GameScreen.midlet.muted) {
                // fade the music out during the intro
                GameMidlet.fadeElapsed += GameCanvas.frameDelta;
                // Each fade step lowers the volume by one level. Stepping below 0 sets muted,
                // which stops the fade because this block only runs while unmuted.
                if (GameMidlet.fadeElapsed >= GameMidlet.fadeStepMs) {
                    GameMidlet.fadeElapsed = 0;
                    --GameMidlet.fadeLevel;
                    if (GameMidlet.fadeLevel == -1) {
                        GameScreen.midlet.muted = true;
                    }
                    else {
                        SoundManager.setVolume(1, GameMidlet.fadeLevel);
                    }
                }
            }
        }
        // After time runs out the TIME OVER banner blinks on the same 12-frame cycle, and the menu
        // is not drawn.
        if (!GameScreen.playing) {
            ++GameScreen.blinkTick;
            if (GameScreen.blinkTick >= 12) {
                GameScreen.blinkTick = 0;
            }
            if (GameScreen.blinkTick < 6) {
                GameMidlet.wideFont.drawString(this.labels[GameMidlet.languageIndex][3], -1, (132 - GameMidlet.wideFont.stringWidth(this.labels[GameMidlet.languageIndex][3], -1)) / 2, 70, graphics);
            }
        }
        else if (GameScreen.menuOpen) {
            // The two captions are centred in 62-px halves that start at x 0 and x 70.
            graphics.setClip(0, 0, 132, 176);
            GameMidlet.drawButtons(graphics, 2);
            GameMidlet.wideFont.drawString(this.labels[GameMidlet.languageIndex][0], -1, 0 + (62 - GameMidlet.wideFont.stringWidth(this.labels[GameMidlet.languageIndex][0], -1)) / 2, 155, graphics);
            GameMidlet.wideFont.drawString(this.labels[GameMidlet.languageIndex][1], -1, 70 + (62 - GameMidlet.wideFont.stringWidth(this.labels[GameMidlet.languageIndex][1], -1)) / 2, 155, graphics);
        }
    }
    
    /**
     * Called on every update once play ends. The first call clears playing, and later calls count
     * down resultTicks and keyDelay before inserting the score into the table and choosing the
     * next state.
     */
    public void checkHighScore() {
        if (GameScreen.playing) {
            GameScreen.playing = false;
            GameScreen.blinkTick = 0;
        }
        // resultTicks holds the TIME OVER message for 59 frames before the table is updated. The
        // keyDelay countdown must also have finished.
        GameScreen.resultTicks = ((GameScreen.resultTicks == 0) ? 0 : (GameScreen.resultTicks - 1));
        if (GameScreen.keyDelay > 0) {
            GameScreen.keyDelay -= GameCanvas.frameDelta;
        }
        else if (GameScreen.resultTicks == 0) {
            GameScreen.keyDelay = 300;
            byte b = -1;
            int j;
            // The table has 8 entries, and insertion keeps a descending table in order. The first
            // entry with a strictly lower score takes the new one, so equal scores rank below
            // older ones. For example, scores 3000, 2000, 1000 and a new 1500 give b = 2; entries
            // 2..6 move to 3..7 and the old entry 7 is dropped.
            for (int i = 0; i < 8; ++i) {
                if (GameScreen.score > GameMidlet.slotScores[i] && b == -1) {
                    b = (byte)i;
                    // shift lower entries down to make room for the new score
                    for (j = 6; j >= b; --j) {
                        GameMidlet.slotNames[j + 1].setLength(0);
                        GameMidlet.slotNames[j + 1].append((Object)GameMidlet.slotNames[j]);
                        GameMidlet.slotScores[j + 1] = GameMidlet.slotScores[j];
                        GameMidlet.slotFlags[j + 1] = GameMidlet.slotFlags[j];
                    }
                    GameMidlet.slotNames[b].setLength(0);
                    GameMidlet.slotNames[b].append((Object)GameMidlet.playerName);
                    GameMidlet.slotScores[b] = GameScreen.score;
                    // When the shift loop ends, j is b - 1, so j + 1 is b, the new entry. The flag
                    // stores the level reached, counting from 1.
                    GameMidlet.slotFlags[j + 1] = GameScreen.levelIndex + 1;
                }
            }
            // newRank is the score's rank, or -1 when the score made no entry; nextState 1 leads
            // to name entry and 0 back to the menu.
            GameMidlet.newRank = b;
            if (b == -1) {
                GameCanvas.nextState = 0;
            }
            else {
                GameCanvas.nextState = 1;
            }
        }
    }
    
    /**
     * Called from updatePlaying once a level's targets are all hit and every hole is empty.
     */
    public void nextLevel() {
        ++GameScreen.levelIndex;
        // levelTargets and typeWeights both have 19 rows indexed by levelIndex.
        GameScreen.targetsLeft = this.levelTargets[GameScreen.levelIndex];
        // The bonus uses the time left before the 40 seconds are added, so 12 seconds left gives
        // 2400 points.
        GameScreen.score += GameScreen.timeLeft * 200;
        this.addTime(40);
        GameScreen.beatCount = 0;
        GameScreen.beatAccum = 0;
    }
    
    /**
     * Adds seconds and caps the clock at 99, so 70 + 40 becomes 99.
     */
    private void addTime(final int n) {
        GameScreen.timeLeft += n;
        if (GameScreen.timeLeft >= 99) {
            GameScreen.timeLeft = 99;
        }
    }
    
    /**
     * Counts occupied holes, which matches the number of records shown. Any exception is swallowed
     * and the count so far is returned.
     */
    int countActiveSlots() {
        int n = 0;
        try {
            for (byte b = 0; b < 9; ++b) {
                if (this.slotPos[b][2] >= 0) {
                    ++n;
                }
            }
        }
        catch (final Exception ex) {}
        return n;
    }
    
    /**
     * Switches the record to hit state 6 at frame 0 and stores the length of that type's hit
     * sequence. The hole stays occupied until advanceAnimation steps past the end of that
     * sequence.
     */
    void startHit(final int n) {
        this.slotState[n] = 6;
        this.slotFrame[n] = 0;
        this.slotFrames[n] = this.animFrames[this.slotType[n]][this.slotState[n]].length;
    }
    
    /**
     * Fills record target with a weighted random type and a random free hole that is not under the
     * hammer, then picks a start state from typeFrames.
     */
    public void spawnTarget(final int target) {
        this.slotSprite[target] = 0;
        // Picks uniformly from the current level's weight row, so repeated types are more likely.
        this.slotType[target] = this.typeWeights[GameScreen.levelIndex][Math.abs(GameScreen.random.nextInt()) % this.typeWeights[GameScreen.levelIndex].length];
        int freeHoles = 0;
        this.targetHole[target] = -1;
        for (int i = 0; i < 9; ++i) {
            // Free holes are counted excluding the one under the hammer. If none are free,
            // targetHole stays -1 and slotState stays 0, so the record remains unused.
            freeHoles += ((this.slotPos[i][2] == -1 && i != GameScreen.selectedSlot) ? 1 : 0);
        }
        if (freeHoles > 0) {
            int hole = 0;
            // pick random holes until a free one that is not selected is found
            while (this.targetHole[target] == -1) {
                hole = Math.abs(GameScreen.random.nextInt()) % 9;
                this.targetHole[target] = ((this.slotPos[hole][2] == -1 && hole != GameScreen.selectedSlot) ? hole : this.targetHole[target]);
            }
            // The hole records which target it holds, and targetHole holds the hole, so each can
            // find the other. advanceAnimation uses targetHole to free the hole.
            this.slotPos[hole][2] = target;
            final byte[] starts = this.typeFrames[this.slotType[target]];
            // Frame -1 makes the first advanceAnimation call show entry 0 of the chosen sequence.
            this.slotState[target] = starts[Math.abs(GameScreen.random.nextInt()) % starts.length];
            this.slotFrames[target] = this.animFrames[this.slotType[target]][this.slotState[target]].length;
            this.slotFrame[target] = -1;
        }
    }
    
    /**
     * Moves one entry per call. Stepping past the end frees the record's hole through targetHole
     * and returns the record to state 0; otherwise it stores the next sprite index.
     */
    public void advanceAnimation(final int target, final short elapsed) {
        ++this.slotFrame[target];
        if (this.slotFrame[target] >= this.slotFrames[target]) {
            this.slotPos[this.targetHole[target]][2] = -1;
            this.slotState[target] = 0;
        }
        else {
            this.slotSprite[target] = this.animFrames[this.slotType[target]][this.slotState[target]][this.slotFrame[target]];
        }
    }
    
    /**
     * Draws a target sprite from six-byte records in GameMidlet.spriteData[type][sprite]: source
     * x, source y, width, height, x offset and y offset from the hole position. Each piece is
     * clipped and drawn from the sprite sheet of the hole's current record type.
     */
    private void drawSlotParts(final Graphics graphics, final int type, final int hole, final int sprite) {
        if (sprite == -1) {
            return;
        }
        for (int length = GameMidlet.spriteData[type][sprite].length, i = 0; i < length; i += 6) {
            final byte srcX = GameMidlet.spriteData[type][sprite][i];
            final byte srcY = GameMidlet.spriteData[type][sprite][i + 1];
            final byte width = GameMidlet.spriteData[type][sprite][i + 2];
            final byte height = GameMidlet.spriteData[type][sprite][i + 3];
            final byte dx = GameMidlet.spriteData[type][sprite][i + 4];
            final byte dy = GameMidlet.spriteData[type][sprite][i + 5];
            graphics.setClip(this.slotPos[hole][0] + dx, this.slotPos[hole][1] + dy, width, height);
            graphics.drawImage(GameMidlet.sprites[this.slotType[this.slotPos[hole][2]]], this.slotPos[hole][0] + dx - srcX, this.slotPos[hole][1] + dy - srcY, 4 | 0x10);
        }
    }
    
    static {
        GameScreen.random = new Random();
        GameScreen.blinkTick = 0;
        GameScreen.popTimers = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    }
}
