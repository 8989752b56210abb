import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text in the device font, in the colour last set. graphics is the Graphics it last drew on.
 * fontImage is the font sheet, 32 cells a row and 3 rows, for single glyphs such as the page mark.
 */
final class PaintHelper {

    Graphics graphics;
    Image fontImage = ImageLoader.load("/font.png");
    int charWidth = fontImage.getWidth() / 32;
    int charHeight = fontImage.getHeight() / 3;
    private int color = 0xffffff;

    void setColor(int color) {
        this.color = color;
    }

    void drawText(Graphics g, String text, int x, int y, int anchor) {
        graphics = g;
        g.setFont(Font.getDefaultFont());
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
