/*
 * One actor class whose behavior is picked by the type code given to setup, which places it and
 * loads an animation or movement parameters. release runs once per step to advance movement and
 * timers; update reacts to the visitor by carrying it along or tracking contact; draw renders each
 * type; checkHit applies power to a colliding target. Fields such as spawn_counter, spawn_heading
 * and spawn_frame mean different things per type. For types 16 and 17, draw advances spawn_frame
 * and release moves only when it reaches 3, so drawing paces their movement.
 */
import javax.microedition.lcdui.Graphics;

public final class Creature extends Creature2 {
    private int spawn_type;
    private int spawn_x_target;
    private int spawn_y_target;
    private int spawn_strike_x;
    private boolean spawn_outbound;
    private int spawn_x_initial;
    private int spawn_y_initial;
    /**
     * General per-type timer; types 5 and 15 start it at -7 so they stay idle until it climbs past
     * 0.
     */
    private int spawn_counter;
    private boolean spawn_holding;
    /**
     * Direction for type 0; for types 5, 13 to 17 it holds the targetX passed to setup as a 0 or 1
     * flag.
     */
    private int spawn_heading;
    private int spawn_hold_timer;
    /**
     * Strip index 0 to 3 into the four-part images drawn by types 16 and 17.
     */
    private int spawn_frame;
    private boolean spawn_falling;
    private int spawn_pause_timer;
    private int spawn_delay;
    private int spawn_rui_wth;
    private int spawn_rui_hgt;
    private int spawn_rain_wth;
    private int spawn_rain_hgt;
    private boolean contacted;
    // where a moving platform stood before its last step, to carry the one standing on it
    private int lastX;
    private int lastY;

    public Creature(StageRenderer renderer) {
        super(renderer);
        this.spawn_outbound = true;
        this.spawn_heading = -1;
        this.spawn_falling = true;
        // Cached sizes of images 89 and 88. Draw and bounds code splits 89 into four rows of
        // height hgt/4 and 88 into four columns of width wth/4.
        this.spawn_rui_wth = ImageCache.getImage(89).getWidth();
        this.spawn_rain_wth = ImageCache.getImage(88).getWidth();
        this.spawn_rui_hgt = ImageCache.getImage(89).getHeight();
        this.spawn_rain_hgt = ImageCache.getImage(88).getHeight();
    }

    public final int getType() {
        return this.spawn_type;
    }

    /**
     * Copies the start point into the current, initial and last positions, so the first carry
     * delta for type 0 is zero. For types 5 and 13 to 17, targetX is a direction flag, not a
     * coordinate.
     */
    public final void setup(int x, int y, int targetX, int targetY, int type) {
        this.spawn_type = type;
        this.posX = x;
        this.posY = y;
        this.spawn_x_target = targetX;
        this.spawn_y_target = targetY;
        this.spawn_x_initial = x;
        this.spawn_y_initial = y;
        this.lastX = x;
        this.lastY = y;
        switch(type) {
        case 0:
            // direction of travel: 3 right, 2 left, 1 down, 0 up
            if (this.spawn_x_target > this.posX) {
                this.spawn_heading = 3;
            } else if (this.spawn_x_target < this.posX) {
                this.spawn_heading = 2;
            } else if (this.spawn_y_target > this.posY) {
                this.spawn_heading = 1;
            } else {
                this.spawn_heading = 0;
            }

            // range is the distance covered per release step, here 3 pixels.
            this.range = 3;
            return;
        case 1:
            this.spawn_delay = 9;
            this.animation = new SpriteAnimation("/data/ptxj.data", (short)153);
            return;
        case 2:
            this.animation = new SpriteAnimation("/data/dici.data", (short)23);
            this.posY += 5;
            return;
        case 3:
            // Type 3 shifts 20 right and records that shifted x as its initial x.
            this.posX += 20;
            this.spawn_x_initial = this.posX;
            this.range = 20;
            this.animation = new SpriteAnimation("/data/zhuishi.data", (short)206);
            return;
        case 4:
        case 7:
        case 8:
        case 9:
        case 10:
        default:
            break;
        case 5:
        case 15:
            this.spawn_heading = targetX;
            this.range = 20;
            // With the counter at -7, release moves nothing until the counter passes 0.
            this.spawn_counter = -7;
            if (this.spawn_heading == 0) {
                // Heading 0 starts 500 below the camera's y.
                this.posY = RenderQueue.getCameraY() + 500;
            }

            // Column of the warning marker drawn before the attack; release keeps it equal to
            // posX.
            this.spawn_strike_x = 100;
            return;
        case 6:
            this.animation = new SpriteAnimation("/data/sd.data", (short)12);
            this.animation.setMode((short)12);
            this.spawn_strike_x = 60;
            this.mode = 1;
            return;
        case 11:
            return;
        case 12:
            this.animation = new SpriteAnimation("/data/diaoluo.data", (short)22);
            this.actionState = 1;
            return;
        case 13:
            this.animation = new SpriteAnimation("/data/duwu.data", (short)45);
            this.actionState = 0;
            this.spawn_heading = targetX;
            return;
        case 14:
            this.animation = new SpriteAnimation("/data/duwu.data", (short)45);
            this.actionState = 1;
            this.spawn_heading = targetX;
            return;
        case 16:
        case 17:
            this.spawn_heading = targetX;
            this.range = 20;
            this.spawn_counter = -7;
            return;
        case 18:
            this.animation = new SpriteAnimation("/data/yanshi.data", (short)200);
            this.range = 5;
        }

    }

