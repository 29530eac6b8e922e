/*
 * Drives the player character in battle: it loads saved stats and items, keeps its displayed
 * power, defense, HP and MP derived from the active spirit unit, and runs a per-tick state machine
 * keyed on mode. Each tick release() recomputes stats and skill cooldowns, advances both sprite
 * animations, applies the current mode's movement, then reads keys to pick the next mode through
 * turn(). createBounds and createShape return the weapon and body rectangles for the current
 * frame, and takeDamage lowers the active unit's HP. setProp and getProp expose numbered switches,
 * and the selected flag swaps platform walking for free four-way movement clamped to the camera
 * view.
 */
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends Actor2 {

    public Item talisman, hpPotion, mpPotion;
    /**
     * Five spirit units built from saved values; spiritSlot indexes this array, and an index of -1
     * resolves to baseUnit through getUnit instead.
     */
    public Unit[] slots = new Unit[5];
    /**
     * Flat defense bonus set through setProp(12) and added in updateStats.
     */
    private int defenseBonus;
    /**
     * Flat power bonus set through setProp(11) and added in updateStats.
     */
    private int powerBonus;
    /**
     * Unit returned by getUnit(-1); refreshAll fills its HP and MP from the player's capped
     * totals.
     */
    private Unit baseUnit = new Unit();
    /**
     * Bit masks tested with hasFlag in drawSprites; entry i draws the number i + 1 at
     * iconOffsets[i].
     */
    private static int[] flagMasks = {4, 8, 16, 32, 64, 128, 256, 512, 1024};
    // Icon offsets relative to the player, one per entry of flagMasks
    private int[][] iconOffsets;
    /**
     * Tick counter for slot 0's mode-13 skill: at zero the effects spawn, and past 20 the player
     * returns to mode 1. takeDamage also zeroes it.
     */
    private int waitTicks;
    /**
     * Set by the key 49 and 51 jumps. It keeps horizontal drift going in modes 3 and 4 without a
     * held direction key.
     */
    private boolean keepMoving;
    /**
     * Whether horizontal steps of range are applied in modes 2, 3, 4 and 7.
     */
    private boolean moving;
    /**
     * Direction keys held in free movement: 1 left, 2 right, 4 up, 8 down. Mode 2 moves by range
     * for each set bit.
     */
    private byte dirBits;
    /**
     * Enables applyKnockback and the left/right nudging of attackTimer in mode 2; canFall also
     * reports it.
     */
    private boolean autoWalk;
    /**
     * Remaining ticks per skill, indexed by skillId and decremented once per release tick.
     * setCooldown sets it together with cooldownMax.
     */
    private int[] cooldowns;
    /**
     * Temporary skill bonuses: index 0 adds to power and index 1 to defense. release recomputes
     * them from the cooldowns.
     */
    private int[] bonuses;
    /**
     * Starting value of each cooldown, used as the divisor for the cooldown overlay height in
     * draw.
     */
    private int[] cooldownMax;
    public int skillPoints, limit, targetX, targetY;
    /**
     * targeting makes release walk toward targetX/targetY instead of reading keys. freeMove lifts
     * the camera clamp in move. comboPending queues the next hit of the 6, 30, 31 chain.
     */
    public boolean targeting, freeMove, comboPending;
    /**
     * Receives onArrive(true) once targeting ends, so it must be set before targeting is turned
     * on.
     */
    public Config moveListener;

    /**
     * The arrays are allocated first because setSpiritSlot clears cooldowns and bonuses. The slots
     * and both LevelProgress objects must exist before setSpiritSlot and setProp(111) call
     * updateStats and refreshAll.
     */
    public BattleScreen(StageRenderer stage) {
        iconOffsets = new int[][]{
                new int[]{-40, -80},
                new int[]{0, -80},
                new int[]{40, -80},
                new int[]{-40, -40},
                new int[]{0, -40},
                new int[]{40, -40},
                new int[]{0, -40},
                new int[]{0, 0},
                new int[]{0, -40}
        };
        cooldowns = new int[2];
        bonuses = new int[2];
        cooldownMax = new int[2];
        map = stage;
        this.primaryMap = new SpriteAnimation("/data/player.data", (short) 151);
        secondaryMap = new SpriteAnimation("/data/weapon.data", (short) 184);
        // Saved layout read here: 1 is skill points, 2–5 and 6–9 feed the two LevelProgress
        // objects, 10 is the spirit slot, 11–20 are per-slot values, 21–23 are item counts and 29
        // is limit.
        skillPoints = Config.savedValues[1];
        powerStats = new LevelProgress(0, Config.savedValues[2], Config.savedValues[3], Config.savedValues[4], Config.savedValues[5]);
        rateStats = new LevelProgress(1, Config.savedValues[6], Config.savedValues[7], Config.savedValues[8], Config.savedValues[9]);
        // Slot i takes savedValues[i + 16] and savedValues[i + 11]; for example, slot 0 reads 16
        // and 11.
        for (int i = 0; i < slots.length; i++)
            slots[i] = new Unit(this, (byte) i, Config.savedValues[i + 16], Config.savedValues[i + 11]);

        setSpiritSlot((byte) Config.savedValues[10]);
        limit = Config.savedValues[29];
        // range is both the walk step per tick and the cap nextFallSpeed uses when paused.
        // cooldown is the amount added to stamina on each nextFallSpeed call.
        range = 8;
        facingLeft = false;
        cooldown = 2;
        // Starts in mode 1 with both animations rewound.
        turn(1, false);
        restTimer = 3;
        talisman = new Item(2);
        hpPotion = new Item(0);
        mpPotion = new Item(1);

        talisman.count = Config.savedValues[21];
        hpPotion.count = Config.savedValues[22];
        mpPotion.count = Config.savedValues[23];
        // Refills every slot's HP and MP and recomputes stats. loadWeaponData then replaces the
        // weapon sprite created above with one that matches the current levels.
        setProp(111, 0);
        loadWeaponData();
    }

    /**
     * Index -1 means no spirit slot and returns baseUnit. Any other value must be 0–4, or the
     * array access throws.
     */
    public final Unit getUnit(int type) {
        if (type == -1)
            return baseUnit;
        return slots[type];
    }

    /**
     * Copies the active unit's values into the player's own fields and adds the LevelProgress and
     * flat bonuses; crit gets a fixed +5. For example, unit power 40, power bonus 12, powerBonus 0
     * and bonuses[0] 50 give 102. Only these copies are capped at 999; the unit's own HP and MP
     * are left as they are.
     */
    public final void updateStats() {
        ActorBase unit = getUnit(spiritSlot);
        power = unit.power + powerStats.getPowerBonus() + powerBonus + bonuses[0];
        critRate = unit.critRate + powerStats.getCritBonus() + 5;
        defense = unit.defense + rateStats.getDefenseBonus() + defenseBonus + bonuses[1];
        maxHp = unit.maxHp + rateStats.getHpBonus();
        hpLeft = unit.hpLeft;
        curMp = unit.curMp;
        maxMp = unit.maxMp;
        level = unit.level;
        maxHp = Math.min(999, maxHp);
        hpLeft = Math.min(999, hpLeft);
        maxMp = Math.min(999, maxMp);
        curMp = Math.min(999, curMp);
    }

    /**
     * Numbered switch. Unknown ids go to the superclass, and its result is returned.
     */
    public final boolean setProp(int id, int val) {
        boolean result = true;

        switch (id) {
            case 11:
                powerBonus = val;
                break;
            case 12:
                defenseBonus = val;
                break;
            // Full refill followed by a stat recompute.
            case 111:
                refreshAll();
                updateStats();
                break;
            // A value of zero also resets limit.
            case 222:
                skillPoints = val;
                if (val == 0)
                    limit = 0;
                break;
            case 333:
                hpPotion.count = val;
                mpPotion.count = val;
                talisman.count = val;
                break;
            // Adds the same experience to both tracks of both LevelProgress objects. It then
            // reloads the weapon sprite, whose tier comes from powerStats, and refills.
            case 444:
                powerStats.addCExp(val);
                powerStats.addDExp(val);
                rateStats.addCExp(val);
                rateStats.addDExp(val);
                loadWeaponData();
                refreshAll();
                break;

            // Sets the active unit's level and rebuilds its stats.
            case 555:
                getUnit(spiritSlot).level = val;
                getUnit(spiritSlot).initStats();
                break;

            case 666:
                EffectLayer.setUnlocked(val);
                break;
            case 777:
                selected = val == 1;
                break;
            case 888:
                setSpiritSlot((byte) val);
                break;
            // Tiers 1, 2 and 3 also set the level to 0, 10 and 30 through case 555. Other tiers
            // keep the level and only rebuild stats.
            case 999:
                getUnit(spiritSlot).tier = (byte) val;
                switch (val) {
                    case 1:
                        setProp(555, 0);
                        break;
                    case 2:
                        setProp(555, 10);
                        break;
                    case 3:
                        setProp(555, 30);
                        break;
                }
                getUnit(spiritSlot).initStats();
                break;
            default:
                result = super.setProp(id, val);
                break;
        }
        // Runs after every id, including ones the superclass handles.
        if (facingLeft)
            moving = false;
        return result;
    }

    public final int getMode() {
        return mode;
    }

    /**
     * Mirrors setProp for ids 666–999; other ids go to the superclass.
     */
    public final int getProp(int id) {
        switch (id) {
            // Counts the entries of EffectLayer.unlocked that are zero.
            case 666:
                int unlockedCount = 0;
                for (int i = 0; i < EffectLayer.unlocked.length; i++)
                    if (EffectLayer.unlocked[i] == 0)
                        unlockedCount++;
                return unlockedCount;
            case 777:
                if (selected)
                    return 1;
                return 0;
            case 888:
                return spiritSlot;
            case 999:
                if (spiritSlot == -1)
                    return -1;
                return getUnit(spiritSlot).tier;
        }
        return super.getProp(id);
    }

    /**
     * True only in mode 31 with direction state 0 for terrain 1, or state 1 for terrain 2. Any
     * other terrain gives false.
     */
    public final boolean canAct(int terrainType) {
        switch (terrainType) {
            case 1:
                return (getState() == 0 && mode == 31);
            case 2:
                return (getState() == 1 && mode == 31);
        }
        return false;
    }

    /**
     * From modes 4, 7 and 32, clears stamina and returns to mode 1. Other modes are left alone.
     */
    public final void turnAround() {
        switch (mode) {
            case 4:
            case 7:
            case 32:
                stamina = 0;
                turn(1, false);
                break;
        }
    }

    /**
     * Zeroes stamina, then enters mode 4, so nextFallSpeed starts the descent from rest.
     */
    public final void stop() {
        stamina = 0;
        turn(4, false);
    }

    /**
     * In selected mode the step is applied directly and, unless freeMove is set, clamped to the
     * camera view, with the bottom edge raised by the height of image 180. Otherwise the
     * superclass handles the move.
     */
    public final void move(int x, int y) {
        if (selected) {
            posX += x;
            posY += y;
            if (!freeMove) {
                int right = RenderQueue.getCameraX() + RenderQueue.getScreenWidth();
                int bottom = RenderQueue.getCameraY() + RenderQueue.getScreenHeight() - EffectLayer.imageHeight(180);
                if (posX < RenderQueue.getCameraX())
                    posX = RenderQueue.getCameraX();
                else if (posX > right)
                    posX = right;
                if (posY < RenderQueue.getCameraY()) {
                    posY = RenderQueue.getCameraY();
                } else if (posY > bottom) {
                    posY = bottom;
                }
            }
        } else {
            super.move(x, y);
        }
    }

    /**
     * Adopts pendingMode only from mode 1; in any other mode the pending value waits.
     */
    private void syncState() {
        if (mode == pendingMode)
            return;
        switch (mode) {
            case 1:
                mode = pendingMode;
                break;
        }
    }

    /**
     * Rewinds both animations before switching, so the new mode starts at frame 0. With lock set,
     * a pending mode is applied at once when in mode 1. Returns false in every case.
     */
    public final boolean turn(int mode, boolean lock) {
        primaryMap.resetFrame(0);
        secondaryMap.resetFrame(0);
        super.setMode(mode, lock);
        if (lock)
            syncState();
        return false;
    }

    /**
     * Draws nothing at all while Effects.locked is set.
     */
    public final void draw(Graphics graphics) {
        if (Effects.locked)
            return;
        // blinkTimer counts down once per draw. At zero the player becomes visible and hittable
        // again.
        --blinkTimer;
        if (blinkTimer <= 0) {
            blinkTimer = 0;
            hidden = false;
        }
        // blink while invulnerable
        if (!hidden || blinkTimer % 2 == 0)
            drawSprites();
        getUnit(spiritSlot).draw(graphics);
        // Cooldown icons sit 60 and 30 px from the camera corner, 20 px apart. heights is the
        // remaining share of 15 px: a cooldown of 100 out of 200 gives 7, so the overlay rect is
        // 15 - 7 = 8 px tall. The rect grows from 0 to 15 px as the cooldown runs down. Only slots
        // 1 and 2 draw an icon beneath it.
        int[] heights = new int[2];
        int bx = RenderQueue.getCameraX() + 60;
        int by = RenderQueue.getCameraY() + 30;
        for (int i = 0; i < heights.length; i++) {
            if (cooldownMax[i] > 0 && cooldowns[i] > 0) {
                heights[i] = cooldowns[i] * 15 / cooldownMax[i];
                switch (spiritSlot) {
                    case 1:
                        RenderQueue.drawRegion((short) 113, bx + i * 20, by, 136 + i * 17, 0, 17, 15, (byte) 20, (byte) 0, 13, 0);
                        break;
                    case 2:
                        RenderQueue.drawRegion((short) 113, bx + i * 20, by, 34 + i * 17, 0, 17, 15, (byte) 20, (byte) 0, 13, 0);
                        break;
                }
                RenderQueue.drawRect(bx + i * 20, by, 17, 15 - heights[i], 7699761, true, (byte) 20, 13, 0);
            }
        }
    }

    /**
     * The direction byte is 2 for state 0 and 0 for state 1, and it is passed as the flip to both
     * animations.
     */
    private void drawSprites() {
        primaryMap.setAnim(stateCode);
        secondaryMap.setAnim(secondaryAnim);
        int dir = 0;
        if (selected) {
            switch (state) {
                case 0:
                    dir = 2;
                    break;
                case 1:
                    dir = 0;
                    break;
            }
            // Selected mode draws image 55 under the sprites, 25 px left and 5 px up from the
            // position.
            RenderQueue.drawImageAnchored(55, posX - 25, posY - 5, (byte) 20, (byte) dir, 11, 0);
        } else {
            dir = state == 1 ? 0 : 2;
        }
        RenderQueue.drawAnimation(primaryMap, posX, posY, (byte) dir, primaryMap.getAnimIndex(), primaryMap.getFrameIndex(), 11, 0);
        RenderQueue.drawAnimation(secondaryMap, posX, posY, (byte) dir, secondaryMap.getAnimIndex(), secondaryMap.getFrameIndex(), 11, 0);
        // Flag 2048 gates the status numbers. Each mask set from flagMasks shows its index + 1,
        // skipped on every fifth frame count so it flickers.
        if (hasFlag(2048)) {
            for (int i = 0; i < flagMasks.length; i++) {
                if (hasFlag(flagMasks[i]) && BaseCanvas.getFrameCount() % 5 != 0)
                    EffectLayer.drawNumber(118, i + 1, posX + iconOffsets[i][0] - 10, posY + iconOffsets[i][1], 14, 13, 11);
            }
        }
    }

    /**
     * Per-tick update, and the order matters. Stats are recomputed from last tick's bonuses, then
     * cooldowns tick down and bonuses are rebuilt for the next updateStats. After that the
     * animations advance, the mode's movement runs, and finally keys choose the next mode.
     */
    public final void release() {
        resetCache();
        if (spiritSlot != -1) {
            getUnit(spiritSlot).release();
        }
        updateStats();
        for (int i = 0; i < cooldowns.length; i++)
            if (cooldowns[i] > 0)
                cooldowns[i]--;
        // Slot 1 gives defense of level × 5 while cooldown 0 runs. Slot 2 gives power of level ×
        // 10 during cooldown 1, or level × 5 during cooldown 0 alone, so at level 10 that is 100
        // or 50. Bonuses reach the stats on the next tick's updateStats.
        ActorBase unit = getUnit(spiritSlot);
        switch (spiritSlot) {
            case 1:
                if (cooldowns[0] > 0) {
                    bonuses[1] = unit.level * 5;
                } else {
                    bonuses[1] = 0;
                }
                break;
            case 2:
                if (cooldowns[1] > 0) {
                    bonuses[0] = unit.level * 10;
                } else if (cooldowns[0] > 0) {
                    if (cooldowns[1] == 0)
                        bonuses[0] = unit.level * 5;
                } else {
                    bonuses[0] = 0;
                }
                break;
        }
        // fell below the stage
        if (posY > map.getBounds().height && getUnit(spiritSlot).hpLeft > 0) {
            switch (EffectLayer.config.getStage()) {
                case 2:
                case 3:
                    break;
                default:
                    getUnit(spiritSlot).hpLeft = 0;
                    turn(37, false);
                    break;
            }
        }
        // Applies a pending mode before this tick's behaviour, then each animation steps one
        // frame.
        syncState();
        primaryMap.advance();
        secondaryMap.advance();
        switch (mode) {
            // Unselected idle still moves 12 px down each tick and applies knockback.
            case 1:
                stateCode = secondaryAnim = 0;
                if (!selected) {
                    applyKnockback();
                    move(0, 12);
                }
                break;
            case 2:
                if (!selected) {
                    stateCode = secondaryAnim = 1;
                    if (moving) {
                        switch (getState()) {
                            case 0:
                                move(-range, 0);
                                break;
                            case 1:
                                move(range, 0);
                                break;
                        }
                    }
                    applyKnockback();
                    move(0, 12);
                } else {
                    stateCode = secondaryAnim = 0;
                    // Each held direction bit moves range px, so a diagonal steps 8 px on both
                    // axes.
                    if ((dirBits & 4) != 0)
                        move(0, -range);
                    if ((dirBits & 8) != 0)
                        move(0, range);
                    if ((dirBits & 1) != 0)
                        move(-range, 0);
                    if ((dirBits & 2) != 0)
                        move(range, 0);
                }
                break;
            // Airborne: two nextFallSpeed calls run per tick. From stamina -20 with cooldown 2,
            // the player moves -18 then -16, which is 34 px up on the first tick. The key handler
            // below switches to mode 4 once stamina turns positive.
            case 3:
                this.primaryMap.setRepeat(1);
                stateCode = secondaryAnim = 6;
                move(0, nextFallSpeed());
                move(0, nextFallSpeed());
                if (moving) {
                    switch (getState()) {
                        case 0:
                            move(-range, 0);
                            break;
                        case 1:
                            move(range, 0);
                            break;
                    }
                }
                applyKnockback();
                break;
            // Same double fall step and optional horizontal drift as mode 3, without the repeat
            // setting.
            case 4:
                stateCode = secondaryAnim = 7;
                move(0, nextFallSpeed());
                move(0, nextFallSpeed());
                if (moving) {
                    switch (getState()) {
                        case 0:
                            move(-range, 0);
                            break;
                        case 1:
                            move(range, 0);
                            break;
                    }
                }
                applyKnockback();
                break;
            // Crouch-like state with a 12 px downward move. The key handler returns to mode 1 when
            // down is released.
            case 5:
                stateCode = secondaryAnim = 5;
                this.primaryMap.setRepeat(1);
                this.secondaryMap.setRepeat(1);
                move(0, 12);
                break;
            // First hit of the chain: at the last frame of animation 2, a queued press goes to
            // mode 30; otherwise the player returns to mode 1.
            case 6:
                stateCode = secondaryAnim = 2;
                if (isLastFrame(primaryMap, (byte) 2) && comboPending) {
                    turn(30, false);
                    comboPending = false;
                    break;
                }
                if (isLastFrame(primaryMap, (byte) 2) && !comboPending)
                    turn(1, false);
                if (!selected) {
                    move(0, 12);
                    applyKnockback();
                }
                break;
            // Airborne attack: at its last frame, stop() sets mode 4 with stamina 0. Falling and
            // drift continue in the meantime.
            case 7:
                stateCode = secondaryAnim = 14;
                if (isLastFrame(primaryMap, (byte) 14))
                    stop();
                move(0, nextFallSpeed());
                move(0, nextFallSpeed());
                if (moving) {
                    switch (getState()) {
                        case 0:
                            move(-range, 0);
                            break;
                        case 1:
                            move(range, 0);
                            break;
                    }
                }
                break;
            // Skill 0, started by key 55: at the last frame the player returns to mode 1 and
            // spawns the active slot's effect. Slot 4 spawns three, 30 px apart.
            case 12:
                stateCode = secondaryAnim = 13;
                this.primaryMap.setRepeat(1);
                this.secondaryMap.setRepeat(1);
                if (isLastFrame(primaryMap, (byte) 13)) {
                    turn(1, false);
                    switch (spiritSlot) {
                        case 0:
                            Effects.spawn(this, (byte) 10, (byte) 1, 0, 0);
                            break;
                        case 1:
                            Effects.spawn(this, (byte) 1, (byte) 0, 0, 0);
                            break;
                        case 2:
                            Effects.spawn(this, (byte) 3, (byte) 0, 0, 0);
                            break;
                        case 3:
                            Effects.spawn(this, (byte) 5, (byte) 0, 0, 0);
                            break;
                        case 4:
                            for (int i = 0; i < 3; i++)
                                Effects.spawn(this, (byte) 7, (byte) 0, i * 30, 0);
                            break;
                    }
                }
                if (!selected) {
                    move(0, 12);
                    applyKnockback();
                }
                break;
            // Skill 1, started by key 57.
            case 13:
                stateCode = secondaryAnim = 13;
                this.primaryMap.setRepeat(1);
                this.secondaryMap.setRepeat(1);
                switch (spiritSlot) {
                    case 0:
                        // Slot 0 spawns once, on its first tick: three rows 100 px apart, each
                        // with ten effects 30 px apart. y is 80 - 10i for i < 4, 30 at i = 4 and
                        // 10i after that, so row 0 runs 80, 70, 60, 50, 30, 50, 60, 70, 80, 90.
                        // After 21 ticks the player returns to mode 1.
                        if (waitTicks == 0) {
                            for (int k = 0; k < 3; k++) {
                                for (int i = 0; i < 10; i++) {
                                    if (i == 4)
                                        Effects.spawn(this, (byte) 12, (byte) 5, i * 30, 30 + k * 100);
                                    else if (i < 4)
                                        Effects.spawn(this, (byte) 12, (byte) 5, i * 30, 80 - i * 10 + k * 100);
                                    else
                                        Effects.spawn(this, (byte) 12, (byte) 5, i * 30, i * 10 + k * 100);
                                }
                            }
                            Effects.spawn(this, (byte) 11, (byte) 3, 0, 0);
                        }
                        waitTicks++;
                        if (waitTicks > 20) {
                            turn(1, false);
                            waitTicks = 0;
                            map.setFlash(0, 16711680);
                        }
                        break;
                    case 1:
                        if (isLastFrame(primaryMap, (byte) 13)) {
                            Effects.spawn(this, (byte) 2, (byte) 0, 0, 0);
                            turn(1, false);
                        }
                        break;
                    case 2:
                        if (isLastFrame(primaryMap, (byte) 13)) {
                            Effects.spawn(this, (byte) 4, (byte) 0, 0, 0);
                            turn(1, false);
                        }
                        break;
                    case 3:
                        if (isLastFrame(primaryMap, (byte) 13)) {
                            Effects.spawn(this, (byte) 6, (byte) 0, 0, 0);
                            turn(1, false);
                        }
                        break;
                    case 4:
                        // Slot 4 waits here while Effects.locked is set.
                        if (isLastFrame(primaryMap, (byte) 13) && !Effects.locked) {
                            Effects.spawn(this, (byte) 9, (byte) 0, 0, 0);
                            turn(1, false);
                        }
                        break;
                }
                if (!selected) {
                    move(0, 12);
                    applyKnockback();
                }
                break;
            // Second hit: same rule as mode 6, chaining on to mode 31.
            case 30:
                stateCode = secondaryAnim = 3;
                if (isLastFrame(primaryMap, (byte) 3) && comboPending) {
                    turn(31, false);
                    comboPending = false;
                    break;
                }
                if (isLastFrame(primaryMap, (byte) 3) && !comboPending)
                    turn(1, false);
                if (!selected) {
                    move(0, 12);
                    applyKnockback();
                }
                break;
            // Final hit: a queued press at the last frame is only cleared, and the mode holds;
            // otherwise the player returns to mode 1. Three frames before the end, it adds 2 to
            // the shake timer unless that timer is negative.
            case 31:
                stateCode = secondaryAnim = 4;
                if (isLastFrame(primaryMap, (byte) 4) && comboPending) {
                    comboPending = false;
                    break;
                }
                if (isLastFrame(primaryMap, (byte) 4) && !comboPending)
                    turn(1, false);
                if (primaryMap.getFrameIndex() == primaryMap.getFrameCount(4) - 3 && EffectLayer.config.shakeTimer >= 0)
                    EffectLayer.config.shakeTimer += 2;
                if (!selected) {
                    move(0, 12);
                    applyKnockback();
                }
                break;
            // Hurt state entered from takeDamage. restTimer runs from 3 down past 0, which takes
            // four ticks; then the player blinks for 10 frames and returns to mode 1.
            case 32:
                stateCode = secondaryAnim = 8;
                restTimer--;
                if (restTimer < 0) {
                    restTimer = 3;
                    blinkTimer = 10;
                    hidden = true;
                    turn(1, false);
                }
                break;
            // Entered when HP reaches zero: plays animation 9 once and, at its last frame, reports
            // -2 to onStageSelected.
            case 37:
                stateCode = secondaryAnim = 9;
                this.primaryMap.setRepeat(1);
                this.secondaryMap.setRepeat(1);
                if (isLastFrame(primaryMap, (byte) 9)) {
                    EffectLayer.instance.onStageSelected(-2);
                }
                move(0, 12);
                break;
        }

        // Keys are read only when neither facingLeft nor targeting is set; targeting instead walks
        // toward the target.
        if (!(facingLeft || targeting)) {
            switch (mode) {
                case 1:
                    // Selected: any direction key enters mode 2, where dirBits drive free
                    // movement.
                    if (selected) {
                        if (KeyInput.isUp())
                            turn(2, false);
                        if (KeyInput.isDown())
                            turn(2, false);
                        if (KeyInput.isLeft()) {
                            setDirection((byte) 0);
                            turn(2, false);
                        }
                        if (KeyInput.isRight()) {
                            setDirection((byte) 1);
                            turn(2, false);
                        }
                    } else {
                        // Keys 51 and 49 with flag 2 jump right and left, with drift kept by
                        // keepMoving. Up jumps without forcing drift.
                        if (KeyInput.isKeyDown(51) && hasFlag(2)) {
                            turn(3, false);
                            stamina = -20;
                            moving = true;
                            keepMoving = true;
                            setDirection((byte) 1);
                        }
                        if (KeyInput.isKeyDown(49) && hasFlag(2)) {
                            turn(3, false);
                            stamina = -20;
                            moving = true;
                            keepMoving = true;
                            setDirection((byte) 0);
                        }
                        if (KeyInput.isLeft()) {
                            setDirection((byte) 0);
                            turn(2, false);
                        }
                        if (KeyInput.isRight()) {
                            setDirection((byte) 1);
                            turn(2, false);
                        }
                        if (KeyInput.isUp() && hasFlag(2)) {
                            turn(3, false);
                            stamina = -20;
                            keepMoving = false;
                        }
                        if (KeyInput.isDown()) {
                            turn(5, false);
                        }
                    }
                    // Key 55 casts skill 0 from level 9 with flag 1. The key is cleared, so one
                    // press casts once.
                    if (KeyInput.isKeyDown(55)) {
                        KeyInput.clearKey(55);
                        if (hasFlag(1) && getUnit(spiritSlot).level >= 9) {
                            if (trySpendMp(0)) {
                                primaryMap.resetFrame(0);
                                turn(12, false);
                            }
                        }
                    }
                    // Key 57 casts skill 1 from level 19. A talisman is taken first when MP covers
                    // 300 for slot 1 or 200 otherwise, and slot 4 also needs Effects.locked clear.
                    // trySpendMp then charges the MP, and each failed check shows a popup.
                    if (KeyInput.isKeyDown(57)) {
                        KeyInput.clearKey(57);
                        if (hasFlag(1) && getUnit(spiritSlot).level >= 19) {
                            boolean talismanUsed = false;
                            if (talisman.count > 0 && spiritSlot != -1)
                                switch (spiritSlot) {
                                    case 1:
                                        if (curMp >= 300) {
                                            talisman.count--;
                                            talismanUsed = true;
                                        } else
                                            EffectLayer.showPopup(new Popup("MP不足！", 5, true));
                                        break;
                                    case 4:
                                        if (curMp >= 200 && !Effects.locked) {
                                            talisman.count--;
                                            talismanUsed = true;
                                        } else if (Effects.locked)
                                            EffectLayer.showPopup(new Popup("您还不能这么做！", 5, true));
                                        else {
                                            EffectLayer.showPopup(new Popup("MP不足！", 5, true));
                                        }
                                        break;
                                    default:
                                        if (curMp >= 200) {
                                            talisman.count--;
                                            talismanUsed = true;
                                        } else
                                            EffectLayer.showPopup(new Popup("MP不足！", 5, true));
                                }
                            else {
                                EffectLayer.showPopup(new Popup("需要灵符！", 5, true));
                            }
                            if (talismanUsed) {
                                if (trySpendMp(1)) {
                                    primaryMap.resetFrame(0);
                                    turn(13, false);
                                    switch (spiritSlot) {
                                        case 0:
                                            map.setFlash(-1, 16711680);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    // Fire starts the combo at mode 6 and ends the tick.
                    if (KeyInput.isFire() && hasFlag(1) && !Effects.locked) {
                        primaryMap.resetFrame(0);
                        secondaryMap.resetFrame(0);
                        turn(6, false);
                        return;
                    }
                    break;
                case 2:
                    // Rebuilt each tick from the held keys; with none held, free movement stops in
                    // mode 1.
                    if (selected) {
                        dirBits = 0;
                        if (KeyInput.isUp())
                            dirBits |= 4;
                        if (KeyInput.isDown())
                            dirBits |= 8;
                        if (KeyInput.isLeft()) {
                            setDirection((byte) 0);
                            dirBits |= 1;
                        }
                        if (KeyInput.isRight()) {
                            setDirection((byte) 1);
                            dirBits |= 2;
                        }
                        if (dirBits == 0)
                            turn(1, false);
                    } else {
                        // Platform walking: up with flag 2 jumps at once, left or right keep
                        // walking, and no direction returns to mode 1.
                        if (KeyInput.isUp() && hasFlag(2)) {
                            turn(3, false);
                            stamina = -20;
                            return;
                        }
                        if (KeyInput.isLeft()) {
                            moving = true;
                            setDirection((byte) 0);
                        } else if (KeyInput.isRight()) {
                            moving = true;
                            setDirection((byte) 1);
                        } else {
                            moving = false;
                            turn(1, false);
                        }
                        if (KeyInput.isFire() && hasFlag(1)) {
                            primaryMap.resetFrame(0);
                            secondaryMap.resetFrame(0);
                            turn(6, false);
                        }
                    }
                    // With autoWalk on, held left/right push attackTimer by 2 per tick, and
                    // applyKnockback spends it.
                    if (!autoWalk)
                        break;
                    if (KeyInput.isLeft())
                        attackTimer -= 2;
                    if (KeyInput.isRight()) {
                        attackTimer += 2;
                    }
                    break;
                case 3:
                    // Once stamina turns positive, the rise is over, so the player switches to the
                    // descent.
                    if (stamina > 0) {
                        stateCode = 7;
                        turn(4, false);
                    }
                    // Without keepMoving, drift lasts only while a direction key is held this
                    // tick.
                    if (!keepMoving)
                        moving = false;
                    if (KeyInput.isLeft()) {
                        moving = true;
                        setDirection((byte) 0);
                    }
                    if (KeyInput.isRight()) {
                        moving = true;
                        setDirection((byte) 1);
                    }
                    if (!selected && KeyInput.isFire()) {
                        turn(7, false);
                        return;
                    }
                    break;
                case 4:
                    if (!keepMoving)
                        moving = false;
                    if (KeyInput.isLeft()) {
                        moving = true;
                        setDirection((byte) 0);
                    }
                    if (KeyInput.isRight()) {
                        moving = true;
                        setDirection((byte) 1);
                    }
                    if (!selected && KeyInput.isFire()) {
                        turn(7, false);
                        return;
                    }
                    break;
                // Leaves mode 5 as soon as down is released.
                case 5:
                    if (!KeyInput.isDown())
                        turn(1, false);
                    break;
                // A fire press during a hit queues the next one; mode 30 also sets stamina to 40.
                case 6:
                    if (KeyInput.isFire() && !comboPending)
                        comboPending = true;
                    break;
                case 30:
                    if (KeyInput.isFire() && !comboPending) {
                        stamina = 40;
                        comboPending = true;
                    }
                    break;
                // Clears keys -5 and 53, so presses made during these modes are not carried over.
                case 31:
                    KeyInput.clearKey(-5);
                    KeyInput.clearKey(53);
                    break;
                case 7:
                    KeyInput.clearKey(-5);
                    KeyInput.clearKey(53);
            }
        } else if (targeting) {
            // moveToward returns true on arrival. The listener is told once, on the tick targeting
            // clears.
            if (moveToward(targetX, targetY)) {
                targeting = false;
            }
            if (!targeting) {
                moveListener.onArrive(true);
            }
        }
    }

    /**
     * Adds cooldown to stamina and returns it as this step's vertical move; paused caps it at
     * range. With cooldown 2, each tick's two calls raise the speed by 4.
     */
    private int nextFallSpeed() {
        stamina += cooldown;
        if (paused && stamina > range)
            stamina = range;
        return stamina;
    }

    /**
     * Switching units drops all skill cooldowns and bonuses. updateStats runs before the bonuses
     * are cleared, so their removal shows from the next recompute.
     */
    public final void setSpiritSlot(byte unitIndex) {
        this.spiritSlot = unitIndex;
        updateStats();
        for (int i = 0; i < cooldowns.length; i++) {
            cooldowns[i] = 0;
            bonuses[i] = 0;
        }
    }

    public final void update(ActionVisitor updater) {
    }

    /**
     * Weapon hitbox for attack modes 6, 7, 30 and 31, taken from the current weapon frame and
     * flipped by facing. Returns null in other modes or when the frame's rect is empty.
     */
    public final Rect createBounds() {
        switch (mode) {
            case 6:
            case 7:
            case 30:
            case 31:
                int dir = state == 1 ? 0 : 2;
                Rect rect = secondaryMap.getAltFrameRectFlipped(secondaryMap.getPart(secondaryMap.getAnimIndex(), secondaryMap.getFrameIndex()), posX, posY, (byte) dir);
                if (rect == null || rect.width == 0 || rect.height == 0)
                    return null;
                return rect;
        }
        return null;
    }

    /**
     * Body box for the current frame. Returns null while hidden or in modes 32 and 37.
     */
    public final Rect createShape() {
        if (hidden || mode == 37 || mode == 32)
            return null;
        return primaryMap.getFrameRect(primaryMap.getPart(primaryMap.getAnimIndex(), primaryMap.getFrameIndex()), posX, posY);
    }

    /**
     * Damage depends on the attack mode. Modes 6 and 7 double on a critical; mode 30 does the same
     * with knock force 2. Mode 31 gives 4/3 normally and 5/2 on a critical, so with randomDamage
     * 30 it deals 40 or 75.
     */
    public final void checkHit(ActorBase target) {
        if (collides(this, target)) {
            boolean critical = rollCritical();
            Effects.spawn(target, (byte) 22, 0, 0, 0);
            switch (mode) {
                case 6:
                case 7:
                    int damage = critical ? randomDamage() << 1 : randomDamage();
                    Effects.spawn(target, (byte) 0, (byte) 0, 0, 0);
                    // Modes 6 and 7 use attackWith. The other two pass a knock force and this
                    // player's state to takeDamage.
                    int amount = target.attackWith(damage);
                    dispatchHit(amount, target, critical);
                    break;
                case 30:
                    damage = critical ? randomDamage() << 1 : randomDamage();
                    Effects.spawn(target, (byte) 0, (byte) 0, 0, 0);
                    amount = target.takeDamage(damage, 2, state);
                    dispatchHit(amount, target, critical);
                    break;
                case 31:
                    damage = critical ? randomDamage() * 5 / 2 : randomDamage() * 4 / 3;
                    Effects.spawn(target, (byte) 37, (byte) 0, 0, 0);
                    amount = target.takeDamage(damage, 1, state);
                    dispatchHit(amount, target, critical);
                    break;
            }
        }
    }

    /**
     * Spawns effect 21 for a critical or 20 otherwise, carrying the dealt amount. A critical also
     * flashes the map.
     */
    private void dispatchHit(int amount, ActorBase target, boolean critical) {
        Effects.spawn(target, critical ? (byte) 21 : (byte) 20, 0, 0, amount);
        if (critical)
            map.setFlash(2, 0);
    }

    /**
     * Ignored, returning 0, while hidden or in mode 13. In stages 15 and 18 the hit shows but HP
     * is kept. A hit the player survives sets mode 32 directly instead of through turn, so the
     * animations are not rewound here.
     */
    public final int takeDamage(int amount, int knockForce, int knockDir) {
        amount = adjustDamage(amount);
        if (!hidden && mode != 13) {
            waitTicks = 0;
            map.clearFlash(0);
            Effects.spawn(this, (byte) 23, 0, 0, amount);
            if (EffectLayer.config.getStage() != 15 && EffectLayer.config.getStage() != 18) {
                getUnit(spiritSlot).hpLeft -= amount;
            }
            if (getUnit(spiritSlot).hpLeft <= 0) {
                getUnit(spiritSlot).hpLeft = 0;
                turn(37, false);
            } else {
                mode = 32;
                resetCache();
            }
            return amount;
        }
        return 0;
    }

    /**
     * Moves by attackTimer and steps it one toward zero: starting from 5, it moves 5, 4, 3, 2, 1
     * over five ticks. Does nothing unless autoWalk is set.
     */
    private void applyKnockback() {
        if (!autoWalk) return;
        if (attackTimer > 0) {
            move(attackTimer, 0);
            --attackTimer;
        } else if (attackTimer < 0) {
            move(attackTimer, 0);
            ++attackTimer;
        }
    }

    public final void setAutoWalk(boolean autoWalk) {
        this.autoWalk = autoWalk;
    }

    public final boolean canFall() {
        return autoWalk;
    }

    /**
     * The weapon sprite tier is the sum of both powerStats levels plus 2. Under 5 it uses 184, 5–9
     * uses 185, 10–14 uses 186, and 15 and up uses 187 from its own file. Levels 3 and 4 give 9,
     * so 185. Replacing secondaryMap drops its current frame.
     */
    public final void loadWeaponData() {
        int weaponLevel = powerStats.getCLevel() + powerStats.getDLevel() + 2;
        if (weaponLevel < 5)
            secondaryMap = new SpriteAnimation("/data/weapon.data", (short) 184);
        else if (weaponLevel >= 5 && weaponLevel < 10)
            secondaryMap = new SpriteAnimation("/data/weapon.data", (short) 185);
        else if (weaponLevel >= 10 && weaponLevel < 15)
            secondaryMap = new SpriteAnimation("/data/weapon.data", (short) 186);
        else
            secondaryMap = new SpriteAnimation("/data/weapon5.data", (short) 187);
    }

    /**
     * Fills slots to maxHp plus the rateStats HP bonus, matching what updateStats adds; baseUnit
     * takes the player's capped totals. updateStats runs first so those totals are current.
     */
    public final void refreshAll() {
        updateStats();
        for (int i = 0; i < slots.length; i++) {
            slots[i].hpLeft = slots[i].maxHp + rateStats.getHpBonus();
            slots[i].curMp = slots[i].maxMp;
        }
        baseUnit.hpLeft = maxHp;
        baseUnit.curMp = maxMp;
    }

    /**
     * Refills one slot the same way; unitId must be 0–4.
     */
    public final void refreshUnit(int unitId) {
        updateStats();
        slots[unitId].hpLeft = slots[unitId].maxHp + rateStats.getHpBonus();
        slots[unitId].curMp = slots[unitId].maxMp;
    }

    /**
     * Skill 0 costs 25 MP in every slot. Skill 1 costs 300 in slot 1 and 200 in slots 0, 2, 3 and
     * 4. No spirit slot returns false. The check uses the player's capped curMp but deducts from
     * the unit.
     */
    private boolean trySpendMp(int skillId) {
        int mpCost = 0;
        switch (spiritSlot) {
            case 0:
            case 2:
            case 3:
            case 4:
                switch (skillId) {
                    case 0:
                        mpCost = 25;
                        break;
                    case 1:
                        mpCost = 200;
                        break;
                }
                break;
            case 1:
                switch (skillId) {
                    case 0:
                        mpCost = 25;
                        break;
                    case 1:
                        mpCost = 300;
                        break;
                }
                break;
            default:
                return false;
        }
        // stages 15 and 18 cost no MP and trigger no side effects
        if (EffectLayer.config.getStage() != 15 && EffectLayer.config.getStage() != 18) {
            if (curMp >= mpCost) {
                getUnit(spiritSlot).curMp -= mpCost;
            } else {
                EffectLayer.showPopup(new Popup("MP不足！", 5, true));
                return false;
            }
        } else {
            return true;
        }
        // Side effects once paid: slot 1 sets 200 ticks after skill 0, or 100 ticks plus 100
        // frames of blinking after skill 1. Slot 2 sets 200 for either skill. Slot 3 skill 0 heals
        // a tenth of maxHp, e.g. 50 of 500. Slots 0 and 4 add nothing.
        switch (spiritSlot) {
            case 1:
                switch (skillId) {
                    case 0:
                        setCooldown(200, skillId);
                        break;
                    case 1:
                        setCooldown(100, skillId);
                        hidden = true;
                        blinkTimer = 100;
                        break;
                }
                break;
            case 2:
                setCooldown(200, skillId);
                break;
            case 3:
                switch (skillId) {
                    case 0:
                        if (hpLeft < maxHp)
                            heal(maxHp / 10);
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * Key 42 applies an HP potion and key 35 an MP potion, each only when that value is below its
     * maximum; pressed is not checked.
     */
    public final void onTrigger(int keyCode, boolean pressed) {
        if (keyCode == 42 && hpLeft < maxHp) {
            hpPotion.apply(this);
        }
        if (keyCode == 35 && curMp < maxMp) {
            mpPotion.apply(this);
        }
    }

    /**
     * Capped at maxHp: at 480 of 500, heal(50) adds 20.
     */
    public final void heal(int amount) {
        amount = Math.min(maxHp - getUnit(spiritSlot).hpLeft, amount);
        getUnit(spiritSlot).hpLeft += amount;
    }

    /**
     * Capped at maxMp: at 190 of 200, restoreMp(50) adds 10.
     */
    public final void restoreMp(int amount) {
        amount = Math.min(maxMp - getUnit(spiritSlot).curMp, amount);
        getUnit(spiritSlot).curMp += amount;
    }

    /**
     * Both values are set together, so draw's ratio starts at 15 out of 15.
     */
    private void setCooldown(int time, int cdType) {
        cooldowns[cdType] = time;
        cooldownMax[cdType] = time;
    }

    /**
     * Hitting an obstacle cancels any remaining knockback.
     */
    protected final void onBlocked() {
        attackTimer = 0;
    }
}
