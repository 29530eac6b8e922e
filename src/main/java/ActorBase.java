/*
 * Base class for game actors: it holds position, combat stats, a numeric mode and a bit-flag set,
 * and moves the actor over a tile map of 24-pixel tiles. Subclasses supply the two collision
 * rectangles, which are built on first use and cached until resetCache clears them. move splits
 * long moves into steps of at most STEP pixels, then asks the attached StageRenderer about
 * terrain, platforms and blocking. It switches mode through stop and turnAround, so subclasses
 * that override setMode see every change. getProp and setProp give numbered access to the same
 * fields.
 */
import javax.microedition.lcdui.Graphics;

public abstract class ActorBase implements ActionVisitor, HitboxProvider {
    public boolean selected;
    public boolean hidden;
    public int blinkTimer;
    public int restTimer;
    public int attackTimer;
    public boolean visible = true;
    protected byte direction;
    public byte state;
    public int mode;
    public int prevMode;
    public int pendingMode;
    public int posX;
    public int posY;
    public int range;
    public int maxHp;
    public int hpLeft;
    public int curMp;
    public int maxMp;
    public int level;
    public int tier;
    public int baseScore;
    public int gold;
    public int power;
    public int defense;
    public int cooldownTime;
    public int critRate;
    public StageRenderer map;
    public boolean extraR;
    public int trail;
    public int extraT;
    public boolean facingLeft;
    public boolean active = true;
    /**
     * Built lazily by getShape; shapeCached says whether this value is current, so a null result
     * is cached as well.
     */
    private Rect shapeCache;
    /**
     * Built lazily by collides for the attacking side; boundsCached guards it in the same way.
     */
    private Rect boundsCache;
    private boolean boundsCached;
    private boolean shapeCached;
    /**
     * Largest single step in pixels that move hands to the terrain checks.
     */
    private static byte STEP = 4;
    public TaskQueue animator;
    /**
     * Bit set written by setFlag (setProp 22 ORs bits in) and by setProp 23 (XOR toggles bits),
     * and read by hasFlag.
     */
    private int flags;

    /**
     * Writes state, the same field that getState and getProp 20 read; the direction field is not
     * changed here.
     */
    public final void setDirection(byte facing) {
        this.state = facing;
    }

    public byte getState() {
        return this.state;
    }

    /**
     * Compares a's bounds rectangle with b's shape rectangle, building a's bounds on first use. If
     * either rectangle is null the result is false.
     */
    public static final boolean collides(ActorBase a, ActorBase b) {
        if (!a.boundsCached) {
            a.boundsCached = true;
            a.boundsCache = a.createBounds();
        }

        Rect bounds = a.boundsCache;
        Rect shape = b.getShape();
        return bounds != null && shape != null ? bounds.intersects(shape) : false;
    }

    /**
     * Only the listed modes deal damage, and they deal the full power with no defense or random
     * roll. Any other mode does nothing.
     */
    public void checkHit(ActorBase target) {
        switch (this.mode) {
            case 6:
            case 12:
            case 13:
            case 14:
            case 15:
            case 30:
            case 31:
                if (collides(this, target)) {
                    target.takeDamage(this.power, 0, 0);
                }
            default:
        }
    }

    /**
     * After this call, the next getShape or collides call rebuilds the rectangle, so call it
     * whenever position or pose changes the hitbox.
     */
    protected final void resetCache() {
        this.shapeCached = false;
        this.boundsCached = false;
    }

    public final Rect getShape() {
        if (!this.shapeCached) {
            this.shapeCached = true;
            this.shapeCache = this.createShape();
        }

        return this.shapeCache;
    }

    protected abstract Rect createShape();

    protected abstract Rect createBounds();

    /**
     * With timerOnly set, only pendingMode changes and the current mode stays. The base version
     * always returns false.
     */
    public boolean setMode(int mode, boolean timerOnly) {
        if (timerOnly) {
            this.pendingMode = mode;
        } else {
            this.mode = mode;
            this.pendingMode = mode;
        }

        return false;
    }

    public void stop() {
        this.setMode(4, false);
    }

    public void turnAround() {
        this.setMode(1, false);
    }

    public boolean canAct(int id) {
        return false;
    }

    public void attach(StageRenderer map) {
        this.map = map;
    }

    public final int attackWith(int damage) {
        return this.takeDamage(damage, 0, 0);
    }