    /**
     * Only mode 2 changes anything: type 12 resets actionState to 0 and other types switch to mode
     * 2. Every call returns true, and deferred is ignored.
     */
    public final boolean setMode(int newMode, boolean deferred) {
        switch(newMode) {
        case 2:
            if (this.spawn_type == 12) {
                this.actionState = 0;
            } else {
                this.mode = 2;
            }
        default:
            return true;
        }
    }

    /**
     * Only type 3 reacts. It switches to animation 1 and stops falling, and update restores it
     * once that animation reaches its last frame.
     */
    public final void turnAround() {
        if (this.spawn_type == 3) {
            this.actionState = 1;
            this.spawn_falling = false;
        }

    }

    public final boolean canUseTerrain() {
        return false;
    }

    /**
     * Types 3 and 18 go through the superclass move; every other type shifts its position
     * directly.
     */
    public final void move(int dx, int dy) {
        if (this.spawn_type == 3) {
            super.move(dx, dy);
        } else if (this.spawn_type == 18) {
            super.move(dx, dy);
        } else {
            this.posX += dx;
            this.posY += dy;
        }
    }

    public final void draw(Graphics graphics) {
        if (this.active) {
            switch(this.spawn_type) {
            case 0:
                RenderQueue.drawImageAnchored(201, this.posX, this.posY, (byte)36, (byte)0, 10, 0);
                return;
            case 1:
            case 3:
            case 12:
                this.animation.setRepeat(1);
                this.animation.setAnim(this.actionState);
                RenderQueue.drawAnimation(this.animation, this.posX, this.posY, (byte)0, this.animation.getAnimIndex(), this.animation.getFrameIndex(), 10, 0);
                return;
            case 2:
                this.animation.setAnim(this.actionState);
                RenderQueue.drawAnimation(this.animation, this.posX, this.posY, (byte)0, this.animation.getAnimIndex(), this.animation.getFrameIndex(), 10, 0);
                return;
            case 5:
                // Draws the bottom quarter row of image 89, flipped when heading is 1.
                RenderQueue.drawRegion((short)89, this.posX, this.posY, 0, this.spawn_rui_hgt - this.spawn_rui_hgt / 4, this.spawn_rui_wth, this.spawn_rui_hgt / 4, (byte)36, this.spawn_heading == 1 ? (byte)2 : (byte)0, 10, 0);
                return;
            case 6:
                // Mode 2 draws the warning icon 30 below the camera top at the chosen column, and
                // mode 6 draws the strike animation there; after either, the case falls through to
                // return.
                switch(this.mode) {
                case 2:
                    RenderQueue.drawRegion((short)21, this.spawn_strike_x, RenderQueue.getCameraY() + 30, 0, 24, 24, 24, (byte)20, (byte)0, 10, 0);
                    break;
                case 6:
                    RenderQueue.drawAnimation(this.animation, this.spawn_strike_x, this.posY, (byte)0, this.animation.getAnimIndex(), this.animation.getFrameIndex(), 10, 0);
                }
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            default:
                return;
            case 13:
                this.animation.setAnim(this.actionState);
                RenderQueue.drawAnimation(this.animation, this.posX, this.posY, this.spawn_heading == 0 ? (byte)0 : (byte)2, this.animation.getAnimIndex(), this.animation.getFrameIndex(), 10, 0);
                return;
            case 14:
                this.animation.setAnim(this.actionState);
                RenderQueue.drawAnimation(this.animation, this.posX, this.posY, this.spawn_heading == 0 ? (byte)0 : (byte)1, this.animation.getAnimIndex(), this.animation.getFrameIndex(), 10, 0);
                return;
            case 15:
                // Draws the rightmost quarter column of image 88.
                RenderQueue.drawRegion((short)88, this.posX, this.posY, this.spawn_rain_wth - this.spawn_rain_wth / 4, 0, this.spawn_rain_wth / 4, this.spawn_rain_hgt, (byte)36, this.spawn_heading == 0 ? (byte)0 : (byte)1, 10, 0);
                if (this.spawn_counter < 0) {
                    // warning marker shown before the attack starts
                    RenderQueue.drawRegion((short)21, this.spawn_strike_x, this.spawn_heading == 0 ? RenderQueue.getCameraY() + RenderQueue.getScreenHeight() - 50 : RenderQueue.getCameraY() + 30, this.spawn_heading == 0 ? 24 : 0, 24, 24, 24, (byte)36, (byte)0, 10, 0);
                    return;
                }
                break;
            case 16:
                // Draws row spawn_frame of image 89 and advances the frame up to 3. At 3 it also
                // draws row 0 at the start point, and release then begins moving.
                RenderQueue.drawRegion((short)89, this.posX, this.posY, 0, this.spawn_rui_hgt / 4 * this.spawn_frame, this.spawn_rui_wth, this.spawn_rui_hgt / 4, (byte)36, this.spawn_heading == 0 ? (byte)2 : (byte)0, 10, 0);
                if (this.spawn_frame < 3) {
                    ++this.spawn_frame;
                } else {
                    RenderQueue.drawRegion((short)89, this.spawn_x_initial, this.spawn_y_initial, 0, 0, this.spawn_rui_wth, this.spawn_rui_hgt / 4, (byte)36, this.spawn_heading == 0 ? (byte)2 : (byte)0, 10, 0);
                }
                return;
            case 17:
                RenderQueue.drawRegion((short)88, this.posX, this.posY, this.spawn_rain_wth / 4 * this.spawn_frame, 0, this.spawn_rain_wth / 4, this.spawn_rain_hgt, (byte)36, this.spawn_heading == 1 ? (byte)1 : (byte)0, 10, 0);
                if (this.spawn_frame < 3) {
                    ++this.spawn_frame;
                } else {
                    RenderQueue.drawRegion((short)88, this.spawn_x_initial, this.spawn_y_initial, 0, 0, this.spawn_rain_wth / 4, this.spawn_rain_hgt, (byte)36, this.spawn_heading == 1 ? (byte)1 : (byte)0, 10, 0);
                }
                return;
            case 18:
                this.animation.setAnim(this.actionState);
                // The same call as other animated types, but with 11 in the argument where the
                // others pass 10.
                RenderQueue.drawAnimation(this.animation, this.posX, this.posY, this.spawn_heading == 0 ? (byte)2 : (byte)0, this.animation.getAnimIndex(), this.animation.getFrameIndex(), 11, 0);
            }
        }

    }

