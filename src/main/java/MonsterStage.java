/**
 * Stage monster that loads its sprite, sets speed, sight, dash and attack parameters, and places
 * itself at (150, 500). Its 79 attack chance is lower than the bosses' 99. update dispatches on
 * mode: mode 0 chases in both directions and falls through into decideAction like mode 36. Modes 1
 * and 34 align with the target. Modes 6, 32, 33 and 35 idle. Mode 10 casts the visitor to
 * ActorBase for onCollide.
 */
public final class MonsterStage extends Creature2 {
    public MonsterStage(StageRenderer map) {
        super(map);

        this.animation = new SpriteAnimation("/data/guai3_1.data", (short) 64);

        this.range = 4;

        this.setMode(1, false);

        this.reach = 35;
        this.sightRange = 130;
        this.turnInterval = 50;

        this.setDashPower(40);

        this.restTime = 4;
        this.meleeRange = 20;
        this.resetTimer(10);

        this.attackChance = 79;

        this.setPosition(150, 500);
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
