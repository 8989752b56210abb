/*
 * Draws text in one of five styles, each an index into the parallel FONTS and COLORS tables;
 * drawString and the six-argument drawText both pass spacing 0 to the seven-argument drawText,
 * which draws the string one character at a time.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in one of a few fixed styles, each a font and a colour.
 */
final class TextPainter {

    static final int STYLE_PLAIN = 0;
    static final int STYLE_MISS = 1;
    static final int STYLE_NAME = 2;
    static final int STYLE_NORMAL = 3;
    static final int STYLE_WIDE = 4;

    /**
     * Indexed by the STYLE constants; a style outside 0 to 4 throws ArrayIndexOutOfBoundsException
     * here or in COLORS.
     */
    private static final Font[] FONTS = new Font[]{
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE)
    };
    private static final int[] COLORS = new int[]{
        0xffffff, 0xff0000, 0xffff00, 0xffffff, 0xffffff
    };

    static void drawString(Graphics g, String text, int x, int y, int anchor, int style) {
        drawText(g, text, x, y, anchor, 0, style);
    }

    static void drawText(Graphics g, String text, int x, int y, int anchor, int style) {
        drawText(g, text, x, y, anchor, 0, style);
    }

    /**
     * Draws the characters one by one from x, each followed by spacing extra pixels.
     */
    static void drawText(Graphics g, String text, int x, int y, int anchor, int spacing, int style) {
        g.setFont(FONTS[style]);
        g.setColor(COLORS[style]);
        for (int i = 0; i < text.length(); i++) {
            g.drawChar(text.charAt(i), x, y, anchor);
            // Steps x by this character's width in the style's font plus spacing: with spacing 2
            // and two characters 5 px wide, the second is drawn at x + 7.
            x += FONTS[style].charWidth(text.charAt(i)) + spacing;
        }
    }
}
