import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RenderQueue {
    private static RenderQueue instance;
    private static short cameraX;
    private static short cameraY;
    private static short screenWidth;
    private static short screenHeight;
    private static Drawable[][] drawQueues;
    private static short[] queueCounts;
    private static Font font;

    public static short getCameraX() {
        return RenderQueue.cameraX;
    }

    public static short getCameraY() {
        return RenderQueue.cameraY;
    }

    public static short getScreenHeight() {
        return RenderQueue.screenWidth;
    }

    public static short getScreenWidth() {
        return RenderQueue.screenHeight;
    }

    public static void setCamera(final int cameraX, final int cameraY) {
        RenderQueue.cameraX = (short)cameraX;
        RenderQueue.cameraY = (short)cameraY;
    }

    public static void setScreenSize(final int n, final int n2) {
        RenderQueue.screenHeight = (short)n;
        RenderQueue.screenWidth = (short)n2;
    }

    public static final void initLayers(final int n, final int[] array) {
        if (RenderQueue.instance != null) {
            return;
        }
        int n2 = 100;
        final int[] array2 = { 100 };
        RenderQueue.instance = new RenderQueue();
        RenderQueue.drawQueues = new Drawable[3][];
        RenderQueue.queueCounts = new short[3];
        for (int n3 = 0; n3 < 3; ++n3) {
            n2 = (n3 < array2.length ? array2[n3] : n2);
            RenderQueue.drawQueues[n3] = new Drawable[n2];
        }
    }

    public static void drawRegion(final short n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final byte b, final byte b2, final int n8, final int n9) {
        final ImageRegionElement imageRegionElement;
        (imageRegionElement = (ImageRegionElement)ObjectPool.acquire((byte)1)).init(n, n2, n3, n4, n5, n6, n7, b, b2);
        addToQueue(imageRegionElement, n9, n8);
    }

    public static void drawMap(final SpriteAnimation spriteAnimation, final int n, final int n2, final byte b, final int n3, final int n4, final int n5, final int n6) {
        final AnimationElement animationElement;
        (animationElement = (AnimationElement)ObjectPool.acquire((byte)7)).initAnimation(spriteAnimation, n, n2, b, n3, n4);
        addToQueue(animationElement, n6, n5);
    }

    public static void enqueue(final Drawable drawable, final int n, final int n2) {
        addToQueue(drawable, n2, n);
    }

    public static void drawSpriteAt(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final byte b, final byte b2, final int n8, final int n9) {
        drawRegion((short)n, n2, n3, n4, 0, n6, n7, b, b2, n8, n9);
    }

    public static void drawImageAnchored(final int n, final int n2, final int n3, final byte b, final byte b2, final int n4, final int n5) {
        drawSpriteAt(n, n2, n3, 0, 0, -1, -1, b, b2, n4, n5);
    }

    public static void setClip(final int n, final int n2, final int n3, final int n4, final byte b, final int n5, final int n6) {
        final ClipRegion clipRegion;
        (clipRegion = (ClipRegion)ObjectPool.acquire((byte)0)).init(n, n2, n3, n4, (byte)20);
        addToQueue(clipRegion, 0, 15);
    }

    public static void drawImage(final int n, final int n2, final int n3, final int n4, final int n5) {
        drawImageAnchored(n, n2, n3, (byte)20, (byte)0, n4, 0);
    }

    public static void drawRect(final int n, final int n2, final int n3, final int n4, final int n5, final boolean b, final byte b2, final int n6, final int n7) {
        final RectElement rectElement;
        (rectElement = (RectElement)ObjectPool.acquire((byte)3)).initRect(n, n2, n3, n4, b2, n5, b);
        addToQueue(rectElement, n7, n6);
    }

    public static void fillScreen(final int n) {
        drawRect(RenderQueue.cameraX, RenderQueue.cameraY, RenderQueue.screenHeight, RenderQueue.screenWidth, n, true, (byte)20, -32768, 0);
    }

    public static void drawText(final String s, final int n, final int n2, final int n3, final byte b, final int n4, final int n5) {
        final TextElement textElement;
        (textElement = (TextElement)ObjectPool.acquire((byte)5)).initText(n, n2, b, s, n3, RenderQueue.font);
        addToQueue(textElement, n5, n4);
    }

    public static void setFont(final Font font) {
        RenderQueue.font = font;
    }

    // Insertion sort of each queue by the drawables' sort key.
    public static final void sortQueues() {
        for (int i = 0; i < RenderQueue.drawQueues.length; ++i) {
            final int n = i;
            final short n2 = RenderQueue.queueCounts[n];
            for (int j = 0; j < n2; ++j) {
                for (int n3 = j; n3 > 0 && RenderQueue.drawQueues[n][n3 - 1].getTag() > RenderQueue.drawQueues[n][n3].getTag(); --n3) {
                    final int n4 = n3 - 1;
                    final int n5 = n3;
                    final Drawable[] array = RenderQueue.drawQueues[n];
                    final Drawable drawable = array[n5];
                    final Drawable[] array2 = array;
                    final int n6 = n5;
                    final Drawable[] array3 = array;
                    final int n7 = n4;
                    final Drawable drawable2 = array3[n4];
                    array2[n6] = drawable2;
                    array3[n7] = drawable;
                }
            }
        }
    }

    public static final void renderAll(final Graphics graphics) {
        for (int i = 0; i < RenderQueue.drawQueues.length; ++i) {
            final int n = i;
            final Graphics graphics2 = graphics;
            for (int j = 0; j < RenderQueue.queueCounts[n]; ++j) {
                RenderQueue.drawQueues[n][j].draw(graphics2, RenderQueue.cameraX, RenderQueue.cameraY);
            }
            RenderQueue.queueCounts[n] = 0;
        }
        ObjectPool.reset();
    }

    public static final void clearQueues() {
        for (int i = 0; i < RenderQueue.queueCounts.length; ++i) {
            RenderQueue.queueCounts[i] = 0;
        }
        ObjectPool.reset();
    }

    // Adds a visible drawable to the given queue, growing the queue when full.
    private static void addToQueue(final Drawable drawable, final int n, final int n2) {
        if (!drawable.hitTest(RenderQueue.cameraX, RenderQueue.cameraY, RenderQueue.screenHeight, RenderQueue.screenWidth)) {
            return;
        }
        final short n3 = RenderQueue.queueCounts[n]++;
        if (RenderQueue.queueCounts[n] >= RenderQueue.drawQueues[n].length) {
            final Drawable[] array;
            final Drawable[] drawQueue = array = new Drawable[RenderQueue.drawQueues[n].length + 16];
            int i = 0;
            while (i < RenderQueue.drawQueues[n].length) {
                drawQueue[i] = RenderQueue.drawQueues[n][i];
                RenderQueue.drawQueues[n][i] = null;
                ++i;
            }
            RenderQueue.drawQueues[n] = null;
            RenderQueue.drawQueues[n] = array;
        }
        RenderQueue.drawQueues[n][n3] = null;
        RenderQueue.drawQueues[n][n3] = drawable;
        RenderQueue.drawQueues[n][n3].setTag(n2);
    }

    public static void drawTriangle(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final boolean b, final int n8, final int n9) {
        final TriangleShape boxElement;
        (boxElement = (TriangleShape)ObjectPool.acquire((byte)6)).setShape((short)n, (short)n2, (short)n3, (short)n4, (short)n5, (short)n6, 16776960, true);
        addToQueue(boxElement, 0, 15);
    }

    static {
        RenderQueue.screenWidth = 320;
        RenderQueue.screenHeight = 240;
        RenderQueue.font = Font.getDefaultFont();
    }
}