    /**
     * Subtracts the damage as given (defense is not applied here), forces mode 32 and returns the
     * same amount. hpLeft may go below zero.
     */
    public int takeDamage(int damage, int hitType, int facing) {
        this.hpLeft -= damage;
        this.mode = 32;
        return damage;
    }

    public abstract void update(ActionVisitor actionVisitor);

    public abstract void release();

    public abstract void draw(Graphics g);

    public boolean isInvulnerable() {
        // True while the actor is hidden or blinkTimer is still positive.
        return !this.hidden && this.blinkTimer <= 0 ? false : true;
    }

    public boolean canUseTerrain() {
        return true;
    }

    /**
     * Each recursive call runs the full terrain logic, so a long move is handled as a series of
     * small ones. For example, move(10, 0) calls move(4, 0) twice and then moves the remaining 2
     * pixels here. All horizontal steps run before the vertical ones.
     */
    public void move(int dx, int dy) {
        // Long moves are split into steps of at most STEP pixels
        for (; dx > STEP; dx -= STEP) {
            this.move(STEP, 0);
        }

        for (; dx < -STEP; dx += STEP) {
            this.move(-STEP, 0);
        }

        for (; dy > STEP; dy -= STEP) {
            this.move(0, STEP);
        }

        for (; dy < -STEP; dy += STEP) {
            this.move(0, -STEP);
        }

        int newX = this.posX + dx;
        int newY = this.posY + dy;
        boolean handled = false;
        // A horizontal step is taken when the target is outside the map, on a non-flat terrain
        // type, or climbable. Otherwise posX stays put and onBlocked is called.
        if (dx != 0) {
            if (this.map.isOutside(newX, this.posY)) {
                this.posX += dx;
            } else if (this.map.terrainType(newX, this.posY) != 0) {
                this.posX += dx;
            } else if (this.map.isClimbable(newX, this.posY)) {
                this.posX += dx;
            } else {
                this.onBlocked();
            }
        }

        if (dy > 0) {
            // A platform entity takes priority over tiles. The actor lands on that entity's posY,
            // or on its hitbox y if it is not an ActorBase, and then turns around (mode 1).
            HitboxProvider platform = this.canUseTerrain() ? this.map.findEntityAt(this.posX, newY) : null;
            if (platform != null) {
                this.posY = platform instanceof ActorBase ? ((ActorBase) platform).getPosY() : platform.getHitbox().y;
                this.turnAround();
            } else if (this.map.isBlocked(this.posX, newY)) {
                this.posY = newY;
                switch (this.getMode()) {
                    case 0:
                    case 1:
                    case 2:
                    case 10:
                    case 32:
                    case 34:
                    case 35:
                    case 36:
                        this.stop();
                }
            } else if (this.map.isClimbable(this.posX, newY)) {
                // Snaps to one pixel above the 24-pixel row boundary; for example, newY 53 becomes
                // 48 and then 47.
                this.posY = newY / 24 * 24;
                --this.posY;
                // applyTerrainPush moves again with dy 1, so the dy != 1 test keeps a push from
                // starting another push.
                if (dy != 1 && this.canFall()) {
                    this.applyTerrainPush(this.map.terrainType(this.posX, this.posY));
                }
            } else {
                byte terrain;
                if ((terrain = this.map.terrainType(this.posX, newY)) != 0) {
                    this.posY = newY;
                    if (dy != 1 && this.canFall()) {
                        this.applyTerrainPush(terrain);
                    }
                } else {
                    // With no terrain below, y snaps to the row top plus 8; for example, newY 53
                    // becomes 56.
                    this.posY = newY / 24 * 24;
                    this.posY += 8;
                }
            }
        } else if (dy < 0) {
            // Rising checks the point 40 pixels above the new y. On success, handled skips the
            // ground snapping below.
            if (this.map.isPassable(this.posX, newY - 40)) {
                this.posY += dy;
                handled = true;
            } else {
                this.stop();
            }
        }

        if (handled) {
            return;
        }

        if (this.map.isClimbable(this.posX, newY)) {
            this.posY = newY / 24 * 24;
            --this.posY;
        }

        // Snap onto flat ground or slope tiles (24 pixels wide)
        switch (this.map.terrainType(this.posX, this.posY)) {
            case 0:
                if (!this.map.isBlocked(this.posX, newY)) {
                    this.turnAround();
                }
                break;
            case 1:
                if (!this.canAct(1)) {
                    this.turnAround();
                    // Type 1 drops as x grows; for example, posY 50 and posX 30 give 48 + 24 - 6 +
                    // 8 = 74.
                    this.posY = this.posY / 24 * 24 + 24 - this.posX % 24 + 8;
                }
                break;
            case 2:
                if (!this.canAct(2)) {
                    this.turnAround();
                    // Type 2 rises with x; for example, posY 50 and posX 30 give 48 + 6 + 8 = 62.
                    this.posY = this.posY / 24 * 24 + this.posX % 24 + 8;
                }
        }

    }

