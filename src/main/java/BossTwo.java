/*
 * Runs a boss actor from a numeric mode, with four sprite animations: idle body, charge overlay,
 * attack and hurt. update picks the next mode from the player's vertical position and the
 * inherited timers. release advances the matching animations and moves the boss each tick, and
 * draw chooses which layers to show for the mode. Fields such as stateTicks, moveDir, charging and
 * the saved and target points carry decisions from update into release and into later modes. Once
 * hp drops below half it is enraged, which unlocks a teleport cycle through modes 100, 101, 12 and
 * back.
 */
import javax.microedition.lcdui.Graphics;

public final class BossTwo extends Actor {
    /**
     * Body animation for the idle-style modes; its current frame also gives the body shape in
     * createShape.
     */
    private SpriteAnimation idleFrames;
    /**
     * Overlay that is drawn and advanced together with idleFrames, but only while enraged.
     */
    private SpriteAnimation chargeFrames;
    private SpriteAnimation attackFrames;
    private SpriteAnimation hurtFrames;
    /**
     * Ticks since the last immediate mode change: onStateChanged zeroes it and release adds one
     * per tick, so draw and release use it to delay parts of a mode.
     */
    private int stateTicks;
    /**
     * Direction read by release: 1 up and 2 down in mode 2, 3 left and 4 right in mode 6; any
     * other value stands still.
     */
    private byte moveDir;
    /**
     * Set when the enraged charge starts and cleared in mode 12; mode 100 reads it to choose
     * between teleporting above the player and returning to savedX/savedY.
     */
    private boolean charging;
    /**
     * Position held just before the last setTarget, used as the return point of the charge cycle.
     */
    private int savedX;
    private int savedY;
    /**
     * Destination copied into the position when mode 101 begins.
     */
    private int targetX;
    private int targetY;

    /**
     * Both arguments are ignored; every instance starts at 240,160 in mode 1 with 12000 hp.
     */
    public BossTwo(int unused1, int unused2) {
        this.posX = 240;
        this.posY = 160;
        this.idleFrames = new SpriteAnimation("/data/boss2_0.data", (short) 9);
        this.chargeFrames = new SpriteAnimation("/data/boss2_1.data", (short) 10);
        this.attackFrames = new SpriteAnimation("/data/boss2_2.data", (short) 11);
        this.hurtFrames = new SpriteAnimation("/data/boss2_3.data", (short) 12);
        changeState(1, false);
        this.range = 6;
        this.maxHp = 12000;
        this.hpLeft = this.maxHp;
        this.power = 100;
    }

    /**
     * A deferred change only records pendingMode and hands it to the inherited syncState. An
     * immediate change records prevMode for mode 102's branch, runs the mode's setup, then aligns
     * pendingMode so no older deferred mode remains. Always returns false.
     */
    public final boolean changeState(int newMode, boolean deferred) {
        if (deferred) {
            this.pendingMode = newMode;
            syncState();
        } else {
            this.prevMode = this.mode;
            this.mode = newMode;
            onStateChanged();
            this.pendingMode = this.mode;
        }
        return false;
    }

    protected final void onStateChanged() {
        // Every immediate change resets the tick count and the speed to 6, so only mode 6 moves
        // faster, at 20 per tick.
        this.stateTicks = 0;
        this.range = 6;
        switch (getMode()) {
            case 1 :
            case 2 :
            case 102 :
                this.idleFrames.setAnim(0);
                return;
            case 6 :
                this.range = 20;
                this.moveDir = (byte) 3;
                this.attackFrames.setAnim(1);
                return;
            case 12 :
                this.idleFrames.setAnim(1);
                this.hurtFrames.setAnim(0);
                // Restarting the hurt animation at frame 0 makes update wait for a full play
                // before isLastFrame ends mode 12.
                this.hurtFrames.resetFrame(0);
                return;
            case 18 :
            case 100 :
                return;
            // Entering 101 teleports to the point that mode 100's update has just stored with
            // setTarget.
            case 101 :
                this.posX = this.targetX;
                this.posY = this.targetY;
                return;
            case 105 :
                this.idleFrames.setAnim(0);
                this.attackFrames.setAnim(2);
                return;
            case 106 :
                this.idleFrames.setAnim(0);
                this.attackFrames.setAnim(0);
                return;
            default :
                return;
        }
    }

