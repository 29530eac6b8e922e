/**
 * A monster that enters from off screen, walks to stopX and then fires repeatedly. release runs
 * the per-frame step for the current mode. update only switches from walking (1) to attacking (6)
 * once the monster has arrived, and turns it toward the target while attacking. Waiting modes 32
 * and 39 count down restTimer and then resume walking, and zero hp forces the dying mode 37.
 */
public final class WalkingMonster extends Creature2 {

    private int stopX;
    private int side;
    private boolean arrived;
    private int fireTimer;

    public WalkingMonster(int stopX, int y, int side) {
        super(null);
        animation = new SpriteAnimation("/data/guai3_2.data", (short) 64);
        range = 4;
        mode = 1;
        actionState = 5;
        restTime = 4;
        resetTimer(15);
        maxHp = 1000;
        hpLeft = maxHp;
        // Side 0 starts 50 px left of the screen with state 1; side 1 starts 50 px past the right
        // edge with state 0.
        switch (side) {
            case 0:
                posX = -50;
                state = 1;
                break;
            case 1:
                posX = RenderQueue.getScreenWidth() + 50;
                state = 0;
                break;
        }
        this.stopX = stopX;
        posY = y;
        this.side = side;
        selected = true;
    }

    public final void release() {
        resetCache();
        animation.advance();
        if (isHpZero()) {
            animation.setRepeat(1);
            actionState = 4;
            mode = 37;
        }
        switch (mode) {
            case 1:
                actionState = 6;
                // Walks 4 px a frame toward stopX. arrived is recomputed every frame and turns
                // true once the monster reaches or passes stopX.
                move(side == 0 ? range : -range, 0);
                arrived = false;
                switch (side) {
                    case 0:
                        if (posX >= stopX) {
                            arrived = true;
                        }
                        break;
                    case 1:
                        if (posX <= stopX) {
                            arrived = true;
                        }
                }
                break;
            case 6:
                attack();
                break;
            case 32:
                updateWait();
                break;
            case 33:
                retreat();
                break;
            case 37:
                actionState = 9;
                if (ActorBase.isLastFrame(animation, (byte) 9)) {
                    cornered = true;
                } else {

                    // Until the last frame of animation 9, it drifts 4 px left and drops between 4
                    // and 40 px, depending on the frame counter modulo 10.
                    move(-range, range * (BaseCanvas.getFrameCount() % 10 + 1));
                }
                break;
            case 39:
                updateWait();
                break;
        }
    }

    public final void attack() {
        // From the 17th call onward it uses action 7 and fires effect 13 on that animation's last
        // frame. Firing resets the count.
        if (fireTimer++ > 15) {
            actionState = 7;
            if (ActorBase.isLastFrame(animation,(byte) 7)) {
                Effects.spawn(this, (byte) 13, 0, 0, state);
                fireTimer = 0;
            }
        } else {
            actionState = 5;
        }
    }

    public final void updateWait() {
        // restTimer is reloaded only on the first frame of a wait. needsInit is raised again when
        // the wait ends, so the next wait reloads it.
        if (needsInit) {
            resetWait();
            needsInit = false;
        }
        actionState = 8;
        restTimer--;
        if (restTimer < 0) {
            mode = 1;
            needsInit = true;
        }
    }

    public final void retreat() {
        actionState = 8;
        dash(knockDirection);
    }

    public final void move(int x, int y) {
        posX += x;
        posY += y;
    }

    public final void update(ActionVisitor target) {
        switch (mode) {
            case 1:
                if (arrived) {
                    mode = 6;
                }
                break;
            case 6:
                faceTarget((ActorBase) target);
                break;
        }
    }

}
