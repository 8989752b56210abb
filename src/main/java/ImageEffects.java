import javax.microedition.lcdui.Image;

/**
 * Makes the blurred copy of a background that the game shows while the trigger is locked.
 */
final class ImageEffects {

    private static final int RADIUS = 2;

    /**
     * Each pixel becomes the mean of the square of pixels around it, cut at the edges.
     */
    Image apply(Image source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] in = new int[width * height];
        source.getRGB(in, 0, width, 0, 0, width, height);
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = 0;
                int g = 0;
                int b = 0;
                int count = 0;
                for (int dy = Math.max(0, y - RADIUS); dy <= Math.min(height - 1, y + RADIUS); dy++) {
                    for (int dx = Math.max(0, x - RADIUS); dx <= Math.min(width - 1, x + RADIUS); dx++) {
                        int pixel = in[dy * width + dx];
                        r += (pixel >> 16) & 0xff;
                        g += (pixel >> 8) & 0xff;
                        b += pixel & 0xff;
                        count++;
                    }
                }
                out[y * width + x] = 0xff000000 | (r / count << 16) | (g / count << 8) | (b / count);
            }
        }
        return Image.createRGBImage(out, width, height, false);
    }
}
