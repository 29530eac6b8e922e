/*
 * Loads each image named basePath + index + ".png" on first request and caches it in one of 128
 * slots; a failed load is printed, and the slot stays null for a later retry.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ImageSequence {
    private String basePath;
    private Image[] images = new Image[128];

    public Image getImage(int index) {
        if (this.images[index] == null) {
            try {
                this.images[index] = Image.createImage(new StringBuffer().append(this.basePath).append(index).append(".png").toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return this.images[index];
    }

    public ImageSequence(String path) {
        this.basePath = path;
    }
}
