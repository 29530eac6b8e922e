/**
 * Boss that walks in from off screen to a target x, then stays there attacking and from time to
 * time sliding vertically to the target's y. update handles the hand-offs: arrival moves it to
 * mode 6, and mode 6 moves to mode 0 after a check. release does the movement, the attack timing,
 * the waits and the death animation that sets cornered.
 */
public final class XBossActor extends Creature2 {

    public XBossActor(int targetX, int y, int side) {
        super(null);
        animation = new SpriteAnimation("/data/xboss0.data", (short) 193);
        range = 4;
        mode = 1;
        actionState = 0;
        restTime = 4;
        resetTimer(15);

        // Side 0 enters from the left at -50 with state 1 and walks right. Side 1 enters 50 past
        // the right edge with state 0 and walks left.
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
        this.targetX = targetX;
        this.posY = y;
        dir = (byte) side;
        selected = true;
    }

    public final void update(ActionVisitor visitor) {
        switch (mode) {

            case 1:
                if (turned) {
                    mode = 6;
                }
                break;

            case 6:
                faceTarget(visitor);
                // The post-increment means the check fires on the 42nd call after a reset to 0. A
                // single step that does not reach targetY hands the rest of the movement to mode 0
                // in release.
                if (checkTimer++ > 40) {
                    targetY = visitor.getProp(1);
                    checkTimer = 0;
                    if (!moveToY(targetY)) {
                        actionState = 1;
                        mode = 0;
                    }
                }
                break;
        }
    }

    private boolean moveToY(int destY) {
        boolean arrived = false;

        // Steps by range and can overshoot: from 100 toward 110 with range 4 it stops at 112. When
        // already at destY it still steps up by range and reports arrival.
        if (posY < destY) {
            move(0, range);
            if (posY >= destY) {
                arrived = true;
            }
        } else {
            move(0, -range);
            if (posY <= destY) {
                arrived = true;
            }
        }
        return arrived;
    }

    public final void release() {
        resetCache();
        animation.advance();
        // Checked before the mode switch every frame, so zero hit points override any mode.
        if (isHpZero()) {
            animation.setRepeat(1);
            actionState = 4;
            mode = 37;
        }
        switch (mode) {
            case 0:
                if (moveToY(targetY)) {
                    actionState = 2;
                    mode = 6;
                }
                break;


            case 32:
                updateWait();
                break;
            case 33:
                updateWait();
                break;
            case 1:
                actionState = 1;
                move((dir == 0 ? 1 : -1) * range, 0);
                turned = false;
                switch (dir) {
                    case 0: //右.
                        if (posX >= targetX) {
                            turned = true;
                        }
                        break;
                    case 1:  //左.
                        if (posX <= targetX) {
                            turned = true;
                        }
                        break;
                }
                break;

            case 6:
                attack();
                if (selected && isOutsideView()) {
                    forced = true;
                }
                break;

            case 37:
                if (animation.isLastFrame()) {
                    cornered = true;
                }
                break;

            case 39:
                updateWait();
                break;

        }
    }

    public final void attack() {
        // After more than 15 calls it switches to the attack action. Effect 14 spawns on the last
        // frame of animation 2, and the count restarts.
        if (attackCounter++ > 15) {
            actionState = 2;
            if (ActorBase.isLastFrame(animation, (byte) 2)) {
                Effects.spawn(this, (byte) 14, 0, 0, state);
                attackCounter = 0;
            }
        } else {
            actionState = 0;
        }
    }

    public final void updateWait() {
        // The first call of a wait runs resetWait. Once restTimer drops below 0 the boss returns
        // to walking in mode 1, and the next wait will reinitialise.
        if (needsInit) {
            resetWait();
            needsInit = false;
        }
        actionState = 3;
        restTimer--;
        if (restTimer < 0) {
            mode = 1;
            needsInit = true;
        }
    }

    public final void retreat() {
        actionState = 3;
        dash(knockDirection);
    }

    public final void move(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
    }
    private int dir;
    private int attackCounter;
    private boolean turned;
    private int targetX;
    private int targetY;
    private int checkTimer;
}
