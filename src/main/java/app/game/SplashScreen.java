/*
 * Runs the intro sequence and title menu as a state machine, using step as the state. update
 * advances the step on elapsed frame time or on per-frame motion, and render draws whatever that
 * step needs. In the full intro (mode 0), five logo pieces cut from one atlas image drop and
 * bounce into place. A caption is then held, the splash image is wiped in, an overlay slides in
 * and the two soft-key labels appear. enter must be called first to pick the starting step.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Screen
{
  private GameMidlet midlet;
  private boolean running;
  private Image[] images;
  private Image overlayImage;
  private byte mode;
  private int phase;
  private long elapsed;
  /**
   * Current stage: 0–4 are the logo, caption and wipe, 10 is the overlay slide, and 11 waits for a
   * soft key.
   */
  private byte step;
  private boolean menuShown;
  int overlayX;
  /**
   * Per logo piece: -1 while falling, 0–3 the step table being played, 4 once every table is done.
   */
  private int[] segmentState;
  private int[] offsets;
  private int[] segmentIndex;
  private int wipeY;
  private int selectedIndex;
  /**
   * Each row holds atlas x, atlas y, width, height, screen x, start y and rest y; the last row is
   * the caption, drawn at a fixed spot.
   */
  private byte[][] frameData;
  public byte[][] stepTables;
  private String[][] labels;

  public SplashScreen(GameMidlet midlet)
  {
    this.images = new Image[2];
    this.overlayImage = null;
    this.segmentState = new int[5];
    this.offsets = new int[5];
    this.segmentIndex = new int[6];
    this.frameData = new byte[][] { { 0, 2, 16, 16, 24, (byte) -18, 66 }, { 17, 0, 16, 16, 41, (byte) -26, 64 }, { 34, 2, 16, 16, 58, (byte) -58, 66 }, { 51, 4, 16, 16, 75, (byte) -42, 68 }, { 68, 2, 16, 16, 92, (byte) -34, 66 }, { 14, 29, 57, 8, 0, 0, 0 } };
    // Each table sums to zero, so a piece ends its bounce back at its rest y; together the tables
    // run 8+8+6+4 = 26 frames.
    this.stepTables = new byte[][] { { -6, -4, -2, -1, 1, 2, 4, 6 }, { -4, -3, -2, -1, 1, 2, 3, 4 }, { -3, -2, -1, 1, 2, 3 }, { -2, -1, 1, 2 } };
    // Rows are indexed by GameMidlet.languageIndex; column 0 is the left soft key, column 1 the
    // right.
    this.labels = new String[][] { { "Start", "Options" }, { "Iniciar", "Opciones" }, { "Start", "Optionen" }, { "Commen.", "Options" }, { "Inizia", "Opzioni" } };
    this.midlet = midlet;
    // A failed load is swallowed, leaving that image and any later ones null.
    try
    {
      this.images[0] = Image.createImage("/data/tegmo.png");
      this.images[1] = Image.createImage("/data/splash.png");
      this.overlayImage = Image.createImage("/data/splasho.png");
    }
    catch (Exception e)
    {
    }
  }

  public void enter(int newMode)
  {
    this.mode = (byte) newMode;
    this.overlayX = -84;
    this.menuShown = false;
    this.elapsed = 0L;
    this.running = true;
    this.selectedIndex = -1;
    if (this.mode == 0)
    {
      GameMidlet.sound.playSound(1);
      this.step = 0;
      this.phase = 0;
      this.wipeY = 0;
      for (byte b = 0; b < 5; b++)
      {
        // Start y is negative, so the piece begins above the screen, e.g. -18 for piece 0.
        this.offsets[b] = this.frameData[b][5];
        this.segmentState[b] = -1;
        this.segmentIndex[b] = 0;
      }
    }
    else if (this.mode == 2)
    {
      this.step = 11;
      this.overlayX = 1;
      this.phase = 1;
      this.menuShown = true;
    }
    else
    {
      this.step = 10;
      this.phase = 1;
    }
    // Clears the shared key flag that step 11 tests.
    GameCanvas.keyHeld = 0;
  }

  void exit()
  {
    this.images[0] = null;
    this.images[1] = null;
    this.overlayImage = null;
  }

  public void update()
  {
    switch (this.step)
    {
    case 0:
      this.elapsed += GameCanvas.frameDelta;
      if (this.elapsed >= 750L)
      {
        this.elapsed = 0L;
        this.step++;
      }
      break;
    case 1:
      // Each logo piece drops in, then bounces through the step tables in turn
      for (byte b = 0; b < 5; b++)
        switch (this.segmentState[b])
        {
        case -1:
          // Piece 0 falls from -18 by 12 per frame and reaches its rest y of 66 after 7 frames;
          // the clamp below handles pieces that overshoot.
          this.offsets[b] += 12;
          if (this.offsets[b] < this.frameData[b][6])
            continue;
          this.offsets[b] = this.frameData[b][6];
          this.segmentState[b] += 1;
          break;
        case 0:
        case 1:
        case 2:
        case 3:
          this.offsets[b] += this.stepTables[this.segmentState[b]][this.segmentIndex[b]];
          this.segmentIndex[b] += 1;
          if (this.segmentIndex[b] == this.stepTables[this.segmentState[b]].length)
          {
            this.segmentState[b] += 1;
            this.segmentIndex[b] = 0;
          }
          break;
        }
      // Only piece 2 is checked for the end of the bounce.
      if (this.segmentState[2] == this.stepTables.length)
      {
        this.elapsed += GameCanvas.frameDelta;
        if (this.elapsed >= 125L)
        {
          this.elapsed = 0L;
          this.step++;
        }
      }
      break;
    case 2:
      this.elapsed += GameCanvas.frameDelta;
      if (this.elapsed >= 3000L)
      {
        this.elapsed = 0L;
        this.step++;
      }
      break;
    case 3:
      this.wipeY += 2;
      if (this.wipeY > 176)
      {
        this.elapsed = 0L;
        this.step++;
      }
      break;
    case 4:
      this.elapsed += GameCanvas.frameDelta;
      if (this.elapsed >= 250L)
      {
        this.elapsed = 0L;
        this.step = 10;
      }
      break;
    case 10:
      this.elapsed += GameCanvas.frameDelta;
      // Once 500 ms have passed, elapsed stays above that limit, so the overlay moves on every
      // frame. From -84 in steps of 5, it reaches exactly 1 after 17 frames.
      if ((this.elapsed >= 500L) && (this.overlayX < 1))
      {
        this.overlayX += 5;
        if (this.overlayX < 1)
          break;
        this.overlayX = 1;
        this.menuShown = true;
        this.elapsed = 0L;
        this.step++;
      }
      break;
    case 11:
      // A 300 ms pause comes first, so a key pressed at once is not taken as a choice.
      if (this.elapsed < 300L)
      {
        this.elapsed += GameCanvas.frameDelta;
        return;
      }
      if (GameCanvas.keyHeld != 1)
        break;
      if (GameCanvas.keyCode == GameMidlet.KEY_SOFT_LEFT)
      {
        GameCanvas.nextState = 0;
      }
      if (GameCanvas.keyCode != GameMidlet.KEY_SOFT_RIGHT)
        break;
      GameCanvas.nextState = 1;
    }
  }

  protected void render(Graphics g)
  {
    if (!this.running)
      return;
    if (this.step <= 1)
    {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, 132, 176);
      for (byte b = 0; b < 5; b++)
        drawFrame(b, this.frameData[b][4], this.offsets[b], g);
    }
    else if (this.step == 2)
    {
      drawFrame(5, 36, 96, g);
    }
    else if (this.step < 10)
    {
      // Reveal the splash image one line from the top and one from the bottom
      g.setClip(0, this.wipeY, 132, 1);
      g.drawImage(this.images[1], 0, 0, 0x10 | 4);
      // The top rows drawn are 0, 2, 4 and so on, and the bottom rows are 175, 173 and so on. By
      // the time wipeY passes 176, every row has been covered.
      g.setClip(0, 176 - this.wipeY - 1, 132, 1);
      g.drawImage(this.images[1], 0, 0, 0x10 | 4);
    }
    else
    {
      g.drawImage(this.images[1], 0, 0, 0x10 | 4);
      g.drawImage(this.overlayImage, this.overlayX, 1, 0x10 | 4);
      if (this.menuShown)
      {
        GameMidlet.drawButtons(g, 2);
        // Each label is centred in a 62-pixel button, the left one starting at x 0 and the right
        // at x 70; a 30-pixel label lands at x 16.
        GameMidlet.wideFont.drawString(this.labels[GameMidlet.languageIndex][0], -1, 0 + (62 - GameMidlet.wideFont.stringWidth(this.labels[GameMidlet.languageIndex][0], -1)) / 2, 155, g);
        GameMidlet.wideFont.drawString(this.labels[GameMidlet.languageIndex][1], -1, 70 + (62 - GameMidlet.wideFont.stringWidth(this.labels[GameMidlet.languageIndex][1], -1)) / 2, 155, g);
      }
      // Once step 11 has been drawn, later render calls return without drawing.
      if (this.step == 11)
        this.running = false;
    }
  }

  /**
   * Draws one atlas cell at (x, y) by clipping to the cell's size and shifting the atlas so the
   * cell's source corner lands at that point.
   */
  void drawFrame(int frame, int x, int y, Graphics g)
  {
    int clipY = y;
    int clipHeight = this.frameData[frame][3];
    // A cell partly above the screen is trimmed: at y -6 with height 16, 10 rows show from row 0.
    // At y -18 no rows remain, so nothing is drawn.
    if (clipY < 0)
    {
      clipY = 0;
      clipHeight += y;
      if (clipHeight <= 0)
        return;
    }
    g.setClip(x, clipY, this.frameData[frame][2], clipHeight);
    // The 0x10 | 4 anchor is TOP | LEFT.
    g.drawImage(this.images[0], x - this.frameData[frame][0], y - this.frameData[frame][1], 0x10 | 4);
  }
}
