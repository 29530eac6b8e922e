/*
 * Plays frame animations for one sprite from SpriteData, which is shared through a static cache
 * keyed by resource path, so each file is read once until clearCache. An animation is a list of
 * (part index, duration) pairs, and a part is a list of image regions with offsets plus a body box
 * and an attack box. setAnim and setRepeat choose what plays, and advance steps one tick.
 * drawFrame draws the current part's regions from the image that mode selects in ImageCache,
 * mirrored according to the rotation bits.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class SpriteAnimation {
    /**
     * Image id passed to ImageCache.getImage for every region drawn.
     */
    private short mode = -1;
    private static Hashtable cache = new Hashtable();
    private SpriteData data;
    private int frameIndex;
    private int animIndex;
    private int tickCount;
    /**
     * The animation set most recently; setAnim resets playback only when a different index
     * arrives.
     */
    private int lastAnim = -1;
    /**
     * Remaining passes: -1 loops forever, 0 freezes playback, and a positive count stops on the
     * last frame after that many passes.
     */
    private int repeatCount = -1;

    public SpriteAnimation(String path, short mode) {
        this.mode = mode;

        SpriteData spriteData = (SpriteData) cache.get(path);
        if (null == spriteData) {
            DataInputStream is = new DataInputStream(getClass()
                    .getResourceAsStream(path));
            try {
                spriteData = new SpriteData();
                spriteData.load(is);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            cache.put(path, spriteData);
        }
        data = spriteData;
    }


    public static void clearCache() {
        cache.clear();
    }

    /**
     * Reads the part index from the even slot of the animation's pair list; for example, frame 2
     * reads frameParts[anim][4]. Returns -1 for an out-of-range animation or frame.
     */
    public final int getPart(int anim, int frame) {
        return (anim >= 0 && anim < data.frameSizes.length) ? (frame >= 0 && frame < data.frameSizes[anim]) ? data.frameParts[anim][frame << 1] : -1 : -1;
    }

    public final int getFrameCount(int index) {
        return data.frameSizes[index];
    }

    public final Rect getFrameRect(int index, int offsetX, int offsetY) {
        return computeRect(index, offsetX, offsetY, (byte) 0, data.bodyBoxes, null);
    }

    public final Rect getFrameRectFlipped(int index, int offsetX, int offsetY, byte rotation) {
        return computeRect(index, offsetX, offsetY, rotation, data.bodyBoxes, null);
    }

    public final Rect getAltFrameRect(int index, int offsetX, int offsetY) {
        return computeRect(index, offsetX, offsetY, (byte) 0, data.attackBoxes, null);
    }

    public final Rect getAltFrameRectFlipped(int index, int offsetX, int offsetY, byte rotation) {
        return computeRect(index, offsetX, offsetY, rotation, data.attackBoxes, null);
    }

    /**
     * Each box holds left, top, right and bottom, and a zero span gives null. Mirroring negates
     * both edges and keeps the smaller one as the new left edge. For example, left 2 and right 12
     * mirrored become -12..-2, so x is -12 and the width is 10 before the offset is added.
     * Rotation bit 2 mirrors horizontally and bit 1 vertically.
     */
    private static Rect computeRect(int index, int offsetX, int offsetY, byte rotation, byte[][] boxes, Rect reuse) {
        int spanX = boxes[index][2] - boxes[index][0];
        int spanY = boxes[index][3] - boxes[index][1];
        if (spanX == 0 || spanY == 0) {
            return null;
        }
        Rect rect = new Rect();
        rect.x = boxes[index][0];
        rect.y = boxes[index][1];
        rect.width = boxes[index][2];
        rect.height = boxes[index][3];
        boolean flipX = (rotation & 2) != 0;
        boolean flipY = (rotation & 1) != 0;
        if (flipX) {
            rect.x = -rect.x;
            rect.width = -rect.width;
            rect.x = rect.x > rect.width ? rect.width : rect.x;
        }
        if (flipY) {
            rect.y = -rect.y;
            rect.height = -rect.height;
            rect.y = rect.y > rect.height ? rect.height : rect.y;
        }
        rect.x += offsetX;
        rect.y += offsetY;
        rect.width = Math.abs(spanX);
        rect.height = Math.abs(spanY);
        return rect;
    }

    public final void drawFrame(Graphics graphics, int x, int y, int rotation) {
        // Wraps frameIndex into the current animation before resolving which part to draw.
        drawParts(graphics, x, y, rotation, data.partRects[getPart(animIndex, frameIndex % data.frameSizes[animIndex])]);
    }

    public final void drawFrameAt(Graphics graphics, int x, int y, int rotation, int index) {
        drawParts(graphics, x, y, rotation, data.partRects[index]);
    }

    /**
     * Each group of four shorts holds a source-region index, flip bits in the low byte, an x
     * offset and a y offset. A region's own flip bits are XORed with the sprite's flip. When
     * mirrored, the offset is negated and the region is shifted by its width. For example, offset
     * 10 with width 20 mirrored covers x-30..x-10 instead of x+10..x+30.
     */
    private void drawParts(Graphics render, int offsetX, int offsetY, int rotation, short[] parts) {
        boolean flipX = (rotation & 2) != 0;
        boolean flipY = (rotation & 1) != 0;
        for (int i = 0; i < parts.length; i += 4) {
            int part = parts[i] << 2;
            int frame = parts[i + 1] & 255;
            short x = data.sourceRects[part];
            short y = data.sourceRects[part + 1];
            short width = data.sourceRects[part + 2];
            short height = data.sourceRects[part + 3];
            boolean partFlipX = flipX ^ (frame & 2) != 0;
            boolean partFlipY = flipY ^ (frame & 1) != 0;
            int offX = flipX ? offsetX - parts[i + 2] : offsetX + parts[i + 2];
            int offY = flipY ? offsetY - parts[i + 3] : offsetY + parts[i + 3];
            int drawX = offX - (partFlipX ? width : 0);
            int drawY = offY - (partFlipY ? height : 0);
            int transform = 0;
            // Values 2, 1 and 3 are the MIDP Sprite transforms TRANS_MIRROR, TRANS_MIRROR_ROT180
            // and TRANS_ROT180: horizontal flip, vertical flip, and both.
            if (partFlipX) {
                transform = 2;
            }
            if (partFlipY) {
                transform |= 1;
            }
            render.drawRegion(ImageCache.getImage(mode)
                    , x, y, width, height,
                    transform
                    , drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final int getAnimIndex() {
        return animIndex;
    }

    /**
     * Setting the running animation again keeps its frame and repeat state. A new index restarts
     * at frame 0 in looping mode, so setRepeat must be called after setAnim.
     */
    public final void setAnim(int index) {
        animIndex = index;
        if (lastAnim != index) {
            lastAnim = animIndex;
            frameIndex = 0;
            tickCount = 0;
            repeatCount = -1;
        }
    }

    /**
     * Restarts the current animation at frame 0; the tick and repeat counts are kept.
     */
    public final void resetFrame(int index) {
        frameIndex = 0;
    }

    public final int getFrameIndex() {
        return frameIndex % data.frameSizes[animIndex];
    }

    /**
     * True on the final frame, including after a finite repeat has clamped playback there.
     */
    public final boolean isLastFrame() {
        return frameIndex + 1 >= data.frameSizes[animIndex];
    }

    public final void setRepeat(int count) {
        repeatCount = count;
    }

    /**
     * Each call adds a tick, and when the tick count reaches the frame's duration the frame
     * advances. With a positive repeat, running past the end uses up a pass, and the last pass
     * holds on the final frame. For example, repeat 1 over three frames ends at frame 2, and later
     * calls return at once. A duration of -1 from an out-of-range lookup advances the frame on
     * every call.
     */
    public final synchronized void advance() {
        if (repeatCount == 0) {
            return;
        }
        int anim = animIndex;
        int frame = frameIndex;
        // frame duration in ticks; -1 when the animation or frame is out of range
        int duration = (anim >= 0 && anim < data.frameSizes.length) ? (frame >= 0 && frame < data.frameSizes[anim]) ? data.frameParts[anim][(frame << 1) + 1] : -1 : -1;
        if (++tickCount >= duration) {
            frameIndex++;
            tickCount = 0;
            if (repeatCount > 0 && frameIndex >= data.frameSizes[animIndex]) {
                if (--repeatCount == 0) {
                    frameIndex = data.frameSizes[animIndex] - 1;
                    return;
                }
            }
            frameIndex %= data.frameSizes[animIndex];
        }
    }

    /**
     * Switches the image id used when drawing; the loaded data stays the same.
     */
    public final void setMode(short mode) {
        this.mode = mode;
    }
}
