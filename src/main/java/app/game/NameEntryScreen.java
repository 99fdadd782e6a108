/*
 * Lets the player edit a name and stores it. update polls GameCanvas's shared key fields every
 * frame, edits enteredName and raises needsRedraw or cursorDirty. render then repaints only those
 * parts, after drawing the full layout once. The cursor underline blinks on a 40-update cycle
 * driven from update. On confirm, update sets needsReload and nextState so GameCanvas saves the
 * config and leaves for the splash screen.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * High-score name entry: multi-tap letters on keys 2 to 9 and 0, cursor moved with LEFT and RIGHT
 * game actions, and the KEY_SOFT_RIGHT key code confirms. On confirm the name goes to slot
 * newRank and to playerName.
 */
public class NameEntryScreen extends Screen
{
    private GameMidlet midlet;
    private boolean needsRedraw;
    private boolean drawn;
    /**
     * -1 while editing; 0 once the right softkey is read.
     */
    private int nameConfirmed = -1;
    private Image fontImage;
    /**
     * Milliseconds left before the next key is read; counts down by frameDelta.
     */
    private long cursorTimer;
    /**
     * Edited name; it can be eight characters long, but only positions 0 to 5 are shown or edited.
     */
    private String enteredName;
    private String LETTER_SET = ".ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private int cursorPos;
    /**
     * Update counter from 0 to 39 that drives the underline blink.
     */
    private int blinkCounter;
    private Image optionsImage = null;
    private Image cloudImage = null;
    private boolean cursorDirty;
    private int cursorX;
    /**
     * Position whose underline render should erase, or -1 for none.
     */
    private int prevCursorPos;
    /**
     * currentKey indexes keyLetters, or is -1 when the last key read was not a digit; previousKey
     * holds the one before, to tell a repeat press from a new key.
     */
    private byte currentKey;
    private byte previousKey;
    /**
     * Index into the current key's letters; wraps to 0 past the last one.
     */
    private byte letterIndex;
    private boolean needsSave;
    /**
     * Set by the first letter or cursor move; until then, a letter typed at position 0 clears the
     * old name first.
     */
    private boolean nameChanged;
    /**
     * Rows chosen in render's first full draw and reused for every later frame.
     */
    private int titleY;
    private int scoreY;
    private int nameY;
    private int buttonsY;
    private final short INITIAL_DELAY = 20;
    private final short letterSpacing = 14;
    /**
     * Entry n holds the letters for digit n+2, and entry 8 holds those for 0.
     */
    private String[][] keyLetters =
            {{"ABC"}, {"DEF"}, {"GHI"}, {"JKL"}, {"MNO"},
                    {"PQRS"}, {"TUV"}, {"WXYZ"}, {" !.:"}};
    /**
     * Rows follow languageIndex; the columns are the softkey label, two congratulation lines, the
     * name prompt and the score caption.
     */
    private static String[][] localizedStrings =
            {{"Accept", "Congratulations", "a new highscore!", "Enter your name", "Your score"},
                    {"Aceptar", "Felicitaciones", "nuevo puntaje m#ximo!", "Escribe tu nombre",
                            "Tu puntaje"},
                    {"Akzept.", "Gl_ckwunsch", "neuer highscore!", "Name eingeben",
                            "Deine Punktzahl"},
                    {"Accepter", "F$licitations", "nouveau meilleur score!", "Entrez votre nom",
                            "Votre score"},
                    {"Accetta", "Congratulazioni", "un nuovo record!", "Scrivi il tuo nome",
                            "Il tuo punteggio"}};

    public NameEntryScreen(GameMidlet midlet)
    {
        this.midlet = midlet;
        // Create the options button images
        try
        {
            optionsImage = Image.createImage("/data/optstuff.png");
            cloudImage = Image.createImage("/data/cloud.png");
        }
        catch (Exception ex)
        {
        }
    }

    public void enter(int arg)
    {
        drawn = false;
        nameConfirmed = -1;
        // The first key read waits 300 ms.
        cursorTimer = 300L;
        needsRedraw = true;
        cursorPos = 0;
        blinkCounter = 0;
        cursorDirty = false;
        prevCursorPos = -1;
        cursorX = 0;
        nameChanged = false;
        GameCanvas.needsReload = false;
        GameCanvas.soundReset = false;
        currentKey = -1;
        letterIndex = 0;
        // Editing starts from the saved player name.
        enteredName = GameMidlet.playerName.toString();
        needsSave = false;
    }

