/**
 * A one-hit creature that walks in and then charges. update decides mode changes, treating the
 * visitor as the target, and release moves the creature each tick for its current mode. An
 * unselected walker from the first constructor waits in mode 1 until a target stays close long
 * enough. A selected walker from the second constructor first walks in from off screen to turnX.
 * Both then close in vertically in mode 0, sweep sideways in mode 6, and fall away in mode 37 once
 * hit.
 */
public final class WalkerSprite extends Creature2 {
   private int turnX;
   private int side;
   private boolean reachedTurn;
   private int patience;
   private int turnThreshold;

   public WalkerSprite() {
      super(null);
      super.animation = new SpriteAnimation("/data/tanglang.data", (short)66);
      super.range = 7;
      this.patience = 8;
      this.turnThreshold = 100;
      super.mode = 1;
      super.actionState = 0;
      super.hpLeft = 1;
      super.maxHp = 1;
      this.setPosition(250, 400);
   }

   public WalkerSprite(int turnX, int y, int side) {
      super(null);
      super.animation = new SpriteAnimation("/data/tanglang.data", (short)66);
      super.range = 7;
      super.mode = 1;
      super.actionState = 0;
      super.hpLeft = 1;
      switch(side) {
      // Side 0 starts 50 pixels left of the screen facing right, and side 1 starts 50 pixels past
      // the right edge facing left. Any other value leaves posX and state at their defaults.
      case 0:
         super.posX = -50;
         super.state = 1;
         break;
      case 1:
         super.posX = RenderQueue.getScreenWidth() + 50;
         super.state = 0;
         break;
      default:
         break;
      }

      this.turnX = turnX;
      super.posY = y;
      this.side = (byte)side;
      super.selected = true;
   }

   public final void update(ActionVisitor visitor) {
      if(!super.selected) {
         switch(super.mode) {
         case 1:
            ActorBase target = (ActorBase)visitor;
            if(this.distanceTo(target) < this.turnThreshold) {
               super.actionState = 1;
               // Because of the post-decrement, starting from 8 the switch happens on the tenth
               // close tick in a row. Moving out of range refills patience to 8, while setMode's 0
               // cuts the wait to two ticks.
               if(this.patience-- < 0) {
                  super.mode = 0;
                  this.readTargetPos(target);
                  super.state = this.getSide();
                  return;
               }
            } else {
               super.actionState = 0;
               this.patience = 8;
            }

            return;
         default:
            return;
         }
      } else {
         switch(super.mode) {
         case 1:
            if(this.reachedTurn) {
               super.mode = 0;
               this.readTargetPos((ActorBase)visitor);
               this.faceTarget(visitor);
               return;
            }
         default:
         }
      }
   }

   public final boolean moveToward(int targetX, int targetY) {
      // Horizontal steps are a third of range (7 / 3 = 2) and vertical steps are the full 7. The y
      // step is taken even when already level, and then it moves up.
      this.move(super.posX < targetX?super.range / 3:-super.range / 3, super.posY < targetY?super.range:-super.range);
      // It reports arrival within 30 pixels on the approaching side, so moving from y 100 toward
      // 200 returns true once it reaches 170.
      if(super.posY < targetY) {
         if(super.posY >= targetY - 30) {
            return true;
         }
         return false;
      }

      if(super.posY <= targetY + 30) {
         return true;
      }
      return false;
   }

   public final void release() {
      this.resetCache();
      super.animation.advance();
      // This is checked before the mode switch, so a hit turns any mode into falling mode 37 on
      // the next release.
      if(this.isHpZero()) {
         super.animation.setRepeat(1);
         super.actionState = 4;
         super.mode = 37;
      }

      switch(super.mode) {
      case 0:
         super.actionState = 1;
         if(this.moveToward(super.targetPosX, this.targetPosY)) {
            super.mode = 6;
            return;
         }

         return;
      case 1:
         int stopX = this.turnX;
         super.actionState = 1;
         // Side 0 walks right and side 1 walks left. reachedTurn is recomputed every tick from the
         // current position against turnX.
         this.move(this.side == 0?this.range:-this.range, 0);
         this.reachedTurn = false;
         switch(this.side) {
         case 0:
            if(super.posX >= stopX) {
               this.reachedTurn = true;
            }
            break;
         case 1:
            if(super.posX <= stopX) {
               this.reachedTurn = true;
            }
            break;
         default:
            break;
         }

         return;
      case 6:
         int stepX = super.state == 0?-super.range:super.range;
         // The vertical direction flips every 40 pixels of x, so the sweep zigzags with an
         // 80-pixel period.
         int stepY = super.posX % 80 < 40?-super.range:super.range;
         this.move(stepX, stepY);
         if(super.selected && super.isOutsideView()) {
            super.forced = true;
            return;
         }
         break;
      case 37:
         if(super.animation.isLastFrame()) {
            super.cornered = true;
            return;
         }

         // The drop varies by frame: a frame count ending in 7 gives 8 * 7 = 56 pixels.
         this.move(-super.range, super.range * (BaseCanvas.getFrameCount() % 10 + 1));
         break;
      default:
         break;
      }

   }

   public final boolean isHpZero() {
      return super.hpLeft <= 0;
   }

   public final void move(int dx, int dy) {
      super.posX += dx;
      super.posY += dy;
   }

   public final boolean setMode(int newMode, boolean deferred) {
      super.mode = newMode;
      this.patience = 0;
      return false;
   }

   public final void attach(StageRenderer renderer) {
   }

   public final int takeDamage(int damage, int hitX, int hitY) {
      damage = this.adjustDamage(damage);
      // Any hit kills outright, whatever adjusted damage is returned.
      super.hpLeft = 0;
      return damage;
   }
}