    public final void update(ActionVisitor visitor) {
        if (this.active) {
            // Precondition: the visitor must be a BattleScreen, or the cast throws
            // ClassCastException.
            ActorBase player = (BattleScreen)visitor;
            switch(this.spawn_type) {
            case 18:
                // Power is defense plus max HP for type 18 and defense plus a fifth of max HP for
                // the rest. With defense 10 and maxHp 500 that gives 510 or 110.
                this.power = player.defense + player.maxHp;
                break;
            default:
                this.power = player.defense + player.maxHp / 5;
            }

            int startX;
            int startY;
            Rect shape;
            switch(this.spawn_type) {
            case 0:
                // lastX and lastY hold the position release saved before its last step, so the
                // delta is that step. A visitor whose point (props 0 and 1) lies in the shape is
                // moved by the same amount.
                startX = this.lastX;
                startY = this.lastY;
                if (this.getShape().intersects(visitor.getProp(0), visitor.getProp(1), 1, 1)) {
                    visitor.move(this.posX - startX, this.posY - startY);
                }

                return;
            case 1:
                startX = this.posX;
                startY = this.posY;
                // release clears contacted each step, so contact is judged afresh every step.
                if ((shape = this.getShape()) != null && !this.contacted) {
                    boolean hit = shape.intersects(visitor.getProp(0), visitor.getProp(1), 1, 1);
                    this.contacted |= hit;
                    // Counts steps of touching while actionState isn't 1 and the visitor's mode
                    // isn't 3. More than spawn_delay steps, that is 10 with delay 9, sets
                    // actionState 1.
                    if (this.contacted && hit && this.actionState != 1 && visitor.getMode() != 3) {
                        visitor.move(this.posX - startX, this.posY - startY);
                        ++this.spawn_counter;
                        // triggers once the player has stood on it long enough
                        if (this.spawn_counter > this.spawn_delay) {
                            this.actionState = 1;
                            this.spawn_counter = 0;
                        }
                    } else if (!this.contacted) {
                        // When the point isn't touching, the count drops to 0, so the contact must
                        // be unbroken.
                        this.spawn_counter = 0;
                    }
                }

                return;
            case 2:
                // The counter climbs past 8 to start a hold, then falls back toward 0 during it.
                // spawn_delay is never set for this type, so it stays 0 and bounds hold_timer.
                if (!this.spawn_holding) {
                    ++this.spawn_counter;
                    if (this.spawn_counter > 8) {
                        this.spawn_holding = true;
                    }
                } else {
                    --this.spawn_counter;
                    if (this.spawn_counter < 0) {
                        this.spawn_counter = 0;
                    }
                }

                if (this.spawn_holding) {
                    ++this.spawn_hold_timer;
                    if (this.spawn_hold_timer > this.spawn_delay) {
                        this.spawn_hold_timer = 0;
                        this.spawn_holding = false;
                    }
                }

                return;
            case 3:
                // Once animation 1 has played to its last frame, the actor snaps back to its start
                // height and release begins its wait before the next fall.
                if (this.actionState == 1 && ActorBase.isLastFrame(this.animation, (byte)1)) {
                    this.posY = this.spawn_y_initial;
                    this.actionState = 0;
                    this.spawn_falling = false;
                    this.spawn_counter = 0;
                }

                return;
            case 12:
                // Only a BattleScreen visitor takes part; other visitors are ignored.
                if (visitor instanceof BattleScreen) {
                    startX = this.posX;
                    startY = this.posY;
                    if ((shape = this.getShape()) != null && shape.intersects(visitor.getProp(0), visitor.getProp(1), 1, 1)) {
                        visitor.move(this.posX - startX, this.posY - startY);
                    }
                }

                return;
            default:
                break;
            }

        }
    }