    void exit()
    {
    }

    public void update()
    {
        // Listen to user input
        if (cursorTimer > 0)
        {
            cursorTimer -= GameCanvas.frameDelta;
        }
        else
        {
            // keyHeld is read only once the timer has run out, so a press and release that both
            // fall inside the wait are missed; a held key is read again every KEY_REPEAT_DELAY ms.
            if (GameCanvas.keyHeld == 1)
            {
                cursorTimer = GameMidlet.KEY_REPEAT_DELAY;
                previousKey = currentKey;
                // Cleared so that a non-digit key leaves currentKey at -1, which sends the press
                // to the cursor-move check.
                currentKey = -1;
                switch (GameCanvas.keyCode)
                {
                    case GameMidlet.KEY_SOFT_RIGHT:
                        nameConfirmed = 0;
                        break;
                    // Each digit case selects its letter group; a new key starts from
                    // nextLetterIndex, a repeat advances one letter, and either wraps at the
                    // group's length of 3 or 4.
                    case Canvas.KEY_NUM0:
                        currentKey = 8;
                        if (previousKey != currentKey)
                        {
                            letterIndex = nextLetterIndex();
                        }
                        else
                        { letterIndex++; }
                        if (letterIndex >= 4) letterIndex = 0;
                        break;
                    case Canvas.KEY_NUM2:
                        currentKey = 0;
                        if (previousKey != currentKey)
                        {
                            letterIndex = nextLetterIndex();
                        }
                        else
                        { letterIndex++; }
                        if (letterIndex >= 3) letterIndex = 0;
                        break;
                    case Canvas.KEY_NUM3:
                        currentKey = 1;
                        if (previousKey != currentKey)
                        {
                            letterIndex = nextLetterIndex();
                        }
                        else
                        { letterIndex++; }
                        if (letterIndex >= 3) letterIndex = 0;
                        break;
                    case Canvas.KEY_NUM4:
                        currentKey = 2;
                        if (previousKey != currentKey)
                        {
                            letterIndex = nextLetterIndex();
                        }
                        else
                        { letterIndex++; }
                        if (letterIndex >= 3) letterIndex = 0;
                        break;
                    case Canvas.KEY_NUM5:
                        currentKey = 3;
                        if (previousKey != currentKey)
                        {
                            letterIndex = nextLetterIndex();
                        }
                        else
                        { letterIndex++; }
                        if (letterIndex >= 3) letterIndex = 0;
                        break;
                    case Canvas.KEY_NUM6:
                        currentKey = 4;
                        if (previousKey != currentKey)
                        {
                            letterIndex = nextLetterIndex();
                        }
                        else
                        { letterIndex++; }
                        if (letterIndex >= 3) letterIndex = 0;
                        break;
                    case Canvas.KEY_NUM7:
                        currentKey = 5;
                        if (previousKey != currentKey)
                        {
                            letterIndex = nextLetterIndex();
                        }
                        else
                        { letterIndex++; }
                        if (letterIndex >= 4) letterIndex = 0;
                        break;
                    case Canvas.KEY_NUM8:
                        currentKey = 6;
                        if (previousKey != currentKey)
                        {
                            letterIndex = nextLetterIndex();
                        }
                        else
                        { letterIndex++; }
                        if (letterIndex >= 3) letterIndex = 0;
                        break;
                    case Canvas.KEY_NUM9:
                        currentKey = 7;
                        if (previousKey != currentKey)
                        {
                            letterIndex = nextLetterIndex();
                        }
                        else
                        { letterIndex++; }
                        if (letterIndex >= 4) letterIndex = 0;
                        break;
                }
                if (currentKey > -1)
                {
                    // This happens only when the very first action is a letter, since cursor moves
                    // also set nameChanged and cursorPos starts at 0; the name is then reset to
                    // eight dots.
                    if (!nameChanged && cursorPos == 0)
                    {
                        enteredName = "........";
                    }
                    nameChanged = true;
                    // Splices the letter in at cursorPos, keeping the length. Example: "........"
                    // with cursorPos 1 and the first press of 5 gives "." + "J" + "......" =
                    // ".J......".
                    enteredName
                            = (cursorPos > 0
                            ? (enteredName + ".").substring(0, cursorPos)
                            : "")
                            + keyLetters[currentKey][0].substring(letterIndex, letterIndex + 1)
                            + enteredName.substring(cursorPos + 1);
                    needsRedraw = true;
                }
                if (currentKey == -1)
                {
                    // Only LEFT and RIGHT act; they wrap over positions 0 to 5, so LEFT at 0 gives
                    // 5 and RIGHT at 5 gives 0.
                    switch (GameCanvas.gameAction)
                    {
                        case Canvas.LEFT:
                            // prevCursorPos makes render erase the old underline, and resetting
                            // blinkCounter shows the new one at once.
                            prevCursorPos = cursorPos;
                            cursorPos--;
                            cursorPos = cursorPos < 0 ? 5 : cursorPos;
                            nameChanged = true;
                            needsRedraw = true;
                            blinkCounter = 0;
                            break;
                        case Canvas.RIGHT:
                            prevCursorPos = cursorPos;
                            cursorPos++;
                            cursorPos = cursorPos == GameMidlet.NAME_LENGTH ? 0 : cursorPos;
                            nameChanged = true;
                            needsRedraw = true;
                            blinkCounter = 0;
                            break;
                    }
                }
            }
        }
        // Action for the textbox cursor blink
        if (blinkCounter == 0)
        {
            // At count 0 the underline is drawn; at 20 it is erased by marking the current
            // position for render; the counter wraps at 40, so each phase lasts 20 updates.
            cursorDirty = true;
        }
        if (blinkCounter == 20)
        {
            prevCursorPos = cursorPos;
        }
        blinkCounter++;
        if (blinkCounter >= 40)
        {
            blinkCounter = 0;
        }
        if (nameConfirmed != -1)
        {
            // needsReload makes GameCanvas save the config, new name included, when it handles
            // nextState at the end of this frame.
            GameMidlet.slotNames[GameMidlet.newRank].setLength(0);
            GameMidlet.slotNames[GameMidlet.newRank].append(enteredName);
            GameMidlet.playerName.setLength(0);
            GameMidlet.playerName.append(enteredName);
            GameCanvas.needsReload = true;
            GameCanvas.nextState = 0;
        }
    }

