/**
 * Sets up a boss-flagged creature from the guai3_2 sprite data and routes each update by mode.
 * Mode 0 chases the target from both sides and then, like mode 36, calls decideAction. Modes 1 and
 * 34 only align with the target, and mode 10 passes it to onCollide. The remaining modes do
 * nothing here.
 */
public final class MonsterSprite2 extends Creature2 {

    public MonsterSprite2(StageRenderer stage) {
        super(stage);
        animation = new SpriteAnimation("/data/guai3_2.data", (short) 64);
        range = 3;
        boss = true;
        setMode(1, false);
        reach = 125;
        sightRange = 150;
        turnInterval = 40;
        setDashPower(80);
        restTime = 4;
        meleeRange = 80;
        resetTimer(15);
        attackChance = 95;
    }


    public final void update(ActionVisitor target) {
        switch (mode) {
            case 0:
                chaseLeft(target);
                chaseRight(target);
                // falls through to the shared decision step
            case 36:
                decideAction(target);
                break;
            case 1:
                alignWithTarget(target);
                return;
            case 6:
                return;
            case 10:
                onCollide((ActorBase) target);
                return;
            case 32:
            case 33:
                return;
            case 34:
                alignWithTarget(target);
                return;
            case 35:
                return;
            default:
                break;
        }
    }

}
