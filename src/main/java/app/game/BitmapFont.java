/*
 * Draws text and numbers from one glyph-sheet image. Each glyph is drawn by clipping to that
 * glyph's rectangle and then drawing the whole sheet shifted so the glyph lands on the target
 * point. init must run first, because it fills offsetX and offsetY from the width table. Each
 * drawing method finds a glyph by subtracting firstChar from the character and leaves the clip at
 * clipWidth by clipHeight.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
    Image image;
    short glyphCount;
    short glyphHeight;
    short firstChar;
    short xPos;
    int clipWidth;
    int clipHeight;
    byte[] glyphWidths;
    short[] offsetX;
    short[] offsetY;
    private StringBuffer digitBuffer;
    /**
     * Added to each glyph's advance and to the row height in init; nothing in this class changes
     * it from 0.
     */
    private byte extraSpacing;

    public BitmapFont() {
        this.digitBuffer = new StringBuffer();
        this.extraSpacing = 0;
    }

    /**
     * x restarts at 0 at each multiple of columns and at secondRowX at index 92, then grows by
     * each glyph's width. y is the row number times glyphHeight, but every index from 92 on shares
     * secondRowY. Example: with columns 16 and glyphHeight 10, glyph 35 is in row 2, so its y
     * offset is 20.
     */
    public void init(Image image, int firstChar, int glyphCount, int columns, int secondRowX, int secondRowY, byte[] glyphWidths, int glyphHeight, int clipWidth, int clipHeight) {
        this.image = image;
        this.firstChar = (short) firstChar;
        this.glyphWidths = glyphWidths;
        this.offsetX = new short[glyphCount];
        this.offsetY = new short[glyphCount];
        this.glyphHeight = (short) glyphHeight;
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
        for (short s = 0; s < glyphCount; s++) {
            if (s % columns == 0) {
                this.xPos = 0;
            }
            if (s == 92) {
                this.xPos = (short) secondRowX;
            }
            this.offsetX[s] = this.xPos;
            this.xPos += this.glyphWidths[s] + this.extraSpacing;
        }
        for (short s = 0; s < glyphCount; s++) {
            if (s >= 92) {
                this.offsetY[s] = (short) secondRowY;
            } else {
                this.offsetY[s] = (short) (s / columns * (this.glyphHeight + this.extraSpacing));
            }
        }
    }

    public void drawGlyph(int ch, int x, int y, Graphics g) {
        // Every character must lie in firstChar to firstChar + glyphCount - 1, or the table
        // lookups go out of bounds.
        int index = ch - this.firstChar;
        g.setClip(x, y, this.glyphWidths[index], this.glyphHeight);
        // Anchor 20 is TOP|LEFT, so subtracting the sheet offset puts the glyph's top-left corner
        // at (x, y).
        g.drawImage(this.image, x - this.offsetX[index], y - this.offsetY[index], 20);
        g.setClip(0, 0, this.clipWidth, this.clipHeight);
    }

    public void drawString(String text, int padding, int x, int y, Graphics g) {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            int index = text.charAt(i) - this.firstChar;
            g.setClip(x, y, this.glyphWidths[index], this.glyphHeight);
            g.drawImage(this.image, x - this.offsetX[index], y - this.offsetY[index], 20);
            x += this.glyphWidths[index] + padding;
        }
        g.setClip(0, 0, this.clipWidth, this.clipHeight);
    }

    /**
     * Adds each glyph width plus padding, then removes the trailing padding. Widths 5 and 6 with
     * padding -1 give 10, and an empty string gives minus padding.
     */
    public int stringWidth(String text, int padding) {
        int width = 0;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            width += this.glyphWidths[text.charAt(i) - this.firstChar] + padding;
        }
        return width - padding;
    }

    public void drawNumber(int value, int minLength, int padding, int x, int y, Graphics g) {
        this.digitBuffer.setLength(0);
        // The shared buffer is reused on each call. A negative value adds a leading '-', which
        // also needs a glyph in the sheet.
        this.digitBuffer.append(value);
        int length = this.digitBuffer.length();
        // Missing digits are drawn first as '0' glyphs, so value 7 with minLength 2 draws "07".
        if (minLength > length) {
            int padCount = minLength - length;
            int zeroIndex = '0' - this.firstChar;
            int step = this.glyphWidths[zeroIndex] + padding;
            for (int k = 0; k < padCount; k++) {
                g.setClip(x, y, this.glyphWidths[zeroIndex], this.glyphHeight);
                g.drawImage(this.image, x - this.offsetX[zeroIndex], y - this.offsetY[zeroIndex], 20);
                x += step;
            }
        }
        for (int i = 0; i < length; i++) {
            int index = this.digitBuffer.charAt(i) - this.firstChar;
            g.setClip(x, y, this.glyphWidths[index], this.glyphHeight);
            g.drawImage(this.image, x - this.offsetX[index], y - this.offsetY[index], 20);
            x += this.glyphWidths[index] + padding;
        }
        g.setClip(0, 0, this.clipWidth, this.clipHeight);
    }
}
