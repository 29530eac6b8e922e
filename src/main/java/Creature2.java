/*
 * Base enemy behaviour, driven by the integer mode inherited from ActorBase. release() runs once
 * per update: it advances the animation and performs the movement for the current mode.
 * decideAction, the chase methods, alignWithTarget, onCollide and takeDamage switch modes from
 * outside, based on target distance or hits. Movement goes through move(), and its speed is built
 * up by accelerate(), which adds to velocity on each call. isInWorld reads static bounds that only
 * computeBounds sets, so they reflect the camera as of its last call. draw, not release, applies
 * actionState to the animation.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Creature2 extends ActorBase
{
    /**
     * Speed fed to move(). Each accelerate() call adds acceleration to it, and stop() clears it
     * only when the creature is not already in mode 4.
     */
    private int velocity;
    int restTime;
    int reach;
    int sightRange;
    int turnInterval;
    int meleeRange;
    private int baseTimer;
    public SpriteAnimation animation;
    int actionState;
    int attackChance;
    private int dashSpeed;
    private int dashPower;
    boolean boss;
    private int homeY;
    private int acceleration;
    private boolean speedCapped;
    private int waitCounter;
    private boolean movingRight;
    private int bounceCount;
    private boolean bounceDirection;
    private int idleCounter;
    /**
     * Number of consecutive charge picks allowed in decideAction before a non-boss is stunned
     * instead. enableQuickIdle sets it to 2.
     */
    private int maxIdle = 1;
    private int chargeTimer;
    private int stunTime;
    private int hitCount;
    /**
     * Height above homeY that mode 39 lifts the creature to.
     */
    private int viewOffset = 30;
    boolean needsInit = true;
    public boolean active2;
    private int animCounter;
    int knockDirection;
    int targetPosX;
    int targetPosY;
    boolean cornered;
    /**
     * View window grown by 100 on every side. It is static, so all creatures share it, and
     * computeBounds recomputes it.
     */
    private static int worldLeft;
    private static int worldRight;
    private static int worldTop;
    private static int worldBottom;
    /**
     * Makes isDead true regardless of hp or the dying animation.
     */
    boolean forced;

    /**
     * Steps each axis toward the target by at most three times the accelerated speed, so it never
     * overshoots. accelerate runs once per axis, so velocity grows twice per call. For example,
     * with velocity 0 and acceleration 2, the x step is up to 6 and the y step up to 12. The
     * method returns true once both coordinates equal the target.
     */
    public boolean moveToward(final int targetX, final int targetY) {
        int min = Math.min(Math.abs(targetX - super.posX), this.accelerate() * 3);
        if (super.posX > targetX) {
            this.move(-min, 0);
        }
        if (super.posX < targetX) {
            this.move(min, 0);
        }
        min = Math.min(Math.abs(targetY - super.posY), this.accelerate() * 3);
        if (super.posY > targetY) {
            this.move(0, -min);
        }
        if (super.posY < targetY) {
            this.move(0, min);
        }
        return targetX == super.posX && targetY == super.posY;
    }

    public Creature2(final StageRenderer map) {
        super();
        super.map = map;
        this.speedCapped = false;
        this.acceleration = 2;
        // Stats are derived from tier at this point, during construction.
        this.initStats();
    }

    public final void setDashPower(final int dashPower) {
        this.dashPower = dashPower;
    }

    public final void setPosition(final int x, final int y) {
        super.posX = x;
        super.posY = y;
    }

    /**
     * Sets both the base and the running charge counter. The next mode-6 update then already
     * exceeds the base, so the charge attacks at once.
     */
    public final void resetTimer(final int timer) {
        this.baseTimer = timer;
        this.chargeTimer = timer;
    }

    public void turnAround() {
        // Only mode 4 reacts: it drops velocity and requests mode 1 without deferral.
        switch (this.getMode()) {
            case 4: {
                this.velocity = 0;
                this.setMode(1, false);
            }
            default: {
            }
        }
    }

    /**
     * Adds acceleration on every call. The result is clamped to range only when speedCapped is
     * set.
     */
    private int accelerate() {
        this.velocity += this.acceleration;
        if (this.speedCapped && this.velocity > super.range) {
            this.velocity = super.range;
        }
        return this.velocity;
    }

    public final void stop() {
        // Entering mode 4 clears velocity. Calling stop again while already in mode 4 keeps the
        // speed built up so far, so a fall keeps accelerating.
        if (super.mode != 4) {
            this.velocity = 0;
        }
        this.actionState = 0;
        super.mode = 4;
    }

    public void release() {
        this.resetCache();
        // Creatures outside the expanded view are marked inactive and skip animation and movement
        // entirely. draw checks that active flag.
        if (this.isInWorld()) {
            if (this.animation != null) {
                this.animation.advance();
                // Checked on every update, so a creature at zero hp is forced back into dying mode
                // 37 whatever mode it was given. Its animation repeat is set to 1.
                if (this.isHpZero()) {
                    this.animation.setRepeat(1);
                    this.actionState = 4;
                    super.mode = 37;
                }
            }
            super.active = true;
            switch (super.mode) {
                case 1: {
                    // Mode 1 moves by 2 on y each update.
                    this.move(0, 2);
                    break;
                }
                case 0: {
                    // Mode 0 walks by range on x (direction 2 is negative x, direction 3 positive)
                    // and moves 2 on y. Any other direction only leaves it standing.
                    if (super.direction == 2) {
                        this.move(-super.range, 2);
                        break;
                    }
                    if (super.direction == 3) {
                        this.move(super.range, 2);
                        break;
                    }
                    break;
                }
                case 4: {
                    // Mode 4 calls accelerate twice, so the y step grows each update. From rest
                    // with acceleration 2, it moves 2 then 4 in the first update.
                    this.move(0, this.accelerate());
                    this.move(0, this.accelerate());
                    break;
                }
                case 6: {
                    // Mode 6 counts up past baseTimer before playing animation 2. A boss attacks
                    // on that animation's final frame index. When the animation's last frame is
                    // reached, the creature moves to mode 36 and the counter restarts at 0, so a
                    // later charge waits baseTimer+1 updates.
                    ++this.chargeTimer;
                    if (this.chargeTimer > this.baseTimer) {
                        this.actionState = 2;
                        this.animation.setAnim(2); // draw sets it only after this frame's last-frame test
                        if (this.boss && this.animation.getFrameIndex() == this.animation.getFrameCount(2) - 1) {
                            this.attack();
                        }
                        if (this.animation.isLastFrame()) {
                            this.actionState = 0;
                            super.mode = 36;
                            this.chargeTimer = 0;
                        }
                        break;
                    }
                    break;
                }
                case 37: {
                    // Once the static isLastFrame check for animation 4 passes, cornered is set.
                    // isDead needs that flag together with zero hp.
                    if (isLastFrame(this.animation, (byte)4)) {
                        this.cornered = true;
                    }
                    this.move(0, this.accelerate());
                    this.move(0, this.accelerate());
                    break;
                }
                // Mode 10 does nothing here, so the creature holds still until something outside
                // sets another mode.
                case 10: {
                    break;
                }
                case 32: {
                    this.updateWait();
                    break;
                }
                case 33: {
                    this.retreat();
                    break;
                }
                case 34: {
                    // Mode 34 patrols: it faces and moves by range in bounceDirection. The move
                    // comes before the count check. With turnInterval 3 and a fresh count, the
                    // first leg is 4 moves and later legs are 3, because a flip resets the count
                    // to 0 and then increments it to 1.
                    super.state = (byte)(this.bounceDirection ? 0 : 1);
                    this.move(this.bounceDirection ? (-super.range) : super.range, 2);
                    if (this.bounceCount == this.turnInterval) {
                        this.bounceDirection = !this.bounceDirection;
                        this.bounceCount = 0;
                    }
                    ++this.bounceCount;
                    break;
                }
                case 39: {
                    // Mode 39 rises to viewOffset above homeY. Because && short-circuits,
                    // waitCounter only counts updates spent at that spot. Starting from 0, the
                    // switch to mode 1 happens on the 12th such update.
                    if (this.moveToward(super.posX, this.homeY - this.viewOffset) && this.waitCounter++ > 10) {
                        this.waitCounter = 0;
                        super.mode = 1;
                        break;
                    }
                    break;
                }
                case 35: {
                    // stunTime is pre-decremented, so a stun of 8 slides 8 times and exits on the
                    // 9th update. On exit, a roll below attackChance idles in mode 10 and any
                    // other roll returns to mode 1.
                    if (--this.stunTime < 0) {
                        this.countHits(10);
                        if (MathUtil.random(99) < this.attackChance) {
                            this.actionState = 0;
                            super.mode = 10;
                            break;
                        }
                        this.hitCount = 0;
                        super.mode = 1;
                        break;
                    }
                    // Slides by twice range against the facing set by faceTarget. State 0 (target
                    // not to the right) moves toward positive x, away from the target.
                    this.move((super.state == 0) ? (super.range << 1) : ((-super.range) << 1), 2);
                    break;
                }
            }
        }
        else {
            super.active = false;
        }
    }

    public void attack() {
        // Bosses call this on the last frame of their mode-6 charge. Subclasses may override it to
        // change the attack.
        Effects.spawn(this, (byte)13, 0, 0, super.state);
    }
    
    public final void onCollide(final ActorBase actorBase) {
        // Reacts to the other actor's mode. Mode 1 resets actionState. Mode 2 sets actionState 1
        // and pushes this creature by range on x, toward negative x when the other actor's state
        // is 0. Any other mode only counts the hit.
        switch (actorBase.getMode()) {
            case 1: {
                this.actionState = 0;
                break;
            }
            case 2: {
                this.actionState = 1;
                if (super.state == 0) {
                    this.move((actorBase.getState() == 0) ? (-super.range) : super.range, 0);
                    break;
                }
                this.move((actorBase.getState() == 0) ? (-super.range) : super.range, 0);
                break;
            }
        }
        this.countHits(16);
    }
    
    public final void chaseRight(final ActionVisitor actionVisitor) {
        // Starts a rightward chase when the target is more than reach to the right and within
        // sightRange+20. It gives up (mode 1) only when the target is farther than sightRange and
        // the last chase went right. The two thresholds overlap, so a target at sightRange+10 to
        // the right keeps the chase going.
        if (super.posX + this.reach < actionVisitor.getProp(0) && this.distanceTo(actionVisitor) < this.sightRange + 20) {
            super.mode = 0;
            super.direction = 3;
            this.faceTarget(actionVisitor);
            this.actionState = 1;
            this.movingRight = true;
            return;
        }
        if (this.distanceTo(actionVisitor) > this.sightRange && this.movingRight) {
            super.mode = 1;
        }
    }

    public final boolean isInvulnerable() {
        return false;
    }

    public final void chaseLeft(final ActionVisitor actionVisitor) {
        // Mirror of chaseRight for targets to the left. direction 2 and movingRight false make the
        // give-up check apply only to a leftward chase.
        if (super.posX - this.reach > actionVisitor.getProp(0) && this.distanceTo(actionVisitor) < this.sightRange + 20) {
            super.mode = 0;
            super.direction = 2;
            this.faceTarget(actionVisitor);
            this.actionState = 1;
            this.movingRight = false;
            return;
        }
        if (this.distanceTo(actionVisitor) > this.sightRange && !this.movingRight) {
            super.mode = 1;
        }
    }

    public boolean canUseTerrain() {
        return false;
    }

    public final void alignWithTarget(final ActionVisitor actionVisitor) {
        // Patrols (mode 34) when the target is out of horizontal sight or more than 24 away on y.
        // Otherwise it enters mode 0, which walks in whatever direction was last set.
        if (this.distanceTo(actionVisitor) > this.sightRange || Math.abs(super.posY - actionVisitor.getProp(1)) > 24) {
            super.mode = 34;
            this.actionState = 1;
            return;
        }
        super.mode = 0;
    }
    
    /**
     * Horizontal distance only. alignWithTarget checks the vertical gap separately.
     */
    public final int distanceTo(final ActionVisitor actionVisitor) {
        return Math.abs(super.posX - actionVisitor.getProp(0));
    }
    
    /**
     * Picks the next action from horizontal distance. Closer than meleeRange, it stuns for 8
     * updates. Beyond reach, or exactly at meleeRange, it resets the charge counter and realigns.
     * In between, a MathUtil.random(100) roll below attackChance charges in mode 6, and any other
     * roll stuns. A non-boss whose consecutive charge picks exceed maxIdle is stunned instead;
     * with maxIdle 1, the third consecutive charge pick becomes a stun. The creature always ends
     * facing the target.
     */
    public final void decideAction(final ActionVisitor actionVisitor) {
        if (this.distanceTo(actionVisitor) < this.meleeRange) {
            this.stunTime = 8;
            this.beginStun();
        }
        else if (this.distanceTo(actionVisitor) > this.reach || this.distanceTo(actionVisitor) <= this.meleeRange) {
            this.resetTimerToBase();
            this.alignWithTarget(actionVisitor);
        }
        else {
            if (MathUtil.random(100) < this.attackChance) {
                super.mode = 6;
                if (!this.boss && this.idleCounter++ > this.maxIdle) {
                    this.stunTime = 8;
                    this.beginStun();
                    this.idleCounter = 0;
                }
            }
            else {
                this.idleCounter = 0;
                this.stunTime = 8;
                this.beginStun();
            }
        }
        this.faceTarget(actionVisitor);
    }
    
    private void resetTimerToBase() {
        this.chargeTimer = this.baseTimer;
    }
    
    /**
     * Callers set stunTime before calling this. Mode 35 then slides for that many updates.
     */
    private void beginStun() {
        super.mode = 35;
        this.actionState = 1;
        this.resetTimerToBase();
    }
    
    private void countHits(final int limit) {
        // The comparison uses the old value before the increment. With limit 16 and a fresh count,
        // the 18th call is the first where the old value (17) exceeds the limit; the count is then
        // reset and mode 1 forced. Collisions and stun exits share this counter but use limits 16
        // and 10.
        if (this.hitCount++ > limit) {
            this.hitCount = 0;
            super.mode = 1;
        }
    }
    
    public int takeDamage(final int amount, final int hitType, final int knockDirection) {
        // Applies adjustDamage and then a reaction chosen by hitType. Type 0 waits in mode 32,
        // type 1 knocks back in mode 33 starting at dashPower, and type 2 lifts in mode 39. Any
        // other hitType sets the hurt actionState but subtracts no hp. The adjusted amount is
        // returned in every case.
        final int damage = this.adjustDamage(amount);
        this.actionState = 3;
        switch (hitType) {
            case 0: {
                this.hpLeft -= damage;
                this.needsInit = true;
                super.mode = 32;
                break;
            }
            case 1: {
                super.mode = 33;
                this.dashSpeed = this.dashPower;
                this.hpLeft -= damage;
                this.knockDirection = knockDirection;
                break;
            }
            case 2: {
                super.mode = 39;
                this.hpLeft -= damage;
                this.waitCounter = 0;
                this.animCounter = 0;
                // homeY is taken from the current y unless the creature already sits exactly 30
                // above it. This stops repeated lifts from raising the anchor again and again.
                if (super.posY != this.homeY - 30) {
                    this.homeY = super.posY;
                }
                // acceleration stays at 4 after this. The constructor is the only other place that
                // assigns it.
                this.velocity = 20;
                this.acceleration = 4;
                break;
            }
        }
        return damage;
    }

    public final void faceTarget(final ActionVisitor actionVisitor) {
        // State 1 means the target is to the right, and state 0 means it is to the left or level.
        // draw mirrors the sprite from this value.
        if (super.posX < actionVisitor.getProp(0)) {
            super.state = 1;
            return;
        }
        super.state = 0;
    }
    
    public void updateWait() {
        // Mode 32 handler. On entry it loads restTimer from restTime and then counts down,
        // returning to mode 1 once the timer drops below 0, which is after restTime+1 updates.
        if (this.needsInit) {
            this.resetWait();
            this.needsInit = false;
        }
        --super.restTimer;
        if (super.restTimer < 0) {
            super.mode = 1;
            this.needsInit = true;
        }
    }
    
    public boolean setMode(final int mode, final boolean deferred) {
        // Any request for mode 32 re-arms needsInit, so the wait restarts even if the creature was
        // already waiting.
        if (mode == 32) {
            this.needsInit = true;
        }
        return super.setMode(mode, deferred);
    }
    
    public final void resetWait() {
        super.restTimer = this.restTime;
    }
    
    public void retreat() {
        // Mode 33 handler. Each update it moves on y by the accelerated speed and on x by
        // dashSpeed. It returns to mode 1 after 7 updates or when the dash runs out. With
        // dashPower 60 the dash moves 60, 40 and 20, then the fourth update finds 0 and sets mode
        // 1.
        this.actionState = 3;
        this.move(0, this.accelerate());
        if (this.animCounter++ > 5) {
            super.mode = 1;
            this.animCounter = 0;
        }
        this.dash(this.knockDirection);
    }
    
    public final void dash(final int direction) {
        if (this.dashSpeed > 0) {
            // Direction 1 moves toward positive x, and any other value toward negative x.
            // dashSpeed drops by 20 on every call, including the call that ends the dash.
            this.move((direction == 1) ? this.dashSpeed : (-this.dashSpeed), 2);
        }
        else {
            super.mode = 1;
        }
        this.dashSpeed -= 20;
    }

    public final void readTargetPos(final ActorBase actorBase) {
        this.targetPosX = actorBase.getProp(0);
        this.targetPosY = actorBase.getProp(1);
    }

    /**
     * Compares against the position cached by readTargetPos, so the result is only as current as
     * the last read. It returns 0 when the target was to the right.
     */
    public final byte getSide() {
        if (super.posX < this.targetPosX) {
            return 0;
        }
        return 1;
    }

    public final byte getState() {
        return super.getState();
    }

    public boolean isDead() {
        // Zero hp alone is not enough: the dying animation must also have set cornered, unless
        // forced is set.
        return (this.isHpZero() && this.cornered) || this.forced;
    }

    public boolean isHpZero() {
        return super.hpLeft <= 0;
    }

    public final void enableQuickIdle(final int idleLimit) {
        this.maxIdle = 2;
    }

    public Rect createBounds() {
        Rect altFrameRectFlipped;
        // Uses the current frame's flipped rect with the same transform as draw (0 or 2 by state).
        // A missing or zero-sized rect returns null, so callers see no box.
        if ((altFrameRectFlipped = this.animation.getAltFrameRectFlipped(this.animation.getPart(this.animation.getAnimIndex(), this.animation.getFrameIndex()), super.posX, super.posY, (byte)((super.state == 0) ? 0 : 2))) == null || altFrameRectFlipped.width == 0 || altFrameRectFlipped.height == 0) {
            return null;
        }
        return altFrameRectFlipped;
    }

    /**
     * Unflipped frame rect at the current position. It is null when there is no animation or no
     * rect.
     */
    public Rect createShape() {
        if (this.animation == null) {
            return null;
        }
        Rect frameRect;
        if ((frameRect = this.animation.getFrameRect(this.animation.getPart(this.animation.getAnimIndex(), this.animation.getFrameIndex()), super.posX, super.posY)) != null) {
            return frameRect;
        }
        return null;
    }

    public void draw(final Graphics graphics) {
        if (super.active) {
            // The animation is switched to actionState here rather than in release, so a mode
            // change shows from the next draw. The animation is queued with tag 10 in queue 0.
            this.animation.setAnim(this.actionState);
            RenderQueue.drawAnimation(this.animation, super.posX, super.posY, (byte)((super.state == 0) ? 0 : 2), this.animation.getAnimIndex(), this.animation.getFrameIndex(), 10, 0);
        }
    }
    
    /**
     * Grows the camera view by 100 on each side. For example, a camera at 0,0 on a 240x320 screen
     * gives x -100..340 and y -100..420.
     */
    public static void computeBounds() {
        final short cameraX = RenderQueue.getCameraX();
        final short cameraY = RenderQueue.getCameraY();
        final short screenWidth = RenderQueue.getScreenWidth();
        final short screenHeight = RenderQueue.getScreenHeight();
        Creature2.worldLeft = cameraX - 100;
        Creature2.worldRight = cameraX + screenWidth + 100;
        Creature2.worldTop = cameraY - 100;
        Creature2.worldBottom = cameraY + screenHeight + 100;
    }
    
    public boolean isInWorld() {
        return super.posX >= Creature2.worldLeft && super.posX <= Creature2.worldRight && super.posY >= Creature2.worldTop && super.posY <= Creature2.worldBottom;
    }
    
    public final boolean isOutsideView() {
        // Horizontal-only test with a margin of 50, tighter than the 100 used by isInWorld.
        return super.posX > RenderQueue.getCameraX() + RenderQueue.getScreenWidth() + 50 || super.posX < RenderQueue.getCameraX() - 50;
    }
    
    public void initStats() {
        // Tier 2 gives maxHp 240, power 38 and defense 2. With a random roll of 3, baseScore is (2
        // + 3 - 2) * 10 = 30.
        super.hpLeft = (super.maxHp = 100 + super.tier * 70);
        super.power = 30 + (super.tier << 2);
        super.defense = super.tier;
        super.critRate = 5;
        super.baseScore = super.tier + MathUtil.random(4) - 2;
        super.cooldownTime = 60;
        super.baseScore *= 10;
    }
}
