import javax.microedition.lcdui.Graphics;

/** Base class of the bosses and the tree demon's minion: one sprite, countdown timers, deferred mode changes. */
public abstract class Actor extends ActorBase {
    public SpriteAnimation anim;
    public boolean enraged;
    public int phaseTimer;
    public int pauseTimer;
    public int actionTimer;
    public int waitTicks;
    public int waitTimer;
    public int counter;

    /** The boss's HP bar; the minion (Bullet) draws without it. */
    public void draw(Graphics g) {
        EffectLayer.drawEnemyBar(this);
    }

    /**
     * Counts each nonzero timer down by one per call, so none goes below zero. A timer set to n
     * reaches zero after n calls.
     */
    public void release() {
        this.resetCache();
        if (this.phaseTimer > 0) {
            --this.phaseTimer;
        }
        if (this.pauseTimer > 0) {
            --this.pauseTimer;
        }
        if (this.actionTimer > 0) {
            --this.actionTimer;
        }
        if (this.waitTicks > 0) {
            --this.waitTicks;
        }
        if (this.waitTimer > 0) {
            --this.waitTimer;
        }
        if (this.counter > 0) {
            --this.counter;
        }
        // flash / invulnerability counter
        if (this.blinkTimer > 0) {
            --this.blinkTimer;
        }
    }

    /**
     * A pending mode takes effect only from modes 1 and 2. In any other mode it waits until the
     * actor is back in one of them.
     */
    protected void syncState() {
        if (this.mode == this.pendingMode) {
            return;
        }
        switch (this.mode) {
            case 1:
            case 2:
                this.mode = this.pendingMode;
        }
    }
}
