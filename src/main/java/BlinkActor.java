/*
 * One-hit actor. In mode 1 it has a hit shape and spawns effect 32 at a random point in its 25 by
 * 24 area every tenth frame. When damage empties its single hit point it switches to mode 0, marks
 * itself done and plays a short sprite-strip animation.
 */
import javax.microedition.lcdui.Graphics;

public final class BlinkActor extends Creature2 {

    public BlinkActor(int startX, int startY) {
        super(null);
        posX = startX;
        posY = startY;
        maxHp = hpLeft = 1;
        setMode(1, true);
    }

    public final void update(ActionVisitor visitor) {
    }

    /**
     * Only mode 1 resets the frame; the second argument is returned unchanged.
     */
    public final boolean setMode(int newMode, boolean timerOnly) {
        mode = newMode;
        switch (mode) {
            default:
                break;

            case 0:
                break;

            case 1:
                frameIndex = 0;
                break;
        }
        return timerOnly;
    }

    public final int takeDamage(int damage, int knockForce, int knockDir) {
        // Hit points are clamped at 0, but the full damage value is returned even when it exceeds
        // what was left.
        hpLeft -= damage;
        if (hpLeft <= 0) {
            hpLeft = 0;
            done = true;
            setMode(0, true);
        }
        return damage;
    }

    public final void release() {
        if (isInWorld()) {
            active = true;
            switch (mode) {
                case 0:
                    // Steps the strip frame every fifth frame and stops at 2, so the animation
                    // shows source columns 0, 25 and 50.
                    if (BaseCanvas.getFrameCount() % 5 == 0 && frameIndex < 2) {
                        frameIndex++;
                    }
                    break;

                case 1:
                    break;
            }
        } else {
            active = false;
        }
    }

    public final Rect createShape() {
        if (mode == 1) {
            return new Rect(posX, posY - 24, 25, 24);
        } else {
            return null;
        }
    }

    public final void draw(Graphics graphics) {
        resetCache();
        if (!active) {
            return;
        }
        switch (mode) {
            case 1:
                if (BaseCanvas.getFrameCount() % 10 == 0) {
                    Effects.spawn(this, (byte) 32, (byte) 0, MathUtil.random(25), MathUtil.random(24));
                }
                break;
        }
        RenderQueue.drawRegion((short) 3, posX, posY, frameIndex * 25, 0, 25, 24, (byte) 36, (byte) 0, 9, 0);
    }

    public final void initStats() {
    }

    /**
     * Clears only the done flag; hit points and mode stay as they were.
     */
    public final void revive() {
        done = false;
    }

    public final boolean isDead() {
        return done;
    }
    private int frameIndex;
    private boolean done;
}
