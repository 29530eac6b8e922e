/**
 * Runs a flying enemy that enters in one of two ways. Built without arguments, it waits at
 * 250,400; in mode 1 it counts patience down while the target is closer than threshold, dives on
 * the tenth close update in a row, and resets patience to 8 when the target leaves range. Built
 * with a side, it starts 50 beyond the left (0) or right (1) screen edge, waves toward targetX and
 * dives once it gets there. A dive (mode 0) ends within 30 vertically of the target, and mode 6
 * then flies on. Any hit zeroes hp, and release plays death mode 37.
 */
public class PatrollingEnemy extends Creature2 implements Renderable {
    private boolean atEdge;
    private int patience;
    private int threshold;
    private int targetX;

    public PatrollingEnemy() {
        super(null);
        this.animation = new SpriteAnimation("/data/bianfu.data", (short) 67);
        this.range = 7;
        this.patience = 8;
        this.threshold = 100;
        this.mode = 1;
        this.actionState = 0;
        this.hpLeft = 10;
        this.maxHp = 10;
        setPosition(250, 400);
    }

    public PatrollingEnemy(int x, int y, int side) {
        super(null);
        this.animation = new SpriteAnimation("/data/bianfu.data", (short) 67);
        this.range = 7;
        this.mode = 1;
        this.actionState = 0;
        switch (side) {
            case 0 :
                this.posX = -50;
                break;
            case 1 :
                this.posX = RenderQueue.getScreenWidth() + 50;
                break;
            default :
                break;
        }
        this.targetX = x;
        this.posY = y;
        this.state = (byte) side;
        this.selected = true;
    }

    public final void update(ActionVisitor target) {
        if (!this.selected) {
            switch (this.mode) {
                case 1 :
                    ActorBase actor = (ActorBase) target;
                    if (distanceTo(actor) < this.threshold) {
                        this.actionState = 1;
                        if (this.patience-- < 0) {
                            this.mode = 0;
                            readTargetPos(actor);
                            this.state = getSide();
                            return;
                        }
                        return;
                    }
                    this.actionState = 0;
                    this.patience = 8;
                    return;
                default :
                    return;
            }
        }
        switch (this.mode) {
            case 1 :
                if (this.atEdge) {
                    this.mode = 0;
                    readTargetPos((ActorBase) target);
                    this.state = getSide();
                    return;
                }
                return;
            default :
                return;
        }
    }

    public final boolean setMode(int newMode, boolean checkTimeout) {
        this.mode = newMode;
        this.patience = 0;
        return false;
    }

    public final boolean moveToward(int tx, int ty) {
        move(this.posX < tx ? this.range / 3 : -this.range / 3, this.posY < ty ? this.range : -this.range);
        if (this.posY < ty) {
            if (this.posY < ty - 30) {
                return false;
            }
            return true;
        } else if (this.posY > ty + 30) {
            return false;
        } else {
            return true;
        }
    }

    public final void release() {
        resetCache();
        this.animation.advance();
        if (isHpZero()) {
            this.animation.setRepeat(1);
            this.actionState = 4;
            this.mode = 37;
        }
        switch (this.mode) {
            case 0 :
                this.actionState = 2;
                if (moveToward(this.targetPosX, this.targetPosY)) {
                    this.mode = 6;
                    return;
                }
                return;
            case 1 :
                this.actionState = 2;
                move(this.state == 0 ? this.range : -this.range, this.posX % 80 < 40 ? -this.range : this.range);
                this.atEdge = false;
                switch (this.state) {
                    case 0 :
                        if (this.posX >= this.targetX) {
                            this.atEdge = true;
                            break;
                        }
                        break;
                    case 1 :
                        if (this.posX <= this.targetX) {
                            this.atEdge = true;
                            break;
                        }
                        break;
                }
                return;
            case 6 :
                move(this.state == 0 ? this.range : -this.range, this.posX % 80 < 40 ? -this.range : this.range);
                if (this.selected && isOutsideView()) {
                    this.forced = true;
                    return;
                }
                return;
            case 37 :
                this.actionState = 4;
                if (ActorBase.isLastFrame(this.animation, (byte) 4)) {
                    this.cornered = true;
                    return;
                }
                return;
            default :
                return;
        }
    }

    public final void move(int x, int y) {
        this.posX += x;
        this.posY += y;
    }

    public final void spawnAt(int x, int y) {
        this.posX = x;
        this.posY = y;
        setMode(1, false);
        this.range = 7;
        this.patience = 0;
        this.threshold = 240;
        this.actionState = 2;
        this.tier = 1;
        initStats();
    }

    public final int takeDamage(int amount, int unused1, int unused2) {
        int damage = adjustDamage(amount);
        this.hpLeft = 0;
        return damage;
    }

    public final void attach(StageRenderer map) {
    }
}