    public final int getPosY() {
        // Only types 0, 1 and 12 give an offset y, 25, 28 and 67 above posY; every other type
        // returns 0.
        switch(this.spawn_type) {
        case 0:
            return this.posY - 25;
        case 1:
            return this.posY - 28;
        case 12:
            return this.posY - 67;
        default:
            return 0;
        }
    }

    public final Rect createShape() {
        // Type 0 uses a fixed 52 by 20 box whose top sits 30 above posY.
        return this.spawn_type == 0 ? new Rect(this.posX, this.posY - 30, 52, 20) : super.createShape();
    }

    public final Rect createBounds() {
        switch(this.spawn_type) {
        case 1:
        case 2:
        case 3:
        case 12:
        case 13:
        case 14:
        case 18:
            // Bounds come from the current animation frame, with flag 0 when state is 0 and 36
            // otherwise.
            return this.animation.getAltFrameRectFlipped(this.animation.getPart(this.animation.getAnimIndex(), this.animation.getFrameIndex()), this.posX, this.posY, this.state == 0 ? (byte)0 : (byte)36);
        case 4:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        // Types without a drawable body have no bounds.
        default:
            return null;
        case 5:
            // Matches the quarter row that draw shows for type 5.
            return new Rect(this.posX, this.posY, this.spawn_rui_wth, this.spawn_rui_hgt / 4);
        case 6:
            // Type 6 has bounds only in mode 6, placed at the strike column.
            switch(this.mode) {
            case 6:
                return this.animation.getAltFrameRectFlipped(this.animation.getPart(this.animation.getAnimIndex(), this.animation.getFrameIndex()), this.spawn_strike_x, this.posY, this.state == 0 ? (byte)0 : (byte)36);
            default:
                return null;
            }
        case 15:
            return new Rect(this.posX, this.posY, this.spawn_rain_wth / 4, this.spawn_rain_hgt);
        }
    }