    /**
     * Gives the attacking area from the alternate rectangle of the current frame: attack frames in
     * modes 6, 105 and 106, hurt frames in mode 12, and null in every other mode.
     */
    public final Rect createBounds() {
        switch (this.mode) {
            case 6 :
            case 105 :
            case 106 :
                return this.attackFrames.getAltFrameRect(this.attackFrames.getPart(this.attackFrames.getAnimIndex(), this.attackFrames.getFrameIndex()), this.posX, this.posY);
            case 12 :
                return this.hurtFrames.getAltFrameRect(this.hurtFrames.getPart(this.hurtFrames.getAnimIndex(), this.hurtFrames.getFrameIndex()), this.posX, this.posY);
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
                return this.idleFrames.getFrameRect(this.idleFrames.getPart(this.idleFrames.getAnimIndex(), this.idleFrames.getFrameIndex()), this.posX, this.posY);
        }
    }

    /**
     * Each hit lands whatever the mode. The first hit that brings hp below half of maxHp (below
     * 6000 of 12000) sets enraged and a longer blink of 30 instead of 10. Otherwise, hp at zero or
     * below reports the stage as cleared. The full damage is returned.
     */
    public final int takeDamage(int damage, int unused1, int unused2) {
        this.hpLeft -= damage;
        this.blinkTimer = 10;
        boolean canEnrage = !this.enraged;
        boolean lowHp = this.hpLeft < this.maxHp >> 1;
        if (canEnrage & lowHp) {
            this.blinkTimer = 30;
            this.enraged = true;
            return damage;
        } else if (this.hpLeft <= 0) {
            EffectLayer.config.stageCleared(this);
            return damage;
        } else {
            return damage;
        }
    }

    public final void moveBy(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
    }

    public final void draw(Graphics g) {
        super.draw(g);
        // While blinkTimer runs, the whole body is skipped on even frame counts, which makes it
        // flicker.
        if (this.blinkTimer > 0 && BaseCanvas.getFrameCount() % 2 == 0) {
            return;
        }
        boolean showIdle = false;
        boolean showAttack = false;
        boolean showHurt = false;
        switch (getMode()) {
            case 1 :
            case 2 :
            case 102 :
                showIdle = true;
                break;
            case 6 :
                showAttack = true;
                break;
            case 12 :
                showIdle = true;
                // The hurt layer appears from the third tick, matching release, which only
                // advances it after two ticks.
                if (this.stateTicks > 2) {
                    showHurt = true;
                    break;
                }
                break;
            // Mode 100 keeps the idle body for its first two ticks and then shows only the attack
            // layer; modes 101 and 106 add the body back after three ticks.
            case 100 :
                showAttack = true;
                if (this.stateTicks < 2) {
                    showIdle = true;
                    break;
                }
                break;
            case 101 :
                showAttack = true;
                if (this.stateTicks > 3) {
                    showIdle = true;
                    break;
                }
                break;
            case 103 :
                showIdle = true;
                break;
            case 105 :
                showAttack = true;
                if (this.stateTicks < 2) {
                    showIdle = true;
                    break;
                }
                break;
            case 106 :
                showAttack = true;
                if (this.stateTicks > 3) {
                    showIdle = true;
                    break;
                }
                break;
            // Modes not listed here draw nothing beyond what super.draw drew.
            default :
                return;
        }
        if (showIdle) {
            RenderQueue.drawAnimation(this.idleFrames, this.posX, this.posY, (byte) 0, this.idleFrames.getAnimIndex(), this.idleFrames.getFrameIndex(), 11, 0);
            if (this.enraged) {
                RenderQueue.drawAnimation(this.chargeFrames, this.posX, this.posY, (byte) 0, this.chargeFrames.getAnimIndex(), this.chargeFrames.getFrameIndex(), 11, 0);
            }
        }
        if (showAttack) {
            RenderQueue.drawAnimation(this.attackFrames, this.posX, this.posY, (byte) 0, this.attackFrames.getAnimIndex(), this.attackFrames.getFrameIndex(), 11, 0);
        }
        if (showHurt) {
            RenderQueue.drawAnimation(this.hurtFrames, this.posX, this.posY, (byte) 0, this.hurtFrames.getAnimIndex(), this.hurtFrames.getFrameIndex(), 11, 0);
        }
    }

