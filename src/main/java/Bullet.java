/*
 * Boss actor driven by mode. It starts in mode 100 playing an entry animation, then waits in mode
 * 1 facing the player and now and then switches to mode 6, whose animation ends by spawning effect
 * 31 on the player. At zero hit points it parks in mode 37 until the boss level reports its
 * minions defeated. It then replays mode 100, which this time sets the defeated flag read by
 * isDead. update picks the transitions, and release advances the animation and acts on its last
 * frames.
 */
import javax.microedition.lcdui.Graphics;

public final class Bullet extends Actor {

    public Bullet(BattleScreen player, int startX, int startY, BossLevel bossLevel) {
        anim = new SpriteAnimation("/data/boss_shuyao.data", (short) 13);
        this.player = player;
        this.bossLevel = bossLevel;
        posX = startX;
        posY = startY;
        range = 8;
        maxHp = 5000;
        hpLeft = 5000;
        setMode(100, false);
    }

    public final void update(ActionVisitor visitor) {
        switch (mode) {
            case 0:
            default:
                return;

            case 1:
                // The attack roll only runs once waitTimer is back to 0, and startWait sets it to
                // 20. At 5 percent per update, an attack starts about once every 20 eligible
                // updates on average.
                if (waitTimer == 0 && MathUtil.random(100) < 5) {
                    setMode(6, false);
                }
                int targetX = player.getProp(0);
                // When the x positions are equal, state keeps its previous facing.
                if (posX > targetX) {
                    state = 0;
                } else if (posX < targetX) {
                    state = 1;
                }
                checkDefeat();
                return;

            case 6:
                checkDefeat();
                return;

            case 12:
                return;

            case 37:
                if (bossLevel.minionsDefeated) {
                    setMode(100, false);
                }
                return;

            case 100:
                return;
        }
    }

    private void startWait() {
        waitTimer = 20;
        setMode(1, false);
    }

    private void checkDefeat() {
        if (hpLeft <= 0) {
            setMode(37, false);
        }
    }

    public final void release() {
        super.release();
        anim.advance();
        switch (mode) {
            case 1:
                anim.setAnim(3);
                break;

            case 6:
                anim.setAnim(7);
                if (ActorBase.isLastFrame(anim, (byte) 7)) {
                    Effects.spawn(player, (byte) 31, (byte) 1, 0, 0);
                    startWait();
                }
                break;

            case 37:
                anim.setAnim(3);
                anim.setRepeat(1);
                break;

            case 100:
                anim.setAnim(5);
                if (ActorBase.isLastFrame(anim, (byte) 5)) {
                    // The same end-of-animation point serves entry and defeat: positive hit points
                    // start the wait, otherwise the boss is finished.
                    if (hpLeft > 0) {
                        startWait();
                    } else {
                        defeated = true;
                    }
                }
                break;
        }
    }

    public final void draw(Graphics graphics) {
        if (!active) {
            return;
        }
        switch (mode) {
            default:
                break;

            case 18:
            case 19:
                return;
        }
        int transform = state == 0 ? 0 : 2;
        RenderQueue.drawAnimation(anim, posX, posY, (byte) transform, anim.getAnimIndex(),
                anim.getFrameIndex(), 10, 0);
    }

    protected final void init() {
    }

    public final Rect createShape() {
        // No hit shape in modes 100 and 37, nor in 18 and 19, which draw also skips.
        switch (mode) {
            case 18:

            case 19:

            case 37:

            case 100:
                return null;
        }
        return anim.getFrameRectFlipped(anim.getPart(anim.getAnimIndex(),
                anim.getFrameIndex()), posX, posY,
                state == 0 ? (byte) 0 : (byte) 2);
    }

    protected final Rect createBounds() {
        return null;
    }

    public final boolean isDead() {
        if (defeated) {
            return true;
        }
        return false;
    }

    public final int takeDamage(int damage, int objSpriteMode, int bombId) {
        // Damage only lands in modes 1 and 6; in any other mode the reported damage becomes 0.
        switch (getMode()) {
            default: {
                damage = 0;
                break;
            }
            case 1:

            case 6:
                hpLeft -= damage;
                break;
        }
        return damage;
    }

    private BattleScreen player;
    private BossLevel bossLevel;
    private boolean defeated;
}
