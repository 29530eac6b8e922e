/*
 * Static per-frame draw list. The draw helpers and enqueue take pooled elements from ObjectPool,
 * initialize them and append them, tagged, to one of three queues, but only if their hitTest
 * against the camera view passes. initLayers must run once before anything is queued, since the
 * queues do not exist until then. Each frame, sortQueues orders each queue by tag. renderAll then
 * draws queues 0, 1 and 2 in turn relative to the camera, zeroes their counts and calls
 * ObjectPool.reset. clearQueues drops a frame without drawing it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RenderQueue {
    /**
     * Used only as a run-once guard for initLayers.
     */
    private static RenderQueue instance;
    private static short cameraX;
    private static short cameraY;
    private static short screenHeight;
    private static short screenWidth;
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
        return RenderQueue.screenHeight;
    }

    public static short getScreenWidth() {
        return RenderQueue.screenWidth;
    }

    public static void setCamera(final int cameraX, final int cameraY) {
        // Coordinates are stored as short, so values outside the short range wrap; for example,
        // 40000 becomes -25536.
        RenderQueue.cameraX = (short)cameraX;
        RenderQueue.cameraY = (short)cameraY;
    }

    public static void setScreenSize(final int width, final int height) {
        RenderQueue.screenWidth = (short)width;
        RenderQueue.screenHeight = (short)height;
    }

    public static final void initLayers(final int queueCount, final int[] queueSizes) {
        // Builds three queues of 100 slots each. defaultSizes has one entry, and later queues
        // reuse the previous size.
        if (RenderQueue.instance != null) {
            return;
        }
        int queueSize = 100;
        final int[] defaultSizes = { 100 };
        RenderQueue.instance = new RenderQueue();
        RenderQueue.drawQueues = new Drawable[3][];
        RenderQueue.queueCounts = new short[3];
        for (int i = 0; i < 3; ++i) {
            queueSize = (i < defaultSizes.length ? defaultSizes[i] : queueSize);
            RenderQueue.drawQueues[i] = new Drawable[queueSize];
        }
    }

    public static void drawRegion(final short imageId, final int x, final int y, final int srcX, final int srcY, final int width, final int height, final byte anchor, final byte transform, final int tag, final int queue) {
        final ImageRegionElement imageRegionElement;
        (imageRegionElement = (ImageRegionElement)ObjectPool.acquire((byte)1)).init(imageId, x, y, srcX, srcY, width, height, anchor, transform);
        addToQueue(imageRegionElement, queue, tag);
    }

    public static void drawAnimation(final SpriteAnimation spriteAnimation, final int x, final int y, final byte transform, final int animIndex, final int frameIndex, final int tag, final int queue) {
        final AnimationElement animationElement;
        (animationElement = (AnimationElement)ObjectPool.acquire((byte)7)).initAnimation(spriteAnimation, x, y, transform, animIndex, frameIndex);
        addToQueue(animationElement, queue, tag);
    }

    public static void enqueue(final Drawable drawable, final int tag, final int queue) {
        addToQueue(drawable, queue, tag);
    }

    public static void drawSpriteAt(final int imageId, final int x, final int y, final int srcX, final int srcY, final int width, final int height, final byte anchor, final byte transform, final int tag, final int queue) {
        drawRegion((short)imageId, x, y, srcX, 0, width, height, anchor, transform, tag, queue);
    }

    public static void drawImageAnchored(final int imageId, final int x, final int y, final byte anchor, final byte transform, final int tag, final int queue) {
        drawSpriteAt(imageId, x, y, 0, 0, -1, -1, anchor, transform, tag, queue);
    }

    public static void setClip(final int x, final int y, final int width, final int height, final byte anchor, final int tag, final int queue) {
        final ClipRegion clipRegion;
        (clipRegion = (ClipRegion)ObjectPool.acquire((byte)0)).init(x, y, width, height, (byte)20);
        addToQueue(clipRegion, 0, 15);
    }

    public static void drawImage(final int imageId, final int x, final int y, final int tag, final int queue) {
        drawImageAnchored(imageId, x, y, (byte)20, (byte)0, tag, 0);
    }

    public static void drawRect(final int x, final int y, final int width, final int height, final int color, final boolean filled, final byte anchor, final int tag, final int queue) {
        final RectElement rectElement;
        (rectElement = (RectElement)ObjectPool.acquire((byte)3)).initRect(x, y, width, height, anchor, color, filled);
        addToQueue(rectElement, queue, tag);
    }

    public static void fillScreen(final int color) {
        // Covers exactly the camera view. Tag -32768 places it ahead of queue-0 items with larger
        // tags once sorted, so it paints beneath them.
        drawRect(RenderQueue.cameraX, RenderQueue.cameraY, RenderQueue.screenWidth, RenderQueue.screenHeight, color, true, (byte)20, -32768, 0);
    }

    public static void drawText(final String text, final int x, final int y, final int color, final byte anchor, final int tag, final int queue) {
        final TextElement textElement;
        (textElement = (TextElement)ObjectPool.acquire((byte)5)).initText(x, y, anchor, text, color, RenderQueue.font);
        addToQueue(textElement, queue, tag);
    }

    public static void setFont(final Font font) {
        RenderQueue.font = font;
    }

    // Insertion sort of each queue by the drawables' sort key.
    public static final void sortQueues() {
        for (int i = 0; i < RenderQueue.drawQueues.length; ++i) {
            final short count = RenderQueue.queueCounts[i];
            for (int j = 0; j < count; ++j) {
                // Swaps only while the left tag is strictly greater, so equal tags keep their
                // insertion order. For example, tags 5a, 3, 5b become 3, 5a, 5b.
                for (int k = j; k > 0 && RenderQueue.drawQueues[i][k - 1].getTag() > RenderQueue.drawQueues[i][k].getTag(); --k) {
                    final Drawable[] queue = RenderQueue.drawQueues[i];
                    final Drawable drawable = queue[k];
                    queue[k] = queue[k - 1];
                    queue[k - 1] = drawable;
                }
            }
        }
    }

    public static final void renderAll(final Graphics graphics) {
        for (int i = 0; i < RenderQueue.drawQueues.length; ++i) {
            for (int j = 0; j < RenderQueue.queueCounts[i]; ++j) {
                // The camera position is passed so each drawable can offset its world coordinates
                // to the screen.
                RenderQueue.drawQueues[i][j].draw(graphics, RenderQueue.cameraX, RenderQueue.cameraY);
            }
            // Only the count is reset. Old references stay in the slots until the next frame
            // overwrites them.
            RenderQueue.queueCounts[i] = 0;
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
    private static void addToQueue(final Drawable drawable, final int queue, final int tag) {
        // Culling happens at enqueue time against the current camera, so setCamera must be called
        // before a frame is queued.
        if (!drawable.hitTest(RenderQueue.cameraX, RenderQueue.cameraY, RenderQueue.screenWidth, RenderQueue.screenHeight)) {
            return;
        }
        // slot is the index before the increment. Growth triggers once the count reaches the array
        // length: with 100 slots, the item at slot 99 already grows the array to 116, which always
        // leaves a spare slot.
        final short slot = RenderQueue.queueCounts[queue]++;
        if (RenderQueue.queueCounts[queue] >= RenderQueue.drawQueues[queue].length) {
            final Drawable[] drawQueue = new Drawable[RenderQueue.drawQueues[queue].length + 16];
            int i = 0;
            while (i < RenderQueue.drawQueues[queue].length) {
                drawQueue[i] = RenderQueue.drawQueues[queue][i];
                RenderQueue.drawQueues[queue][i] = null;
                ++i;
            }
            RenderQueue.drawQueues[queue] = null;
            RenderQueue.drawQueues[queue] = drawQueue;
        }
        RenderQueue.drawQueues[queue][slot] = null;
        RenderQueue.drawQueues[queue][slot] = drawable;
        RenderQueue.drawQueues[queue][slot].setTag(tag);
    }

    public static void drawTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3, final int color, final boolean filled, final int tag, final int queue) {
        final TriangleShape triangle;
        (triangle = (TriangleShape)ObjectPool.acquire((byte)6)).setShape((short)x1, (short)y1, (short)x2, (short)y2, (short)x3, (short)y3, 16776960, true);
        addToQueue(triangle, 0, 15);
    }

    static {
        // Defaults of 240x320 and the platform default font, used until setScreenSize and setFont
        // are called.
        RenderQueue.screenHeight = 320;
        RenderQueue.screenWidth = 240;
        RenderQueue.font = Font.getDefaultFont();
    }
}