    public final void release() {
        super.release();
        // Counted before the mode switch, so on a mode's first release after a change stateTicks
        // is already 1.
        this.stateTicks++;
        switch (getMode()) {
            case 1 :
            case 102 :
                this.idleFrames.advance();
                if (this.enraged) {
                    this.chargeFrames.advance();
                    return;
                }
                return;
            case 2 :
                this.idleFrames.advance();
                if (this.enraged) {
                    this.chargeFrames.advance();
                }
                // Vertical tracking moves by range, 6 per tick in this mode.
                switch (this.moveDir) {
                    case 1 :
                        moveBy(0, -this.range);
                        return;
                    case 2 :
                        moveBy(0, this.range);
                        return;
                    default :
                        return;
                }
            case 6 :
                this.attackFrames.advance();
                switch (this.moveDir) {
                    case 3 :
                        moveBy(-this.range, 0);
                        return;
                    case 4 :
                        moveBy(this.range, 0);
                        return;
                    default :
                        return;
                }
            case 12 :
                this.idleFrames.advance();
                if (this.stateTicks > 2) {
                    this.hurtFrames.advance();
                    return;
                }
                return;
            case 100 :
                this.attackFrames.advance();
                return;
            case 101 :
                this.attackFrames.advance();
                this.idleFrames.advance();
                if (this.attackFrames.isLastFrame()) {
                    stunFor(20);
                    return;
                }
                return;
            case 105 :
                this.attackFrames.advance();
                // After 16 releases in mode 105 the wind-up ends and the horizontal sweep in mode
                // 6 begins.
                if (this.stateTicks > 15) {
                    changeState(6, false);
                    return;
                }
                return;
            case 106 :
                this.attackFrames.advance();
                this.idleFrames.advance();
                if (this.attackFrames.isLastFrame()) {
                    stunFor(30);
                    return;
                }
                return;
            default :
                return;
        }
    }

    /**
     * Arguments are evaluated before savedX is overwritten, so setTarget(savedX, savedY) still
     * aims at the old saved point while saving the current one.
     */
    private void setTarget(int x, int y) {
        this.savedX = this.posX;
        this.savedY = this.posY;
        this.targetX = x;
        this.targetY = y;
    }

    /**
     * Traced charge cycle: mode 2 sets charging and enters 100. At 100's last frame the target
     * becomes 100 above the player, and 101 teleports there and rests. The rest returns to 1,
     * which sees charging and enters 12. Mode 12 clears charging and rests, and because prevMode
     * is 12, mode 102 re-enters 100, which now targets savedX/savedY and teleports back.
     */
    public final void update(ActionVisitor player) {
        int midY;
        switch (getMode()) {
            case 1 :
                if (this.charging) {
                    changeState(12, false);
                    return;
                } else {
                    changeState(2, false);
                    return;
                }
            case 2 :
                midY = this.posY + 50;
                // Example: posY 160 gives midY 210. A player at y 230 is 20 away, beyond the 15
                // dead zone, so moveDir is 2 (down); at y 220 it is 0 and the boss holds still.
                this.moveDir = (byte) (Math.abs(player.getProp(1) - midY) < 15 ? 0 : player.getProp(1) > midY ? 2 : 1);
                boolean charge = false;
                boolean canCharge = !(this.phaseTimer > 0);
                if (canCharge & this.enraged) {
                    this.charging = true;
                    changeState(100, false);
                    this.phaseTimer = 100;
                    charge = true;
                }
                // The sweep (105) starts only when the boss is aligned with the player, no charge
                // began this tick and pauseTimer has run out; setting pauseTimer to 50 then spaces
                // out sweeps.
                if (charge || this.moveDir != 0 || this.pauseTimer > 0) {
                    return;
                }
                changeState(105, false);
                this.pauseTimer = 50;
                return;
            case 6 :
                // The left edge turns the sweep to the right, and the right-hand limit ends it.
                // With a 240-wide screen, for example, it ends once posX + 40 exceeds 200.
                if (this.posX < 10) {
                    this.moveDir = (byte) 4;
                }
                if (this.moveDir == 4 && this.posX + this.range + 20 > RenderQueue.getScreenWidth() - 40) {
                    changeState(106, false);
                    return;
                }
                return;
            case 12 :
                this.charging = false;
                if (this.hurtFrames.isLastFrame()) {
                    stunFor(5);
                    return;
                }
                return;
            case 100 :
                if (this.attackFrames.isLastFrame()) {
                    if (this.charging) {
                        setTarget(player.getProp(0), player.getProp(1) - 100);
                    } else {
                        setTarget(this.savedX, this.savedY);
                    }
                    changeState(101, false);
                    return;
                }
                return;
            case 101 :
                if (this.attackFrames.isLastFrame()) {
                    stunFor(10);
                    return;
                }
                return;
            case 102 :
                // After the rest, a rest that followed mode 12 resumes the charge cycle with the
                // return teleport; any other rest goes back to mode 1.
                if (this.actionTimer <= 0) {
                    this.actionTimer = 0;
                    if (this.prevMode == 12) {
                        changeState(100, false);
                        return;
                    } else {
                        changeState(1, false);
                        return;
                    }
                }
                return;
            case 105 :
                return;
            case 106 :
                return;
            default :
                return;
        }
    }

    /**
     * Enters the rest mode 102 with the given length; update in 102 waits for actionTimer to reach
     * zero.
     */
    private void stunFor(int timer) {
        changeState(102, false);
        this.actionTimer = timer;
    }
}
