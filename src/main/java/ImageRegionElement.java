/*
 * Draws a rectangular region of a cached image, with a transform, at a scrolled position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageRegionElement extends SpriteBase {
    private Image image;
    private short srcX;
    private short srcY;
    private int transform;

    public ImageRegionElement() {
    }

    public final void init(short imageId, int x, int y, int srcX, int srcY, int width, int height, byte anchor, byte transform) {
        this.image = ImageCache.getImage(imageId);
        // A width or height of -1 takes the full image size, and that size also becomes the
        // element's width or height.
        if (width == -1) {
            width = (short) this.image.getWidth();
        }

        if (height == -1) {
            height = (short) this.image.getHeight();
        }

        init(x, y, width, height, anchor);
        this.srcX = (short) srcX;
        this.srcY = (short) srcY;
        this.transform = transform;
    }

    public final void draw(Graphics g, int scrollX, int scrollY) {
        g.drawRegion(this.image, this.srcX, this.srcY, this.width, this.height, this.transform, this.x - scrollX, this.y - scrollY, this.anchor);
        // The image reference is cleared after each draw.
        this.image = null;
    }
}