    private byte nextLetterIndex()
    {
        // Returns one past the index of the character under the cursor within the key's letters,
        // or 0 if it is not there, so the first press of a key shows the letter after the current
        // one. Example: on 'B', key 2 gives 2, which is 'C'; on 'C' it gives 3, which the caller
        // wraps to 0, 'A'.
        int index = keyLetters[currentKey][0].indexOf(
                (enteredName
                        + ".").substring(cursorPos, cursorPos + 1));
        if (index == -1) return 0;
        return (byte) (index + 1);
    }

    protected void render(Graphics g)
    {
        int i;
        char characterCode;
        int textX;
        g.setColor(152, 184, 232);
        g.setClip(0, 0, 132, 176);
        // Underline erase and draw run before the needsRedraw check, so the blink shows on frames
        // where nothing else changed.
        if (prevCursorPos > -1)
        {
            g.fillRect(26 + prevCursorPos * letterSpacing, (nameY + 20), 11, 4);
            prevCursorPos = -1;
        }
        if (cursorDirty)
        {
            // Draw the cursor under the current letter
            cursorX = 26 + cursorPos * letterSpacing;
            // The clip shows the 11 by 4 region at (36, 14) inside optionsImage; at cursorPos 2 it
            // sits at x 54.
            g.setClip(cursorX, nameY + 20, 11, 4);
            g.drawImage(optionsImage, cursorX - 36, nameY + 20 - 14, Graphics.TOP | Graphics.LEFT);
            cursorDirty = false;
        }
        if (!needsRedraw)
        {
            return;
        }
        if (!drawn)
        {
            // Draw bg, over the underline drawn above at a row not yet set; it is drawn again
            // next frame.
            g.setClip(0, 0, 132, 176);
            g.fillRect(0, 0, 132, 176);
            cursorDirty = true;
            // Labels are centred by (width minus text width) / 2: the softkey label sits in the
            // 62-pixel button at x 70, so a 40-pixel label starts at 81, while the other lines
            // centre on the 132-pixel screen.
            g.drawImage(cloudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Draw the right softkey button
            GameMidlet.drawButtons(g, 1);
            // Write right softkey text
            GameMidlet.wideFont.drawString(
                    localizedStrings[GameMidlet.languageIndex][0], -1,
                    70 + (62 - GameMidlet.wideFont.stringWidth(
                            localizedStrings[GameMidlet.languageIndex][0], -1)) / 2, 155, g);
            // newRank 0 gets the two-line congratulation layout, any other value only the
            // score caption. Both set the rows that later frames reuse.
            if (GameMidlet.newRank == 0)
            {
                titleY = 96;
                scoreY = 46;
                nameY = 118;
                buttonsY = 72;
                GameMidlet.niceFont.drawString(
                        localizedStrings[GameMidlet.languageIndex][1], -1,
                        (132 - GameMidlet.niceFont.stringWidth(
                                localizedStrings[GameMidlet.languageIndex][1], -1)) / 2, 8, g);
                GameMidlet.niceFont.drawString(
                        localizedStrings[GameMidlet.languageIndex][2], -1,
                        (132 - GameMidlet.niceFont.stringWidth(
                                localizedStrings[GameMidlet.languageIndex][2], -1)) / 2, 26, g);
            }
            else
            {
                titleY = 90;
                scoreY = 34;
                nameY = 112;
                buttonsY = 64;
                GameMidlet.niceFont.drawString(
                        localizedStrings[GameMidlet.languageIndex][4], -1,
                        (132 - GameMidlet.niceFont.stringWidth(
                                localizedStrings[GameMidlet.languageIndex][4], -1)) / 2, 12, g);
            }
            // Pads to at least six digits and keeps the last six: a score of 1234 becomes
            // "0000001234", then "001234", and is shown as "- 001234 -".
            String str = "000000" + Long.toString(GameScreen.score);
            str = "- " + str.substring(str.length() - 6, str.length()) + " -";
            GameMidlet.wideFont.drawString(str, -1, (GameMidlet.SCREEN_WIDTH - GameMidlet.wideFont.stringWidth(str, -1)) / 2, scoreY, g);
            // Write the name prompt
            GameMidlet.niceFont.drawString(
                    localizedStrings[GameMidlet.languageIndex][3], -1,
                    (132 - GameMidlet.niceFont.stringWidth(
                            localizedStrings[GameMidlet.languageIndex][3], -1)) / 2, titleY, g);
            // Draw the letter buttons
            for (i = 0; i < GameMidlet.NAME_LENGTH; i++)
            {
                // Each of the six tiles clips optionsImage drawn 36 pixels left of the tile, so
                // every tile shows the same 15 by 13 region starting at x 36; tile 0 sits at x 14
                // and tile 5 at x 104.
                g.setClip(14 + i * 18, buttonsY, 15, 13);
                g.drawImage(optionsImage, 14 + (i * 18 - 36), buttonsY, Graphics.TOP | Graphics.LEFT);
            }
            drawn = true;
        }
        // Draw the new name
        g.setClip(0, 0, GameMidlet.SCREEN_WIDTH, GameMidlet.SCREEN_HEIGHT);
        // Erase the previous name
        g.setColor(152, 184, 232);
        // Clears the 18-pixel name band before all six glyphs are redrawn.
        g.fillRect(0, nameY, GameMidlet.SCREEN_WIDTH, 18);
        textX = 23;
        for (i = 0; i < GameMidlet.NAME_LENGTH; i++)
        {
            characterCode = enteredName.charAt(i);
            // Each glyph is centred in a 17-pixel cell, with the cells starting at x 23 and spaced
            // 14 apart; a 9-pixel glyph in the first cell lands at 27.
            int charX = textX + (17 - GameMidlet.wideCharWidths[characterCode - 32]) / 2;
            GameMidlet.wideFont.drawGlyph(characterCode, charX, nameY, g);
            textX += letterSpacing;
        }
        needsRedraw = false;
    }
}
