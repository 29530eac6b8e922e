/**
 * Enemy actor set up with its own sprite and with movement, sight and attack tuning. update
 * branches on mode: mode 0 chases the target on either side before deciding its next action, modes
 * 1 and 34 align with the target, and mode 10 handles contact.
 */
public final class GuaiActor extends Creature2
{

        public GuaiActor(StageRenderer renderer) {
                super(renderer);
                animation =new  SpriteAnimation("/data/guai0.data", (short) 61);
                range = 3;
                setMode(1,false);
                reach=25;
                sightRange=90;
                turnInterval=40;
                setDashPower(40);
                restTime=4;
                meleeRange=20;
                resetTimer(11);
                attackChance=79;
        }

        public final void update(ActionVisitor target) {
                switch(mode){
                case 0:
                        chaseLeft(target);
                        chaseRight(target);
                        // 继续执行case 36
                case 36:
                        decideAction(target);
                        break;
                case 1:
                        alignWithTarget(target);
                        return;
                case 6:
                        return;
                case 10:
                        // The target is cast to ActorBase here, so a visitor of any other class
                        // throws ClassCastException in mode 10.
                        onCollide((ActorBase)target);
                        return;
                case 32:
                        return;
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
