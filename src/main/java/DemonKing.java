/*
 * Drives a boss with one sprite animation through a mode machine. In the resting mode 1, update
 * picks an action at random once actionTimer reaches 0, and release carries it out each tick:
 * patrol (0), dash (6) into a landing pose (30), slam (12), spray (13), and rising back (3) before
 * resting again. aimAtPlayer computes a per-tick step toward a target in moveSteps, and
 * stepTowardTarget uses it up, then snaps to the target. Damage only lands in modes 0, 1 and 3,
 * and rage below half hp unlocks the spray.
 */
import javax.microedition.lcdui.Graphics;

public final class DemonKing extends Actor {
    private BattleScreen player;
    private Config game;
    private boolean movingRight;
    /**
     * Destination set by aimAtPlayer: x from the player, y measured up from the bottom of the
     * view.
     */
    private int[] targetPos;
    /**
     * Per-tick x and y step in entries 0 and 1 and the remaining step count in entry 2, filled by
     * MathUtil.computeStep and used up by stepTowardTarget.
     */
    private int[] moveSteps = new int[3];

    public DemonKing(Config game, BattleScreen player, int x, int y) {
        this.targetPos = new int[2];
        this.anim = new SpriteAnimation("/data/mowang.data", (short) 14);
        this.game = game;
        this.player = player;
        this.posX = x;
        this.posY = y;
        this.range = 8;
        this.maxHp = 50000;
        this.hpLeft = this.maxHp;
        this.power = 500;
        changeState(1, false);
    }

    public final void draw(Graphics g) {
        if (this.active) {
            super.draw(g);
            switch (this.mode) {
                case 18 :
                case 19 :
                    return;
                default :
                    // A non-zero state draws mirrored with flip 2; createShape uses the same flip
                    // so the body shape matches the picture.
                    byte flip = this.state == 0 ? (byte) 0 : (byte) 2;
                    RenderQueue.drawAnimation(this.anim, this.posX, this.posY, flip, this.anim.getAnimIndex(), this.anim.getFrameIndex(), 10, 0);
                    return;
            }
        }
    }

    /**
     * Mode changes need no setup here; each mode's release case sets its own animation.
     */
    protected final void onStateChanged() {
    }

    /**
     * A deferred mode is applied only from modes 1, 2, 101 and 102; from any other mode it stays
     * pending.
     */
    protected final void syncState() {
        if (getMode() == this.pendingMode) {
            return;
        }
        switch (getMode()) {
            case 1 :
            case 2 :
            case 101 :
            case 102 :
                this.mode = this.pendingMode;
                return;
            default :
                return;
        }
    }

    /**
     * An immediate change applies from any mode and clears any pending one. Always returns false.
     */
    public final boolean changeState(int newMode, boolean deferred) {
        if (deferred) {
            this.pendingMode = newMode;
            syncState();
        } else {
            this.mode = newMode;
            this.pendingMode = this.mode;
        }
        return false;
    }

    public final void moveBy(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
    }

    /**
     * Only the spray (mode 13) has an attack area, and only while phaseTimer is below 10: a fixed
     * rectangle starting 100 left of and 150 above the position, with sizes 200 and 300.
     */
    protected final Rect createBounds() {
        switch (getMode()) {
            case 13 :
                if (this.phaseTimer < 10) {
                    return new Rect(this.posX - 100, this.posY - 150, 200, 300);
                }
                return null;
            default :
                return null;
        }
    }

    public final Rect createShape() {
        switch (this.mode) {
            case 18 :
            case 19 :
            case 100 :
                return null;
            default :
                return this.anim.getFrameRectFlipped(this.anim.getPart(this.anim.getAnimIndex(), this.anim.getFrameIndex()), this.posX, this.posY, this.state == 0 ? (byte) 0 : (byte) 2);
        }
    }

