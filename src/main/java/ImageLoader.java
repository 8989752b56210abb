import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads images from the jar.
 */
final class ImageLoader {

    /**
     * Returns null, after logging it, when the image cannot be read.
     */
    static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println("image not found: " + path);
            return null;
        }
    }
}
