/*
 * Runs a menu state machine with a scrolling main list, scrolling help text, a highscore table
 * with a reset prompt, a language picker and a credits page. update reads the key state published
 * in GameCanvas, changes this screen's state and settings in GameMidlet, and sets redraw; render
 * paints only when redraw is set and then clears it. Most handled keys also set delay, which
 * blocks further input until it is counted down by GameCanvas.frameDelta. The main menu and the
 * language picker share one list model of scrollOffset, cursor and itemCount, which moveUp,
 * moveDown and setCursor keep consistent. The localized tables are indexed by
 * GameMidlet.languageIndex.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends Screen {

    private static final byte OPTION_SOUND = 2;
    private static final byte OPTION_VIBRATOR = 3;
    private static final byte STATE_MAIN_MENU = 0;
    private static final byte STATE_INSTRUCTIONS = 1;
    private static final byte STATE_HIGHSCORES = 2;
    private static final int scrollStep = 4;
    private static final int linesPerPage = 8;
    private static final int pixelsPerLine = 16;
    private static final int lineLimit = 59;
    private final byte spacing = 8;
    private final int visibleRows = 7;
    private final int maxEntries = 10;
    private final int maxNameLength = 10;
    private final int textX = 26;
    private final int rowHeight = 20;
    private final int topMargin = 4;
    private final int pageSize;
    /**
     * Current page: 0 main menu, 1 help text, 2 highscores, 5 language list, 6 credits. Selecting
     * main-menu item r enters state r + 1.
     */
    private int state;
    private int optionIndex;
    /**
     * On the highscore page, 0 shows the table and 1 the reset prompt. Selecting any main-menu
     * item except the sound row sets it back to 0.
     */
    private int confirmStep;
    /**
     * First visible list item. The selected item is scrollOffset + cursor, and cursor is the row
     * inside the window of visibleRows rows.
     */
    private int scrollOffset;
    private int cursor;
    /**
     * Item count of the current list. It is set only to 7 (entering and leaving the language list)
     * and to 5 (for the language list itself).
     */
    private int itemCount;
    /**
     * Pixel offset inside the current help line, stepped by 4. Together with lineOffset it gives
     * smooth scrolling.
     */
    private int subOffset;
    /**
     * Index of the first help line drawn; nine lines are drawn from here.
     */
    private int lineOffset;
    private Image arrowsImage;
    private Image cloudImage;
    private StringBuffer textBuffer;
    private boolean pending;
    private String[][] menuLabels;
    private String[][] onOffValues;
    private String[] languageNames;
    private String[][] resetPrompts;
    private String[][] tableHeaders;
    private String[][] buttonLabels;
    private byte[] helpTextX;
    private String[][] helpText;
    private GameMidlet game;
    /**
     * Set by handled input and cleared by render, which skips painting while it is false.
     */
    private boolean redraw;
    /**
     * Remaining input lockout; keys are ignored while it is positive.
     */
    private long delay;

    public MenuScreen(GameMidlet midlet) {
        this.pageSize = this.visibleRows;
        this.arrowsImage = null;
        this.cloudImage = null;
        this.textBuffer = new StringBuffer();
        this.pending = false;
        // Each localized table has one row per language in the order of languageNames, because the
        // picker stores the chosen list position directly as GameMidlet.languageIndex.
        this.menuLabels = new String[][]{
            {"Instructions", "Highscores", "Sound: ", "Vibrator: ", "Language", "Credits", "Quit game"},
            {"Instrucciones", "Puntajes", "Sonido: ", "Vibrador: ", "Idioma", "Cr$ditos", "Salir juego"},
            {"Anleitung", "Highscores", "Sound: ", "Vibration: ", "Sprache", "Gutschriften", "Beenden speil"},
            {"R<gles du jeu", "Classements", "Son: ", "Vibreur: ", "Langue", "Cr$dits", "Sortir jeu"},
            {"Istruzioni", "Punteggi", "Suono: ", "Vibrazione: ", "Lingua", "Crediti", "Esci gioco"}
        };
        this.onOffValues = new String[][]{
            {"On", "Off"},
            {"S%", "No"},
            {"Ein", "Aus"},
            {"Oui", "Non"},
            {"S=", "No"}
        };
        this.languageNames = new String[]{
            "English", "Espa~ol", "Deutsch", "Fran\\ais", "Italiano"
        };
        this.resetPrompts = new String[][]{
            {"Reset highscores", "No", "Yes"},
            {"Borrar puntajes", "No", "Si"},
            {"Scores l^schen", "Nein", "Ja"},
            {"Effacer scores", "Non", "Oui"},
            {"Azzerare record", "No", "Si"}
        };
        this.tableHeaders = new String[][]{
            {"Name", "Score", "Lv"},
            {"Nombre", "Punt.", "Nv"},
            {"Name", "Score", "Lv"},
            {"Nom", "Score", "Nv"},
            {"Nome", "Punt.", "Lv"}
        };
        this.buttonLabels = new String[][]{
            {"Select", "Back", "Next", "Clear"},
            {"Selecc.", "Atr#s", "Avanzar", "Borrar"},
            {"W{hlen", "Zur_ck", "Mehr", "L^schen"},
            {"S$lect.", "Retour", "Prochaine", "Effacer"},
            {"Selez.", "Indietro", "Avanti", "Cancella"}
        };
        this.helpTextX = new byte[]{8, 6, 4, 4, 6};
        // Each language's text starts and ends with an empty line. Since nine lines are drawn from
        // lineOffset and scrolling stops at length - 9, each array needs at least nine entries.
        this.helpText = new String[][]{
            {"", "Use the hammer to", "hit the animals that", "show up through the", "holes. Use the keys", "1 to 9 to hammer.",
                "Avoid hitting empty", "holes or the hammer", "will get stuck on it.", "To release it, just", "press any numeric", "key several times.",
                "To keep playing, you", "have to stun the set", "amount of animals in", "the given time.", "Hit the Clock to gain",
                "extra seconds!", ""
            },
            {"", "Usa las teclas num$-", "ricas (1 al 9) para", "golpear con el martillo", "los animales que salen", "de los hoyos.",
                "Evita golpear un hoyo", "vac%o o tu martillo se", "trabar# en el! Para", "liberarlo tendras que", "presionar repetidamen-",
                "te cualquier tecla.", "Para mantenerte en", "el juego tienes que", "aturdir la cantidad", "de animales requerida",
                "antes de que concluya", "el tiempo. Si golpeas", "el Reloj que de vez", "en cuando aparece,", "ganaras mas tiempo!", ""
            },
            {"", "Schlagen Sie mit dem", "hammer die Tiere,", "die in den Gruben", "erscheinen. Benutzen",
                "Sie die Nummertasten.", "Vorsicht! Wenn eine", "leere Grube geh{mert", "wird, wird Ihr Hammer",
                "darin stecken bleiben.", "Um ihn freizugeben", "dr_cken sie mehrmals", "irgendeine Taste.", "Ihre Zielsetzung ist",
                "die erforderliche Menge", "der Tiere innerhalb", "de gezeigten Zeit zu", "bet{uben.", "Schlag die Uhr um",
                "Extra-Zeit zu gewinnen.", ""},
            {"", "Frappez avec le mar-", "teau les animaux qui", "apparaissent par les", "trous. Employez les",
                "touches num$riques.", "Prenez garde de mar-", "teler un trou vide", "parce que le marteau",
                "se coincera dans lui.", "Pour le lib$rer appuyez", "sur n'importe quelle", "touche plusieurs fois.", "Votre objectif est de",
                "marteler la quantit$", "d'ensemble d'animaux", "dans le temps donn$.", "Frappez l'horloge pour", "obtenir le temps sup-",
                "pl$mentaire.", ""
            },
            {"", "Usa i tasti dal 1 al 9", "per battere col mar-", "tello gli animali che", "escono dai buchi.", "Non battere un buco",
                "vuoto altrimenti il", "martello si bloccher#!", "Per sbloccarlo devi", "premere qualsiasi tas-",
                "to ripetutamemente.", "L'obbiettivo del gioco", "$ stordire tutti gli", "animali prima che",
                "scada il tempo.", "Per avere pi? tempo",
                "a disposizione devi", "colpire l'Orologio!", ""
            }
        };
        this.game = midlet;
        // If either image fails to load, the exception is dropped and that field stays null.
        try {
            this.arrowsImage = Image.createImage("/data/optstuff.png");
            this.cloudImage = Image.createImage("/data/cloud.png");
        } catch (Exception e) {
        }
    }

    public void enter(int from) {
        // Returns to the top of the seven-row main menu. Clearing needsReload and soundReset means
        // that only changes made during this visit raise them.
        this.state = STATE_MAIN_MENU;
        this.scrollOffset = 0;
        this.cursor = 0;
        this.itemCount = this.visibleRows;
        GameCanvas.needsReload = false;
        GameCanvas.soundReset = false;
        this.redraw = true;
    }

    public void exit() {
    }

    public void update() {
        // While the lockout is positive, a frame only counts it down and ignores keys; otherwise
        // input is handled only when GameCanvas.keyHeld is 1.
        if (this.delay > 0L) {
            this.delay -= GameCanvas.frameDelta;
        } else if (GameCanvas.keyHeld == 1) {
            // this key acts like the select key
            if (GameCanvas.keyCode == GameMidlet.KEY_FIRE) {
                GameCanvas.keyCode = GameMidlet.KEY_SOFT_LEFT;
            }
            switch (this.state) {
                case STATE_MAIN_MENU:
                    switch (GameCanvas.keyCode) {
                        case GameMidlet.KEY_SOFT_LEFT: {
                            // selecting the sound entry does nothing; it is changed with left/right
                            if (this.cursor + this.scrollOffset + 1 == 3) {
                                break;
                            }
                            // Item positions map to states: 0 help, 1 highscores, 3 vibration
                            // toggle, 4 language list, 5 credits; 6 sets GameCanvas.nextState to
                            // 1.
                            this.state = this.cursor + this.scrollOffset + 1;
                            this.confirmStep = 0;
                            this.redraw = true;
                            switch (this.state) {
                                case 1: {
                                    // Help always opens scrolled to the top.
                                    this.subOffset = 0;
                                    this.lineOffset = 0;
                                    break;
                                }
                                case 4: {
                                    // The vibration item flips the GameMidlet flag and returns
                                    // straight to state 0, so no page is shown for it.
                                    if (!GameMidlet.vibrationOn) {
                                        GameMidlet.vibrationOn = true;
                                    } else {
                                        GameMidlet.vibrationOn = false;
                                    }
                                    GameCanvas.needsReload = true;
                                    this.state = 0;
                                    break;
                                }
                                case 5: {
                                    // The picker reuses the list model with five items and starts
                                    // with the current language selected.
                                    this.itemCount = 5;
                                    this.setCursor(GameMidlet.languageIndex);
                                    break;
                                }
                                case 7: {
                                    GameCanvas.nextState = 1;
                                    break;
                                }
                            }
                            // This lockout is skipped only for the sound row, which leaves the
                            // switch earlier.
                            this.delay = GameMidlet.KEY_REPEAT_DELAY;
                            break;
                        }
                        case GameMidlet.KEY_SOFT_RIGHT: {
                            this.delay = GameMidlet.KEY_REPEAT_DELAY;
                            this.redraw = true;
                            // Soft-right here sets GameCanvas.nextState to 0 without changing this
                            // screen's state.
                            GameCanvas.nextState = 0;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // Left and right change the volume only on the sound row. Volume stays within
                    // 0 to 10, and each change raises needsReload and soundReset.
                    switch (GameCanvas.gameAction) {
                        case Canvas.RIGHT: {
                            if (this.scrollOffset + this.cursor == OPTION_SOUND) {
                                if (GameMidlet.volumeLevel < 10) {
                                    GameMidlet.volumeLevel++;
                                    GameCanvas.needsReload = true;
                                    GameCanvas.soundReset = true;
                                    this.redraw = true;
                                }
                                this.delay = GameMidlet.KEY_REPEAT_DELAY;
                                break;
                            }
                            break;
                        }
                        case Canvas.LEFT: {
                            if (this.scrollOffset + this.cursor == OPTION_SOUND) {
                                if (GameMidlet.volumeLevel > 0) {
                                    GameMidlet.volumeLevel--;
                                    GameCanvas.needsReload = true;
                                    GameCanvas.soundReset = true;
                                    this.redraw = true;
                                }
                                this.delay = GameMidlet.KEY_REPEAT_DELAY;
                                break;
                            }
                            break;
                        }
                        // Up and down move the selection on every row and wrap at both ends.
                        case Canvas.UP: {
                            this.delay = GameMidlet.KEY_REPEAT_DELAY;
                            moveUp();
                            this.redraw = true;
                            break;
                        }
                        case Canvas.DOWN: {
                            this.delay = GameMidlet.KEY_REPEAT_DELAY;
                            moveDown();
                            this.redraw = true;
                            break;
                        }
                    }
                    break;
                case STATE_INSTRUCTIONS:
                    switch (GameCanvas.keyCode) {
                        case GameMidlet.KEY_SOFT_RIGHT: {
                            this.delay = GameMidlet.KEY_REPEAT_DELAY;
                            this.redraw = true;
                            this.state = 0;
                            break;
                        }
                    }
                    switch (GameCanvas.gameAction) {
                        case Canvas.DOWN: {
                            if (this.lineOffset < this.helpText[GameMidlet.languageIndex].length - 8 - 1) {
                                this.subOffset -= 4;
                                if (this.subOffset <= -1) {
                                    this.subOffset += 16;
                                    this.lineOffset++;
                                    if (this.lineOffset == this.helpText[GameMidlet.languageIndex].length - 8 - 1) {
                                        // At the last start line, subOffset is forced to 16, so
                                        // the top line is drawn at y 12 and the ninth line at y
                                        // 140.
                                        this.subOffset = 16;
                                    }
                                }
                                this.redraw = true;
                                break;
                            }
                            break;
                        }
                        case Canvas.UP: {
                            if (this.lineOffset > 0) {
                                this.subOffset += 4;
                                if (this.subOffset >= 16) {
                                    this.subOffset -= 16;
                                    this.lineOffset--;
                                }
                                this.redraw = true;
                                break;
                            }
                            break;
                        }
                    }
                    break;
                case STATE_HIGHSCORES:
                    switch (GameCanvas.keyCode) {
                        case GameMidlet.KEY_SOFT_LEFT: {
                            this.delay = GameMidlet.KEY_REPEAT_DELAY;
                            this.redraw = true;
                            // Soft-left toggles between the table and the reset prompt, so on the
                            // prompt it cancels.
                            if (this.confirmStep == 0) {
                                this.confirmStep = 1;
                                break;
                            }
                            this.confirmStep = 0;
                            break;
                        }
                        case GameMidlet.KEY_SOFT_RIGHT: {
                            this.delay = GameMidlet.KEY_REPEAT_DELAY;
                            this.redraw = true;
                            // On the table, soft-right leaves the page. On the prompt, it resets
                            // the slots through GameMidlet, raises needsReload and shows the table
                            // again.
                            if (this.confirmStep == 0) {
                                this.state = 0;
                                break;
                            }
                            GameMidlet.resetSlotsToDefaults();
                            GameCanvas.needsReload = true;
                            this.confirmStep = 0;
                            break;
                        }
                    }
                    break;
                case 5: {
                    switch (GameCanvas.gameAction) {
                        case Canvas.UP: {
                            this.moveUp();
                            this.delay = GameMidlet.KEY_REPEAT_DELAY;
                            this.redraw = true;
                            break;
                        }
                        case Canvas.DOWN: {
                            this.moveDown();
                            this.delay = GameMidlet.KEY_REPEAT_DELAY;
                            this.redraw = true;
                            break;
                        }
                    }
                    switch (GameCanvas.keyCode) {
                        case GameMidlet.KEY_SOFT_RIGHT:
                        case GameMidlet.KEY_SOFT_LEFT: {
                            // Only soft-left stores the highlighted position as the language. Both
                            // soft keys restore the seven-row menu with the selection on item 4,
                            // the language item, and add 300 to the lockout.
                            if (GameCanvas.keyCode == GameMidlet.KEY_SOFT_LEFT) {
                                GameMidlet.languageIndex = (byte) (this.scrollOffset + this.cursor);
                                GameCanvas.needsReload = true;
                            }
                            this.delay = 300 + GameMidlet.KEY_REPEAT_DELAY;
                            this.redraw = true;
                            this.scrollOffset = 0;
                            this.itemCount = this.visibleRows;
                            this.setCursor(4);
                            this.state = 0;
                            break;
                        }
                    }
                    break;
                }
                case 6: {
                    switch (GameCanvas.keyCode) {
                        case GameMidlet.KEY_SOFT_RIGHT: {
                            // Credits only react to soft-right, which returns to the main menu
                            // with the longer lockout.
                            this.delay = 300 + GameMidlet.KEY_REPEAT_DELAY;
                            this.redraw = true;
                            this.state = 0;
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    protected void render(Graphics g) {
        if (!this.redraw) {
            return;
        }
        // Fills the whole 132 by 176 screen with the sky color. Each page except help then gets
        // the cloud image at the top left.
        g.setColor(152, 184, 232);
        g.fillRect(0, 0, 132, 176);
        if (this.state != 1) {
            g.drawImage(this.cloudImage, 0, 0, 4 | 16);
        }
        switch (this.state) {
            case STATE_MAIN_MENU: {
                this.drawMenu(this.menuLabels[GameMidlet.languageIndex], g);
                break;
            }
            case STATE_INSTRUCTIONS:
                // drawString resets the clip to the font's clipWidth by clipHeight, so the help
                // lines are not held to this band. The top band and the bottom band are repainted
                // below to hide text that scrolls past them.
                g.setClip(0, 12, 132, 28);
                g.drawImage(this.cloudImage, 0, 0, 4 | 16);
                // Text starts at y = subOffset - 4, and each line sits 16 pixels below the last.
                // The language's helpTextX entry is the x position.
                int lineY = -4 + this.subOffset;
                for (int i = 0; i < 9; ++i) {
                    GameMidlet.niceFont.drawString(this.helpText[GameMidlet.languageIndex][i + this.lineOffset], -1, helpTextX[GameMidlet.languageIndex], lineY, g);
                    lineY += 16;
                }
                // Repaints the top 12 pixels with background and cloud over any text scrolled
                // above the visible area.
                g.setClip(0, 0, 132, 12);
                g.fillRect(0, 0, 132, 12);
                g.drawImage(this.cloudImage, 0, 0, 4 | 16);
                g.setClip(0, 0, 132, 176);
                // Covers text running below y 138, where the buttons and their labels go.
                g.fillRect(0, 138, 132, 38);
                GameMidlet.drawButtons(g, 1);
                // Centers a label in the 62-pixel right button slot starting at x 70; a 30-pixel
                // label starts at 70 + 16 = 86. The left slot uses the same formula from x 0.
                GameMidlet.wideFont.drawString(this.buttonLabels[GameMidlet.languageIndex][1], -1, 70 + (62 - GameMidlet.wideFont.stringWidth(this.buttonLabels[GameMidlet.languageIndex][1], -1)) / 2, 155, g);
                g.setClip(0, 0, 132, 176);
                g.setColor(0, 53, 233);
                g.fillRect(50, 153, 24, 23);
                // The up arrow shows only when lines are hidden above. It is cut from arrowsImage
                // through a 14 by 8 clip.
                if (this.lineOffset > 0) {
                    g.setClip(59, 156, 14, 8);
                    g.drawImage(this.arrowsImage, 38, 156, 4 | 16);
                }
                // The down arrow hides at the last start line, and also one line earlier when
                // subOffset is 0.
                if (this.lineOffset < this.helpText[GameMidlet.languageIndex].length - 8 - 1 && (this.lineOffset != this.helpText[GameMidlet.languageIndex].length - 8 - 2 || this.subOffset != 0)) {
                    g.setClip(59, 164, 14, 8);
                    g.drawImage(this.arrowsImage, 38, 155, 4 | 16);
                    break;
                }
                break;
            case STATE_HIGHSCORES:
                GameMidlet.drawButtons(g, 2);
                if (this.confirmStep == 0) {
                    int posY = 4;
                    int col2X = 72;
                    // Languages 1 and 4 shift the second and third header columns by a pixel or
                    // two.
                    if (GameMidlet.languageIndex == 1 || GameMidlet.languageIndex == 4) {
                        col2X = 74;
                    }
                    GameMidlet.wideFont.drawString(this.tableHeaders[GameMidlet.languageIndex][0], -1, 18, posY, g);
                    GameMidlet.wideFont.drawString(this.tableHeaders[GameMidlet.languageIndex][1], -1, col2X, posY, g);
                    int col3X = 115;
                    if (GameMidlet.languageIndex == 1 || GameMidlet.languageIndex == 4) {
                        col3X = 114;
                    }
                    GameMidlet.wideFont.drawString(this.tableHeaders[GameMidlet.languageIndex][2], -1, col3X, posY, g);
                    int y = 27;
                    // Draws eight rows from y 27, 15 pixels apart. Each row has the rank padded to
                    // two digits (3 becomes "03"), a dot, the slot name, the score padded to six
                    // digits and slotFlags padded to two.
                    for (int row = 0; row < this.maxEntries - 2; ++row) {
                        GameMidlet.niceFont.drawNumber(row + 1, 2, -1, 1, y, g);
                        GameMidlet.niceFont.drawString(".", -1, 13, y, g);
                        GameMidlet.niceFont.drawString(GameMidlet.slotNames[row].toString(), -1, 18, y, g);
                        GameMidlet.niceFont.drawNumber(GameMidlet.slotScores[row], 6, -1, 74, y, g);
                        GameMidlet.niceFont.drawNumber(GameMidlet.slotFlags[row], 2, -1, 117, y, g);
                        y += 15;
                    }
                    GameMidlet.wideFont.drawString(this.buttonLabels[GameMidlet.languageIndex][3], -1, 0 + (62 - GameMidlet.wideFont.stringWidth(this.buttonLabels[GameMidlet.languageIndex][3], -1)) / 2, 155, g);
                    GameMidlet.wideFont.drawString(this.buttonLabels[GameMidlet.languageIndex][1], -1, 70 + (62 - GameMidlet.wideFont.stringWidth(this.buttonLabels[GameMidlet.languageIndex][1], -1)) / 2, 155, g);
                    break;
                }
                // The prompt box is the title width plus 10, centered on the 132-pixel screen. The
                // left label is resetPrompts[1] and the right is [2], matching soft-left cancel
                // and soft-right confirm.
                final int width = GameMidlet.wideFont.stringWidth(this.resetPrompts[GameMidlet.languageIndex][0], -1) + 10;
                g.setColor(220, 0, 0);
                g.fillRect((132 - width) / 2, 60, width, 26);
                GameMidlet.wideFont.drawString(this.resetPrompts[GameMidlet.languageIndex][0], -1, (132 - GameMidlet.wideFont.stringWidth(this.resetPrompts[GameMidlet.languageIndex][0], -1)) / 2, 62, g);
                GameMidlet.wideFont.drawString(this.resetPrompts[GameMidlet.languageIndex][1], -1, 0 + (62 - GameMidlet.wideFont.stringWidth(this.resetPrompts[GameMidlet.languageIndex][1], -1)) / 2, 155, g);
                GameMidlet.wideFont.drawString(this.resetPrompts[GameMidlet.languageIndex][2], -1, 70 + (62 - GameMidlet.wideFont.stringWidth(this.resetPrompts[GameMidlet.languageIndex][2], -1)) / 2, 155, g);
                break;
            case 5: {
                this.drawMenu(this.languageNames, g);
                break;
            }
            case 6:
                // Credits are drawn only while confirmStep is 0, which selecting them from the
                // main menu guarantees. The text lines are stacked at fixed y steps.
                if (this.confirmStep == 0) {
                    GameMidlet.drawButtons(g, 1);
                    GameMidlet.wideFont.drawString(this.buttonLabels[GameMidlet.languageIndex][1], -1, 70 + (62 - GameMidlet.wideFont.stringWidth(this.buttonLabels[GameMidlet.languageIndex][1], -1)) / 2, 155, g);
                    int y = 2;
                    int x = 3;
                    GameMidlet.wideFont.drawString("Animal Party 1.01", -1, x, y, g);
                    y += 22;
                    GameMidlet.wideFont.drawString("copyright 2005", -1, 12, y, g);
                    y += 22;
                    GameMidlet.wideFont.drawString("Blue", -1, 1, y, g);
                    GameMidlet.wideFont.drawString("Harbor", -1, 40, y, g);
                    GameMidlet.wideFont.drawString("Studio", -1, 90, y, g);
                    y += 21;
                    GameMidlet.wideFont.drawString("www.studio.example", -1, 9, y, g);
                    y += 20;
                    GameMidlet.wideFont.drawString("info@studio.example", -1, 7, y, g);
                    y += 25;
                    GameMidlet.niceFont.drawString("No animals nor cellulars", -1, 2, y, g);
                    y += 12;
                    GameMidlet.niceFont.drawString("were harmed during the", -1, 2, y, g);
                    y += 12;
                    GameMidlet.niceFont.drawString("making of this game `", -1, 2, y, g);
                    y += 12;
                    break;
                }
                break;
        }
        // Clearing the flag keeps this frame's pixels on screen until the next handled input.
        this.redraw = false;
    }

    private void drawMenu(final String[] menuLabels, final Graphics g) {
        // Draws up to visibleRows labels starting at scrollOffset, at y = 4 + 20 per visible row.
        for (int i = this.scrollOffset; i < this.scrollOffset + this.visibleRows; ++i) {
            if (i < this.itemCount) {
                this.textBuffer.setLength(0);
                this.textBuffer.append(menuLabels[i]);
                // Values are appended only in state 0, so the language list, whose items 2 and 3
                // share these indices, stays plain.
                if (i == OPTION_SOUND && this.state == 0) {
                    // Volume 0 shows the localized off word, 10 shows "Max", and anything else
                    // shows its number; 4 gives "Sound: 4".
                    if (GameMidlet.volumeLevel == 0) {
                        this.textBuffer.append(this.onOffValues[GameMidlet.languageIndex][1]);
                    } else if (GameMidlet.volumeLevel == 10) {
                        this.textBuffer.append("Max");
                    } else {
                        this.textBuffer.append(GameMidlet.volumeLevel);
                    }
                    GameMidlet.wideFont.drawString(this.textBuffer.toString(), -1, this.textX, this.topMargin + (i - this.scrollOffset) * this.rowHeight, g);
                } else if (i == OPTION_VIBRATOR && this.state == 0) {
                    if (!GameMidlet.vibrationOn) {
                        this.textBuffer.append(this.onOffValues[GameMidlet.languageIndex][1]);
                    } else {
                        this.textBuffer.append(this.onOffValues[GameMidlet.languageIndex][0]);
                    }
                }
                GameMidlet.wideFont.drawString(this.textBuffer.toString(), -1, this.textX, this.topMargin + (i - this.scrollOffset) * this.rowHeight, g);
            }
        }
        GameMidlet.drawButtons(g, 2);
        GameMidlet.wideFont.drawString(this.buttonLabels[GameMidlet.languageIndex][0], -1, 0 + (62 - GameMidlet.wideFont.stringWidth(this.buttonLabels[GameMidlet.languageIndex][0], -1)) / 2, 155, g);
        GameMidlet.wideFont.drawString(this.buttonLabels[GameMidlet.languageIndex][1], -1, 70 + (62 - GameMidlet.wideFont.stringWidth(this.buttonLabels[GameMidlet.languageIndex][1], -1)) / 2, 155, g);
        // The side bar is itemCount * 20 tall for short lists (100 for five languages). Otherwise
        // it is 140, the height of seven rows.
        if (this.itemCount < this.visibleRows) {
            g.fillRect(10, this.topMargin, 10, this.itemCount * this.rowHeight);
        } else {
            g.fillRect(10, this.topMargin, 10, 140);
        }
        // The up arrow shows when items are scrolled off above. The down arrow shows when the last
        // item is outside the window. Each arrow is cut from arrowsImage by clipping and shifting
        // the image left by 15 or 26 pixels.
        if (this.scrollOffset > 0) {
            g.setClip(5, 0, 10, 6);
            g.drawImage(this.arrowsImage, 5 - 15, 0, 4 | 16);
        }
        if (this.scrollOffset + this.visibleRows - 1 < this.itemCount - 1) {
            g.setClip(5, 144, 10, 6);
            g.drawImage(this.arrowsImage, 5 - 26, 144, 4 | 16);
        }
        final int highlightX = 4;
        // The highlight sits one pixel above the cursor row, so cursor 2 gives y 43. It shows the
        // 20 by 20 top-left region of arrowsImage.
        final int highlightY = this.topMargin + this.cursor * this.rowHeight - 1;
        g.setClip(highlightX, highlightY, 20, 20);
        g.drawImage(this.arrowsImage, highlightX, highlightY, 4 | 16);
        g.setClip(0, 0, 132, 176);
    }

    private void moveDown() {
        // On the last item, down wraps to the first through setCursor.
        if (this.scrollOffset + this.cursor == this.itemCount - 1) {
            this.setCursor(0);
            return;
        }
        this.cursor++;
        // If the cursor would land on the bottom visible row while more items follow, the list
        // scrolls instead, keeping one following item visible. With 7 items and 7 rows, the cursor
        // reaches row 6 with nothing after it, so no scroll happens.
        if (this.cursor == this.visibleRows - 1 && this.scrollOffset + this.cursor < this.itemCount - 1) {
            this.scrollOffset++;
            this.cursor--;
        }
    }

    private void moveUp() {
        // On the first item, up wraps to the last through setCursor.
        if (this.cursor == 0 && this.scrollOffset == 0) {
            this.setCursor(this.itemCount - 1);
            return;
        }
        this.cursor--;
        // Stepping onto row 0 while scrolled scrolls back instead, so the cursor stays on row 1
        // and one earlier item stays visible.
        if (this.cursor == 0 && this.scrollOffset > 0) {
            this.scrollOffset--;
            this.cursor++;
        }
    }

    private void setCursor(int n) {
        this.cursor = n;
        this.scrollOffset = 0;
        // Selects item n starting from an unscrolled list. A list that fits in the window needs no
        // scrolling, and both lists here (5 and 7 items) fit. A target above the bottom row also
        // needs none.
        if (this.itemCount <= this.visibleRows) {
            return;
        }
        if (n < this.visibleRows - 1) {
            return;
        }
        // Scrolls until the cursor is on the bottom row, then moves up a row if more items follow.
        // Example with 10 items and n 7: the loop gives cursor 6 at offset 1; item 8 follows, so
        // the result is cursor 5 at offset 2.
        while (this.cursor > this.visibleRows - 1) {
            this.cursor--;
            this.scrollOffset++;
        }
        if (this.cursor == this.visibleRows - 1 && this.scrollOffset + this.cursor < this.itemCount - 1) {
            this.cursor--;
            this.scrollOffset++;
        }
        // Keeps the cursor off row 0 while scrolled, matching moveUp.
        if (this.cursor == 0 && this.scrollOffset > 0) {
            this.cursor++;
            this.scrollOffset--;
        }
    }
}
