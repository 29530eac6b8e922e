/*
 * Runs a two-phase boss with 20000 hp. update takes the player and makes decisions, while release
 * advances the animation and moves the boss each frame. In the first phase it fires shot effects
 * in mode 12, then charges sideways in mode 0 once the player has come within 120 px. It turns at
 * the map edges or when the player is 300 px away. Once takeDamage brings hp to half, it switches
 * to a repeating enraged cycle: rise (104), track the player while raining shards (13), fall (4),
 * rain from the ground (10), then rise again.
 */
import javax.microedition.lcdui.Graphics;

public final class BossSprite extends Actor {
    private int waitCounter;
    private int attackCounter;

    /**
     * Set in mode 12 once the player is within 120 px. In mode 0 only a set flag makes the boss
     * move, and in the first phase it enables the hit counting that triggers a blink.
     */
    private boolean hasTarget;
    /**
     * Counts frames in the mode-32 stagger. It is reset whenever mode 0 or 1 is entered.
     */
    private int stateFrames;
    private Config world;
    /**
     * Horizontal goal for mode 13, refreshed from the player every 30th frame.
     */
    private int targetX = 100;
    /**
     * Vertical offset for shot effects: 30 or -10 in the first phase, and a random multiple of 10
     * per shard while raining.
     */
    private int shotOffsetY;
    /**
     * Hits taken while locked on; the fourth one sets blinkTimer to 20 and restarts the count.
     */
    private int hitCounter = 0;
    private int spawnX;
    private int spawnTimer;
    private int spawnIndex;

    public BossSprite(Config game, int x, int y) {
        super();
        anim = new SpriteAnimation("/data/bossshuijing.data", (short) 15);
        world = game;
        posX = x;
        posY = y;
        range = 16;
        // Starts in mode 12 with state 0. setState ignores its flag and always returns true.
        setState(12, true);
        state = 0;
        maxHp = 20000;
        hpLeft = maxHp;
        power = 230;
    }

    /**
     * Only stores the mode and applies that mode's animation. Mode 13 has no case in updateState,
     * so entering it keeps the animation that was already running.
     */
    public final boolean setState(int mode, boolean flag) {
        this.mode = mode;
        updateState();
        return true;
    }

    protected final void updateState() {
        switch (mode) {
        case 0:
        case 1:
            // The hidden flag selects looping animation 4 instead of 0 for the same mode.
            if (hidden) {
                anim.setAnim(4);
                anim.setRepeat(-1);
            } else {
                anim.setAnim(0);
                anim.setRepeat(-1);
            }
            stateFrames = 0;
            break;
        case 4:
            anim.setAnim(5);
            anim.setRepeat(1);
            break;
        case 10:
            anim.setAnim(8);
            anim.setRepeat(-1);
            break;
        // Plays animation 9 once and loads attackCounter for the firing stage; release then chains
        // animations 10 and 11.
        case 12:
            anim.setAnim(9);
            anim.setRepeat(1);
            attackCounter = 5;
            break;
        case 104:
            anim.setAnim(4);
            anim.setRepeat(-1);
            break;
        default:
            break;
        }
    }

    protected final Rect createBounds() {
        return null;
    }

    /**
     * Hit area is a fixed 50x50 box at the current position, with none in modes 18 and 19.
     */
    protected final Rect createShape() {
        switch (mode) {
        case 18:
        case 19:
            return null;
        default:
            return new Rect(posX, posY, 50, 50);
        }
    }

    /**
     * Compares posX with the player's property 0. State 0, which moves toward negative x, is
     * chosen when the boss is to the right of the player, and 1 otherwise. It always restarts mode
     * 12.
     */
    private void faceToward(ActionVisitor player) {
        if (posX - player.getProp(0) > 0) {
            state = 0;
        } else {
            state = 1;
        }
        setState(12, true);
    }

