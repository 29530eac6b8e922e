/**
 * Second boss actor with its own sprite data, a faster range of 6 and a stronger dash. It uses the
 * same mode dispatch as the first boss, except that mode 6 is idle here. Mode 0 runs both chase
 * calls and falls through into decideAction. Mode 10 casts the visitor to ActorBase for onCollide,
 * so the visitor must be one.
 */
public final class BossTwoActor extends Creature2 {
    public BossTwoActor(StageRenderer map) {
        super(map);

        this.animation = new SpriteAnimation("/data/xboss2.data", (short) 195);

        this.range = 6;

        this.setMode(1, false);

        this.reach = 35;
        this.sightRange = 110;
        this.turnInterval = 20;

        this.setDashPower(60);

        this.restTime = 4;
        this.meleeRange = 25;
        this.resetTimer(30);

        this.attackChance = 99;
        this.enableQuickIdle(2);
    }

    public BossTwoActor(StageRenderer map, int x, int y) {
        this(map);

        this.posX = x;
        this.posY = y;
    }

    public final void update(ActionVisitor actionVisitor) {
        switch (this.mode) {
            case 0:
                this.chaseLeft(actionVisitor);
                this.chaseRight(actionVisitor);
            case 36:
                this.decideAction(actionVisitor);
                break;
            case 1:
                this.alignWithTarget(actionVisitor);
                break;
            case 6:
            case 32:
            case 33:
            case 35:
                break;
            case 34:
                this.alignWithTarget(actionVisitor);
                break;
            case 10:
                this.onCollide((ActorBase) actionVisitor);
        }

    }
}
