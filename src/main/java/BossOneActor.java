/**
 * Boss actor that loads its own sprite data and sets chase, sight, attack and rest parameters in
 * the constructor; the second constructor also places it. update picks a behaviour from the mode:
 * mode 0 runs both chase calls and then falls through into decideAction like mode 36. Modes 1 and
 * 34 align with the target and mode 6 faces it. Modes 32, 33 and 35 do nothing. Mode 10 treats the
 * visitor as the collision partner, so in that mode it must be an ActorBase or the cast fails.
 */
public final class BossOneActor extends Creature2 {
    public BossOneActor(StageRenderer map) {
        super(map);

        this.animation = new SpriteAnimation("/data/xboss1.data", (short) 194);

        this.range = 3;

        this.setMode(1, false);

        this.reach = 40;
        this.sightRange = 120;
        this.turnInterval = 20;

        this.setDashPower(30);

        this.restTime = 4;
        this.meleeRange = 20;
        this.resetTimer(20);

        this.attackChance = 99;
        this.enableQuickIdle(2);
    }

    public BossOneActor(StageRenderer map, int x, int y) {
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
                this.faceTarget(actionVisitor);
                break;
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
