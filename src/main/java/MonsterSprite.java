/**
 * Sets up a creature from one animation data file and fixed tuning values, then sends each update
 * to a Creature2 behaviour chosen by mode.
 */
public final class MonsterSprite extends Creature2 {
   public MonsterSprite(StageRenderer renderer) {
      super(renderer);
      super.animation = new SpriteAnimation("/data/guai2.data", (short)63);
      super.range = 3;
      this.setMode(1, false);
      super.reach = 35;
      super.sightRange = 150;
      super.turnInterval = 30;
      this.setDashPower(40);
      super.restTime = 4;
      super.meleeRange = 15;
      this.resetTimer(10);
      super.attackChance = 79;
      this.setPosition(150, 500);
   }

   public final void update(ActionVisitor visitor) {
      switch(super.mode) {
      case 0:
         // Mode 0 chases both ways and then falls through to decideAction like mode 36. Modes 6,
         // 32, 33 and 35 do nothing here.
         this.chaseLeft(visitor);
         this.chaseRight(visitor);
      case 36:
         this.decideAction(visitor);
         return;
      case 1:
         this.alignWithTarget(visitor);
         return;
      case 6:
         return;
      case 10:
         this.onCollide((ActorBase)visitor);
         return;
      case 32:
         return;
      case 33:
         return;
      case 34:
         this.alignWithTarget(visitor);
         return;
      case 35:
         return;
      default:
      }
   }
}