    public final void update(ActionVisitor player) {
        switch (mode) {
        case 0:
            if (enraged)
                break;
            // Inside the band from 0 to map width minus 50, only a player 300 px or more away
            // makes the boss turn. Outside the band it turns once it has passed the edge it is
            // heading for, and the shot offset is re-rolled on every such frame.
            if (posX >= 0 && posX <= Config.getMap().getBounds().width - 50) {
                if (distanceTo(player) >= 300) {
                    randomizeShotOffset();
                    hasTarget = false;
                    faceToward(player);
                }
                break;
            } else {
                randomizeShotOffset();
                switch (state) {
                case 0:
                    if (posX <= 0) {
                        hasTarget = false;
                        faceToward(player);
                    }
                    break;
                case 1:
                    if (posX >= Config.getMap().getBounds().width - 50) {
                        hasTarget = false;
                        faceToward(player);
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        case 1:
            break;
        case 12:
            // Keeps firing until the player is within 120 px, then locks on with fresh hit and
            // wait counters.
            if (distanceTo(player) > 120) {
                return;
            }
            hitCounter = 0;
            waitCounter = 0;
            hasTarget = true;
            break;
        case 13:
            // Samples the player's x only on every 30th frame, so the boss drifts toward a
            // position that may be stale.
            if (BaseCanvas.getFrameCount() % 30 != 0) {
                return;
            }
            targetX = player.getProp(0);
            break;
        case 104:
            // Rising stops at y 120 and hands over to the tracking rain of mode 13.
            if (posY <= 120 ) {
                setState(13, true);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Horizontal distance only; vertical separation is ignored.
     */
    private int distanceTo(ActionVisitor player) {
        return Math.abs(posX - player.getProp(0));
    }

    /**
     * Returns 0 and leaves hp untouched while hidden; in every other case it returns damage
     * unchanged.
     */
    public final int takeDamage(int damage, int armorPen, int magicDamage) {
        if (hidden) {
            return 0;
        }
        if (!enraged) {
            if (hasTarget && !hidden) {
                if (hitCounter++ > 2) {
                    blinkTimer = 20;
                    hitCounter = 0;
                }
            }
        }
        // The check comes before the subtraction. The hit that takes hp to zero or below only
        // lowers it, and stageCleared is called by a later hit.
        if (hpLeft <= 0) {
            world.stageCleared(this);
            return damage;
        } else {
            // In these modes damage leaves the current action running. In modes 0, 1 and 32 it
            // also forces the stagger mode 32 directly, bypassing updateState, so the animation is
            // not switched.
            if (mode == 4 || mode == 10 || mode == 12 || mode == 104 || mode == 13) {
                hpLeft -= damage;
            } else {
                hpLeft -= damage;
                mode = 32;
            }
            // With maxHp 20000 the switch happens at 10000 or less. It happens only once because
            // enraged stays true.
            if (!enraged && hpLeft <= maxHp / 2) {
                blinkTimer = 99;
                enraged = true;
                setState(104, true);
            }
        }
        return damage;
    }

    private void randomizeShotOffset() {
        // Outcome 0 gives 30 and outcome 1 gives -10; any other value keeps the previous offset.
        switch (MathUtil.random(2)) {
        case 0:
            shotOffsetY = 30;
            break;
        case 1:
            shotOffsetY = -10;
            break;
        default:
            break;
        }
    }

    /**
     * Advances the animation and recomputes hidden from blinkTimer before the mode's movement
     * runs, so takeDamage and update see this frame's hidden value.
     */
    public final void release() {
        super.release();
        anim.advance();
        hidden = isStunned();
        switch (mode) {
        case 0:
            if (hasTarget) {
                // Charges range (16 px) a frame in the facing direction, but only while locked on.
                move(state == 0 ? -range : range , 0);
            }
            break;
        case 1:
            break;
        case 4:
            move(0, 15);
            // Falls 15 px a frame and lands at y 230, where it rains shards in mode 10.
            if (posY > 230 ) {
                posY = 230
                ;
                setState(10, true);
            }
            break;
        case 10:
            spawnBullets();
            break;
        case 12:
            // Animation 9 plays once, then animation 10 loops as the firing stage. Each frame
            // decrements attackCounter, and while it stays at 0 or above it spawns effect 15 at
            // shotOffsetY shifted by -5, 0 or +5, giving five shots from 5. When the counter goes
            // negative, a locked-on boss plays 11 once and returns to mode 0. Otherwise it waits
            // 17 frames, reloads and re-rolls the offset.
            switch (anim.getAnimIndex()) {
            case 9:
                if (anim.isLastFrame()) {
                    anim.setAnim(10);
                    anim.setRepeat(-1);
                }
                break;
            case 10:
                attackCounter--;
                if (attackCounter < 0) {
                    if (hasTarget) {
                        anim.setAnim(11);
                        anim.setRepeat(1);
                        waitCounter = 0;
                        attackCounter = 5;
                    } else if (waitCounter++ > 15) {
                        attackCounter = 5;
                        waitCounter = 0;
                        randomizeShotOffset();
                    }
                } else {
                    int effectY = shotOffsetY;
                    switch (MathUtil.random(3)) {
                    case 0:
                        effectY -= 5;
                        break;
                    case 2:
                        effectY += 5;
                        break;
                    default:
                        break;
                    }
                    Effects.spawn(this, (byte) 15, 0, effectY, state);

                }
                break;
            case 11:
                if (anim.isLastFrame()) {
                    setState(0, true);
                }
                break;
            default:
                break;
            }
            break;
        case 13:
            // Keeps blinkTimer positive on every tracking frame. It steps range / 5 = 3 px toward
            // targetX and faces that way.
            blinkTimer = 2;
            if (posX < targetX) {
                move(range / 5 , 0);
                state = 1;
            }

            if (posX > targetX) {
                move(-range / 5 , 0);
                state = 0;
            }
            spawnBullets();
            break;
        case 32:
            if (hidden) {
                setState(0, true);
            } else if (stateFrames++ > 10) {
                setState(0, true);
            }
            break;
        case 104:
            // Rises 3 px a frame until update sees y 120.
            move(0, -3);
            break;
        default:
            break;
        }
    }

    /**
     * Fires on every 17th call: three shards 20 px apart, starting from a random multiple-of-10 x,
     * each at its own random multiple-of-10 offset. After the 26th volley the counter resets and
     * the mode changes: tracking (13) goes to falling (4), and ground rain (10) goes to rising
     * (104).
     */
    private void spawnBullets() {
        if (spawnTimer++ > 15) {
            spawnX = MathUtil.random(24) * 10;
            for (int i = 0; i < 3; i++) {
                shotOffsetY = MathUtil.random(4) * 10;
                Effects.spawn(this, (byte) 16, spawnX + i * 20, shotOffsetY, state);
            }

            spawnTimer = 0;

            if (spawnIndex++ > 24) {
                spawnIndex = 0;
                setState(mode == 13 ? 4 : 104, true); // after a rain of shards it falls, later it rises again
            }
        }
    }

    /**
     * True while blinkTimer is positive; release copies this result into hidden.
     */
    public final boolean isStunned() {
        if (blinkTimer > 0) {
            return true;
        }
        return false;
    }

    protected final void onReset() {
    }

    public final void move(int dx, int dy) {
        posX += dx;
        posY += dy;
    }

    /**
     * Drawn with transform 2 when state is not 0, and not drawn at all in modes 18 and 19.
     */
    public final void draw(Graphics g) {
        super.draw(g);

        switch (mode) {
        case 18:
        case 19:
            break;
        default:
            RenderQueue.drawAnimation(anim, posX, posY, state == 0 ? (byte) 0 : (byte) 2, anim.getAnimIndex(), anim.getFrameIndex(), 10, 0);

        }

    }
}