    public final boolean isInWorld() {
        // Types 0 and 15 to 18 always count as in the world, so release keeps them running; the
        // rest use the superclass test.
        switch(this.spawn_type) {
        case 0:
        case 15:
        case 16:
        case 17:
        case 18:
            return true;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        default:
            return super.isInWorld();
        }
    }

    public final void release() {
        // Clears contacted so update can detect new contact this step. An actor outside the world
        // turns inactive, and then draw and update skip it.
        this.resetCache();
        this.contacted = false;
        if (this.isInWorld()) {
            if (this.animation != null) {
                this.animation.advance();
            }

            this.active = true;
            switch(this.spawn_type) {
            case 0:
                // moves back and forth between the start and the target point
                this.lastX = this.posX;
                this.lastY = this.posY;
                // Travels from the start toward the target and back. With initial y 200, target
                // 150 and range 3, y reaches 149 after 17 steps, passes the target and turns back.
                switch(this.spawn_heading) {
                case 0:
                    if (this.spawn_outbound) {
                        this.move(0, -this.range);
                        if (this.posY < this.spawn_y_target) {
                            this.spawn_outbound = false;
                        }
                        break;
                    } else {
                        this.move(0, this.range);
                        if (this.posY > this.spawn_y_initial) {
                            this.spawn_outbound = true;
                        }
                        break;
                    }
                case 1:
                    if (this.spawn_outbound) {
                        this.move(0, this.range);
                        if (this.posY > this.spawn_y_target) {
                            this.spawn_outbound = false;
                        }
                        break;
                    } else {
                        this.move(0, -this.range);
                        if (this.posY < this.spawn_y_initial) {
                            this.spawn_outbound = true;
                        }
                        break;
                    }
                case 2:
                    if (this.spawn_outbound) {
                        this.move(-this.range, 0);
                        if (this.posX < this.spawn_x_target) {
                            this.spawn_outbound = false;
                        }
                        break;
                    } else {
                        this.move(this.range, 0);
                        if (this.posX > this.spawn_x_initial) {
                            this.spawn_outbound = true;
                        }
                        break;
                    }
                case 3:
                    if (this.spawn_outbound) {
                        this.move(this.range, 0);
                        if (this.posX > this.spawn_x_target) {
                            this.spawn_outbound = false;
                        }
                    } else {
                        this.move(-this.range, 0);
                        if (this.posX < this.spawn_x_initial) {
                            this.spawn_outbound = true;
                        }
                    }

                    return;
                default:
                    return;
                }

                return;
            case 1:
                if (this.actionState == 1) {
                    ++this.spawn_counter;
                    // After triggering, it waits until the counter exceeds spawn_delay*3, which is
                    // 27 with delay 9, before switching to state 2.
                    if (this.spawn_counter > this.spawn_delay * 3) {
                        this.actionState = 2;
                        this.spawn_counter = 0;
                    }
                }

                return;
            case 2:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            default:
                break;
            case 3:
                // Falls 20 per step while falling. Otherwise it counts 51 steps, then sets falling
                // again.
                if (this.spawn_falling) {
                    this.move(0, this.range);
                    break;
                } else {
                    ++this.spawn_counter;
                    if (this.spawn_counter > 50) {
                        this.spawn_falling = true;
                        this.spawn_counter = 0;
                    }
                    return;
                }
            case 5:
            case 15:
            case 16:
            case 17:
                switch(this.spawn_type) {
                case 5:
                    // Moves 20 right for heading 0 and 20 left otherwise once the counter passes
                    // 0. At 20 it snaps back to the initial x and restarts the idle count.
                    if (this.spawn_counter > 0) {
                        if (this.spawn_heading == 0) {
                            this.move(this.range, 0);
                        } else {
                            this.move(-this.range, 0);
                        }
                    }

                    if (this.spawn_counter >= 20) {
                        this.posX = this.spawn_x_initial;
                        this.spawn_counter = -7;
                    }

                    ++this.spawn_counter;
                    break;
                case 15:
                    if (this.spawn_counter > 0) {
                        if (this.spawn_heading == 0) {
                            this.move(0, -this.range);
                        } else {
                            this.move(0, this.range);
                        }
                    }

                    // At the end of a run it returns to its start height, or 500 below the camera
                    // for heading 0. It also picks a new column, keeping posX and the marker
                    // column equal.
                    if (this.spawn_counter >= 20) {
                        this.spawn_counter = -7;
                        this.posY = this.spawn_y_initial;
                        if (this.spawn_heading == 0) {
                            this.posY = RenderQueue.getCameraY() + 500;
                        }

                        // Only results 0, 1 and 2 pick a column (60, 100 or 160); any other result
                        // keeps the previous one.
                        switch(Math.abs(MathUtil.random(3))) {
                        case 0:
                            this.posX = 60;
                            this.spawn_strike_x = 60;
                            break;
                        case 1:
                            this.posX = 100;
                            this.spawn_strike_x = 100;
                            break;
                        case 2:
                            this.posX = 160;
                            this.spawn_strike_x = 160;
                        }
                    }

                    ++this.spawn_counter;
                    break;
                case 16:
                    // Moves only after draw has advanced the frame to 3. After 20 counted steps it
                    // snaps back and resets the frame, so draw replays the four rows.
                    if (this.spawn_frame == 3) {
                        if (this.spawn_heading == 1) {
                            this.move(this.range, 0);
                        } else {
                            this.move(-this.range, 0);
                        }

                        if (this.spawn_counter >= 20) {
                            this.posX = this.spawn_x_initial;
                            this.spawn_counter = 0;
                            this.spawn_frame = 0;
                        }

                        ++this.spawn_counter;
                    }
                    break;
                case 17:
                    if (this.spawn_frame == 3) {
                        if (this.spawn_heading == 0) {
                            this.move(0, -this.range);
                        } else {
                            this.move(0, this.range);
                        }

                        if (this.spawn_counter >= 20) {
                            this.posY = this.spawn_y_initial;
                            this.spawn_counter = 0;
                            this.spawn_frame = 0;
                        }

                        ++this.spawn_counter;
                    }
                }
                break;
            case 6:
                // Mode 1 waits until the post-incremented timer exceeds 40, which takes 42 steps.
                // It then picks a column and enters mode 2, the warning, which lasts until the
                // counter exceeds 13. Mode 6 strikes and returns to mode 1 on the last animation
                // frame.
                switch(this.mode) {
                case 1:
                    if (this.spawn_pause_timer++ > 40) {
                        // Results 0, 1 and 2 pick a column; any other result keeps the previous
                        // one.
                        switch(MathUtil.random(3)) {
                        case 0:
                            this.spawn_strike_x = 60;
                            break;
                        case 1:
                            this.spawn_strike_x = 120;
                            break;
                        case 2:
                            this.spawn_strike_x = 200;
                        }

                        this.spawn_pause_timer = 0;
                        this.mode = 2;
                    }
                    break;
                case 2:
                    if (this.spawn_counter++ > 13) {
                        this.mode = 6;
                        this.spawn_counter = 0;
                    }
                    break;
                case 6:
                    if (this.animation.isLastFrame()) {
                        this.mode = 1;
                    }
                }
                break;
            case 18:
                // Moves only after setMode(2), stepping 5 right and clamping at the target x.
                if (this.mode == 2) {
                    this.move(this.range, 0);
                    if (this.posX >= this.spawn_x_target) {
                        this.posX = this.spawn_x_target;
                        this.animation.setRepeat(1);
                    }
                }
            }

        } else {
            this.active = false;
        }
    }

    public final void checkHit(ActorBase target) {
        // Type 9 never hits, type 18 hits any target, and the other types skip a target in mode
        // 13.
        if (this.spawn_type != 9) {
            if (ActorBase.collides(this, target)) {
                if (this.spawn_type == 18) {
                    target.attackWith(this.power);
                } else if (target.getMode() != 13) {
                    target.attackWith(this.power);
                }

            }
        }
    }
}
