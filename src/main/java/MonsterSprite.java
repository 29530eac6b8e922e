public final class MonsterSprite extends Creature2 {
   public MonsterSprite(StageRenderer renderer) {
      super(renderer);
      super.animation = new SpriteAnimation("/data/guai2.data", (short)63);
      super.range = 3;
      this.setMode(1, false);
      int value = 35;
      MonsterSprite self = this;
      super.reach = value;
      value = 150;
      self = this;
      super.sightRange = value;
      value = 30;
      self = this;
      super.turnInterval = value;
      this.setDashPower(40);
      value = 4;
      self = this;
      super.restTime = 4;
      value = 15;
      self = this;
      super.meleeRange = value;
      this.resetTimer(10);
      value = 79;
      self = this;
      super.attackChance = value;
      this.setPosition(150, 500);
   }

   public final void update(ActionVisitor visitor) {
      switch(super.mode) {
      case 0:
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
