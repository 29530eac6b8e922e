import javax.microedition.lcdui.Graphics;

/** Anything RenderQueue sorts by its tag and draws when it is in view. */
public interface Drawable {
    void draw(Graphics g, int viewX, int viewY);

    boolean hitTest(int x, int y, int width, int height);

    int getTag();

    void setTag(int tag);
}
