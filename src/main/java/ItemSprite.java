/*
 * Collectible pickup: type 0 is gold drawn as a four-frame strip of 20x20 cells, and types 1 and 2
 * are potion icons. update tests overlap with the hero's hitbox on each call while active. On
 * contact it credits gold or one potion and spawns feedback effects. release only steps the gold
 * animation.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemSprite extends Creature2 {

    private int type;
    private int frameId;
    private int animFrame;

    public ItemSprite(StageRenderer stage, int x, int y, int type) {
        super(null);
        // The stored position is shifted 5 px left and 20 px up from the given point; the stage
        // argument is not kept.
        posX = x - 5;
        posY = y - 20;
        this.type = type;

        switch (type) {
            case 1:
                frameId = 84;
                break;
            case 2:
                frameId = 127;
                break;
        }
    }

    public final void update(ActionVisitor target) {
        if (active) {
            BattleScreen hero = (BattleScreen) target;
            Rect heroBox = hero.getHitbox();
            if (heroBox != null && getHitbox().intersects(heroBox)) {
                // Contact sets forced. Type 0 adds this item's gold field to the hero and shows
                // the amount through effect 29. Types 1 and 2 add one potion, and every type then
                // spawns effect 32.
                forced = true;
                switch (type) {
                    case 0:
                        hero.gold += gold;
                        Effects.spawn(hero, (byte) 29, 0, 0, gold);
                        break;
                    case 1:
                        hero.hpPotion.count++;
                        break;
                    case 2:
                        hero.mpPotion.count++;
                        break;
                }
                Effects.spawn(this, (byte) 32, (byte) 0, 0, 45);
            }
        }
    }

    public final void draw(Graphics g) {
        if (active) {
            switch (type) {
                case 0:
                    // Source x moves 20 px per animFrame, so frames 0 to 3 lie side by side in
                    // image 59.
                    RenderQueue.drawRegion((short) 59, posX, posY, 0 + animFrame * 20, 0, 20, 20, (byte) 20, (byte) 0, 11, 0);
                    break;
                case 1:
                case 2:
                    RenderQueue.drawImageAnchored(frameId, posX, posY, (byte) 20, (byte) 0, 11, 0);
                    break;
            }
        }
    }

    /**
     * The box matches the drawn size: 20x20 for gold, 24x15 for potions, and none for any other
     * type.
     */
    public final Rect createShape() {
        Rect box;
        switch (type) {
            case 0:
                box = new Rect(posX, posY, 20, 20);
                break;
            case 1:
            case 2:
                box = new Rect(posX, posY, 24, 15);
                break;

            default:
                box = null;
        }
        return box;
    }

    public final void release() {
        // Cycles 0, 1, 2, 3, 0, one step per call.
        if (++animFrame > 3)
            animFrame = 0;
    }
}
