/*
 * Draws one frame of a SpriteAnimation at a scrolled position with a given transform, either
 * following the animation's own frame or a fixed frame.
 */
import javax.microedition.lcdui.Graphics;

final class AnimationElement extends SpriteBase {
    private SpriteAnimation frameSet;
    private byte transform;
    private int frameIndex;
    private int animIndex;
    private boolean looping;

    public AnimationElement() {
    }

    public final void initAnimation(SpriteAnimation animation, int x, int y, byte transform, int animIndex, int frameIndex) {
        // Width and height are 0, and anchor is the inherited field's current value.
        this.init(x, y, 0, 0, anchor);
        this.frameSet = animation;
        this.transform = transform;
        // A frameIndex of -1 selects the looping path in draw; any other value pins the element to
        // that frame.
        this.looping = frameIndex == -1;
        this.animIndex = animIndex;
        this.frameIndex = frameIndex;
        this.frameSet.setAnim(this.animIndex);
    }

    /**
     * Reports a hit for every rectangle, whatever its position.
     */
    public final boolean hitTest(int x, int y, int width, int height) {
        return true;
    }

    public final void draw(Graphics g, int scrollX, int scrollY) {
        if (this.looping) {
            this.frameSet.drawFrame(g, this.x - scrollX, this.y - scrollY, this.transform);
        } else {
            this.frameSet.drawFrameAt(g, this.x - scrollX, this.y - scrollY, this.transform, this.frameSet.getPart(this.animIndex, this.frameIndex));
        }

    }
}
