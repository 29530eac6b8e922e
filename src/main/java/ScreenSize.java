/**
 * Mutable width and height pair; the no-argument form leaves both at zero.
 */
public final class ScreenSize
{
    public int width;
    public int height;

    public ScreenSize() {
        super();
    }

    public ScreenSize(final int width, final int height) {
        super();
        this.width = width;
        this.height = height;
    }
}