    protected void onBlocked() {
    }

    /**
     * Slides one pixel down a slope, to the left on type 1 and to the right on type 2. Any other
     * type does nothing.
     */
    private void applyTerrainPush(int terrain) {
        switch (terrain) {
            case 1:
                this.move(-1, 1);
                break;
            case 2:
                this.move(1, 1);
        }

    }

    public boolean canFall() {
        return false;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Unknown property numbers return -1. Property 20 reads state and 21 gives 1 when facing left.
     */
    public int getProp(int property) {
        switch (property) {
            case 0:
                return this.posX;
            case 1:
                return this.posY;
            case 2:
                return this.range;
            case 3:
                return this.maxHp;
            case 4:
                return this.hpLeft;
            case 10:
                return this.gold;
            case 20:
                return this.state;
            case 21:
                return this.facingLeft ? 1 : 0;
            default:
                return -1;
        }
    }

    /**
     * Returns false for an unknown property and leaves the actor unchanged. Property 19 goes
     * through setMode, so subclass overrides apply.
     */
    public boolean setProp(int property, int value) {
        switch (property) {
            case 0:
                this.posX = value;
                break;
            case 1:
                this.posY = value;
                break;
            case 2:
                this.range = value;
                break;
            case 3:
                this.maxHp = value;
                break;
            case 4:
                this.hpLeft = value;
                break;
            case 11:
                this.power = value;
                break;
            case 12:
                this.defense = value;
                break;
            case 19:
                this.setMode(value, false);
                break;
            case 20:
                this.state = (byte) value;
                break;
            case 21:
                this.facingLeft = value == 1;
                break;
            case 22:
                this.setFlag(value);
                break;
            case 23:
                this.flags ^= value;
                break;
            default:
                return false;
        }

        return true;
    }

    public final Rect getHitbox() {
        return this.getShape();
    }

    public int getPosY() {
        return this.posY;
    }

    /**
     * Moves on x first and then on y, each by at most range pixels. It returns true only when both
     * coordinates match exactly, which blocked terrain can prevent. For example, with range 3 and
     * the target 10 pixels to the right, posX grows by 3.
     */
    public boolean moveToward(int targetX, int targetY) {
        int dx = Math.min(Math.abs(targetX - this.posX), this.range);
        if (this.posX > targetX) {
            this.move(-dx, 0);
        }

        if (this.posX < targetX) {
            this.move(dx, 0);
        }

        int dy = Math.min(Math.abs(targetY - this.posY), this.range);
        if (this.posY > targetY) {
            this.move(0, -dy);
        }

        if (this.posY < targetY) {
            this.move(0, dy);
        }

        return targetX == this.posX && targetY == this.posY;
    }

    public final void setAnimator(TaskQueue animator) {
        this.animator = animator;
    }

    /**
     * True when the animation's current frame is the last frame of animation animIndex.
     */
    public static boolean isLastFrame(SpriteAnimation animation, byte animIndex) {
        return animation.getFrameIndex() == animation.getFrameCount(animIndex) - 1;
    }

    public boolean isDead() {
        return false;
    }

    public boolean isHpZero() {
        return this.hpLeft <= 0;
    }

    /**
     * Scales power by (90 + random value) percent with integer division; for example, power 50 and
     * a random value of 10 give 50.
     */
    public final int randomDamage() {
        int percent = MathUtil.random(20) + 90;
        return this.power * percent / 100;
    }

    /**
     * Succeeds when the random value is below critRate, so a critRate of 0 or less never succeeds.
     */
    public final boolean rollCritical() {
        return MathUtil.random(100) < this.critRate;
    }

    public final boolean hasFlag(int mask) {
        return (this.flags & mask) != 0;
    }

    public final int setFlag(int mask) {
        return this.flags |= mask;
    }

    /**
     * Subtracts defense and returns at least 1; for example, damage 10 against defense 10 or 15
     * gives 1.
     */
    public final int adjustDamage(int damage) {
        return (damage -= this.defense) > 0 ? damage : 1;
    }
}
