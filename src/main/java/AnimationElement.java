import javax.microedition.lcdui.Graphics;

final class AnimationElement extends SpriteBase {
    private SpriteAnimation frameSet;
    private byte frameIndex;
    private int frameCountValue;
    private int frameStart;
    private boolean looping;

    public AnimationElement() {
    }

    public final void initAnimation(SpriteAnimation animation, int x, int y, byte frameIndex, int frameStart, int frameCountValue) {
        this.init(x, y, 0, 0, state);
        this.frameSet = animation;
        this.frameIndex = frameIndex;
        this.looping = frameCountValue == -1;
        this.frameStart = frameStart;
        this.frameCountValue = frameCountValue;
        this.frameSet.setAnim(this.frameStart);
    }

    public final boolean hitTest(int left, int top, int right, int bottom) {
        return true;
    }

    public final void draw(Graphics g, int scrollX, int scrollY) {
        if (this.looping) {
            this.frameSet.drawFrame(g, this.x - scrollX, this.y - scrollY, this.frameIndex);
        } else {
            this.frameSet.drawFrameAt(g, this.x - scrollX, this.y - scrollY, this.frameIndex, this.frameSet.getPart(this.frameStart, this.frameCountValue));
        }

    }
}
