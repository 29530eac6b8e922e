/**
 * Sets up a Creature2 boss in its constructor with an animation and combat tuning (range 4, reach
 * 35, sight range 110, attack chance 99, among others); the positioned constructor then moves it
 * to x,y. update dispatches on mode. Mode 0 calls chaseLeft and chaseRight and falls through into
 * decideAction, which mode 36 calls alone. Modes 1 and 34 align with the target, mode 10 passes
 * the target to onCollide as an ActorBase, and other modes do nothing.
 */
public final class XBoss extends Creature2 {
    public XBoss(StageRenderer map) {
        super(map);
        this.animation = new SpriteAnimation("/data/xboss3.data", (short) 196);
        this.range = 4;
        setMode(1, false);
        this.reach = 35;
        this.sightRange = 110;
        this.turnInterval = 20;
        setDashPower(30);
        this.restTime = 4;
        this.meleeRange = 20;
        resetTimer(30);
        this.attackChance = 99;
        enableQuickIdle(2);
    }

    public XBoss(StageRenderer map, int x, int y) {
        this(map);
        this.posX = x;
        this.posY = y;
    }

    public final void update(ActionVisitor actionVisitor) {
        switch (this.mode) {
            case 0 :
                chaseLeft(actionVisitor);
                chaseRight(actionVisitor);
            case 36 :
                decideAction(actionVisitor);
                return;
            case 1 :
                alignWithTarget(actionVisitor);
                return;
            case 6 :
                return;
            case 10 :
                onCollide((ActorBase) actionVisitor);
                return;
            case 32 :
                return;
            case 33 :
                return;
            case 34 :
                alignWithTarget(actionVisitor);
                return;
            case 35 :
                return;
            default :
                return;
        }
    }
}