    public final void release() {
        super.release();
        // The animation advances before the mode's case runs, and that case may then switch the
        // animation index.
        this.anim.advance();
        switch (getMode()) {
            case 0 :
                this.anim.setAnim(0);
                // Patrol bounces between the view's left edge and a point 50 short of its right
                // edge, at 8 per tick; with camera x 0 and a 240-wide screen it turns at x 190.
                if (this.movingRight) {
                    if (this.posX < RenderQueue.getCameraX() + RenderQueue.getScreenWidth() - 50) {
                        moveBy(this.range, 0);
                        setDirection((byte) 1);
                        return;
                    }
                    this.movingRight = false;
                    return;
                } else if (this.posX > RenderQueue.getCameraX()) {
                    moveBy(-this.range, 0);
                    setDirection((byte) 0);
                    return;
                } else {
                    this.movingRight = true;
                    return;
                }
            case 1 :
                this.anim.setAnim(0);
                return;
            case 3 :
                this.anim.setAnim(0);
                // Rising ends with a rest once posY is at or above 200 from the bottom of the
                // view; while pauseTimer is non-zero the boss waits in place.
                if (this.posY <= RenderQueue.getCameraY() + RenderQueue.getScreenHeight() - 200) {
                    rest();
                    return;
                } else if (this.pauseTimer == 0) {
                    moveBy(0, -this.range);
                    return;
                } else {
                    return;
                }
            case 6 :
                // The landing pose starts only after the target is reached; its last frame spawns
                // effect 17 and holds for a phaseTimer of 10 in mode 30.
                if (stepTowardTarget()) {
                    this.anim.setAnim(1);
                    if (ActorBase.isLastFrame(this.anim, (byte) 1)) {
                        changeState(30, false);
                        this.phaseTimer = 10;
                        Effects.spawn(this, (byte) 17, (byte) 5, 0, 0);
                        return;
                    }
                    return;
                }
                return;
            case 12 :
                if (stepTowardTarget()) {
                    this.anim.setAnim(3);
                    // The slam plays once: frame 11 spawns effect 18, and each frame after 10 adds
                    // 2 to the screen shake while shakeTimer is not negative.
                    this.anim.setRepeat(1);
                    if (this.anim.getFrameIndex() == 11) {
                        Effects.spawn(this, (byte) 18, (byte) 0, 0, 0);
                    }
                    if (this.anim.getFrameIndex() > 10 && EffectLayer.config.shakeTimer >= 0) {
                        EffectLayer.config.shakeTimer += 2;
                    }
                    if (ActorBase.isLastFrame(this.anim, (byte) 3)) {
                        this.pauseTimer = 10;
                        changeState(3, false);
                        return;
                    }
                    return;
                }
                return;
            case 13 :
                this.anim.setAnim(4);
                // Every phaseTimer value divisible by 5, including 0, spawns 8 effects indexed 0
                // to 7; at 0 the boss rests.
                if (this.phaseTimer % 5 == 0) {
                    for (int i = 0; i < 8; i++) {
                        Effects.spawn(this, (byte) 19, 0, 0, i);
                    }
                }
                if (this.phaseTimer == 0) {
                    rest();
                    return;
                }
                return;
            case 30 :
                if (this.phaseTimer > 0) {
                    this.anim.setAnim(2);
                    return;
                } else {
                    changeState(3, false);
                    this.pauseTimer = 30;
                    return;
                }
            default :
                return;
        }
    }

    public final void update(ActionVisitor caller) {
        switch (getMode()) {
            case 0 :
                // Patrol ends by a 5 in 100 roll on each update.
                if (MathUtil.random(100) < 5) {
                    rest();
                    return;
                }
                return;
            case 1 :
                // A new action is picked only when actionTimer is exactly 0, which rest sets to
                // 10.
                if (this.actionTimer == 0) {
                    switch (MathUtil.random(4)) {
                        case 0 :
                            changeState(0, false);
                            return;
                        case 1 :
                            changeState(6, false);
                            aimAtPlayer(50);
                            return;
                        // Rolls of 2 and 3 both lead to the slam unless the boss is enraged; then
                        // a second roll picks between slam and spray.
                        case 2 :
                        case 3 :
                            if (this.enraged) {
                                switch (MathUtil.random(2)) {
                                    case 0 :
                                        changeState(12, false);
                                        aimAtPlayer(90);
                                        return;
                                    case 1 :
                                        changeState(13, false);
                                        this.phaseTimer = 20;
                                        return;
                                    default :
                                        return;
                                }
                            }
                            changeState(12, false);
                            aimAtPlayer(90);
                            return;
                        default :
                            return;
                    }
                }
                break;
        }
    }

    /**
     * Returns to mode 1 with actionTimer 10, the wait before the next random pick.
     */
    private void rest() {
        changeState(1, false);
        this.actionTimer = 10;
    }

    /**
     * Faces the player's x, leaving the facing unchanged when the x values are equal, and
     * precomputes the step toward the target before the dash or slam moves.
     */
    private void aimAtPlayer(int heightAboveBottom) {
        this.targetPos[0] = this.player.getProp(0);
        this.targetPos[1] = RenderQueue.getCameraY() + RenderQueue.getScreenHeight() - heightAboveBottom;
        if (this.posX > this.targetPos[0]) {
            setDirection((byte) 0);
        } else if (this.posX < this.targetPos[0]) {
            setDirection((byte) 1);
        }
        MathUtil.computeStep(20, this.posX, this.posY, this.targetPos[0], this.targetPos[1], this.moveSteps);
    }

    /**
     * Counts down entry 2 and moves one step while it stays non-negative. A count of 3, for
     * example, moves three times; the fourth call snaps to the target and returns true, as does
     * every call after it.
     */
    private boolean stepTowardTarget() {
        int stepsLeft = this.moveSteps[2] - 1;
        this.moveSteps[2] = stepsLeft;
        if (stepsLeft < 0) {
            this.posX = this.targetPos[0];
            this.posY = this.targetPos[1];
            return true;
        }
        moveBy(this.moveSteps[0], this.moveSteps[1]);
        return false;
    }

    /**
     * Damage counts only in modes 0, 1 and 3, and other modes return 0. Rage is recomputed on
     * every call, even at zero damage: below 25000 of 50000 hp it is on, at or above it is off,
     * and hp at zero or below clears the stage.
     */
    public final int takeDamage(int damage, int unused1, int unused2) {
        switch (getMode()) {
            case 0 :
            case 1 :
            case 3 :
                this.hpLeft -= damage;
                break;
            default :
                damage = 0;
                break;
        }
        if (this.hpLeft < this.maxHp / 2) {
            this.enraged = true;
            if (this.hpLeft <= 0) {
                this.game.stageCleared(this);
            }
        } else {
            this.enraged = false;
        }
        return damage;
    }
}
