/*
 * Runs a boss through numbered modes: update picks the next mode from timers, health and minion
 * state, and release plays the matching animation and fires volleys. The boss turns to face the
 * player in mode 1 and fires in mode 6. Once takeDamage marks it enraged below half health, it
 * waits in mode 12 and spawns four minions from a random layout in mode 100. It then waits through
 * modes 101 and 104 and repeats the cycle if it is still enraged. Damage only lands in modes 1, 6
 * and 104, and draw and createShape hide the boss while minions are out.
 */
import javax.microedition.lcdui.Graphics;

public final class BossLevel extends Actor {
   private BattleScreen player;
   private Config parentScene;
   private int volleyCount;
   public boolean minionsDefeated;
   /**
    * There are four layouts, one per row, each holding four x,y spawn points. layoutIndex picks
    * the row and spawnIndex picks the point.
    */
   private int[][][] spawnPositions = new int[][][]{{{26, 248}, {593, 248}, {374, 248}, {196, 248}}, {{53, 248}, {179, 248}, {297, 248}, {634, 248}}, {{49, 248}, {192, 248}, {627, 248}, {517, 248}}, {{601, 248}, {484, 248}, {353, 248}, {43, 248}}};
   private int layoutIndex;
   private int spawnIndex;
   private Bullet[] bullets = new Bullet[4];

   public BossLevel(Config parentScene, BattleScreen player, int x, int y) {
      this.anim = new SpriteAnimation("/data/boss_shuyao.data", (short)13);
      this.parentScene = parentScene;
      this.player = player;
      super.posX = x;
      super.posY = y;
      super.range = 8;
      super.maxHp = 40000;
      super.hpLeft = 40000;
      super.power = 300;
      this.setMode(1, false);
      super.waitTicks = 20;
   }

   protected final void initialize() {
   }

   protected final Rect createBounds() {
      Rect box = this.anim.getAltFrameRectFlipped(this.anim.getPart(this.anim.getAnimIndex(), this.anim.getFrameIndex()), super.posX, super.posY, (byte)(super.state == 0?0:2));
      return box != null && box.width != 0 && box.height != 0?box:null;
   }

   public final void update(ActionVisitor visitor) {
      switch(super.mode) {
      case 1:
         int targetX = this.player.getProp(0);
         // state 0 means facing left because the boss is right of the player, and state 1 means
         // facing right. Equal x keeps the last facing, and draw turns state 1 into mirror
         // transform 2.
         if(super.posX > targetX) {
            super.state = 0;
         } else if(super.posX < targetX) {
            super.state = 1;
         }

         if(super.waitTicks == 0) {
            this.setMode(6, false);
         }

         // This runs every tick of modes 1 and 6, so becoming enraged mid-attack cuts straight to
         // the minion phase.
         this.enterRetreat();
         return;
      case 6:
         // release raises volleyCount at the last frame of the firing animation. After two volleys
         // the boss rests 30 ticks facing the player.
         if(this.volleyCount >= 2) {
            this.volleyCount = 0;
            super.waitTicks = 30;
            this.setMode(1, false);
         }

         this.enterRetreat();
         return;
      case 12:
         if(super.phaseTimer == 0) {
            super.counter = 25;
            this.spawnIndex = 0;
            this.layoutIndex = MathUtil.random(4);

            // Clearing the slots makes the all-dead check below wait for this wave's minions
            // rather than the last wave's.
            for(int slot = 0; slot < this.bullets.length; ++slot) {
               this.bullets[slot] = null;
            }

            this.setMode(100, false);
            return;
         }
         break;
      case 100:
         this.minionsDefeated = false;
         // every fifth tick of the counter one more minion appears
         if(super.counter % 5 == 0 && super.counter != 0) {
            this.bullets[this.spawnIndex] = new Bullet(this.player, this.spawnPositions[this.layoutIndex][this.spawnIndex][0], this.spawnPositions[this.layoutIndex][this.spawnIndex][1], this);
            this.parentScene.addEntity(this.bullets[this.spawnIndex]);
            ++this.spawnIndex;
         }

         // Returning while any slot is null keeps the defeat check from reading a minion that has
         // not spawned yet.
         for(int slot = 0; slot < this.bullets.length; ++slot) {
            if(this.bullets[slot] == null) {
               return;
            }
         }

         if(this.bullets[0].hpLeft <= 0 && this.bullets[1].hpLeft <= 0 && this.bullets[2].hpLeft <= 0 && this.bullets[3].hpLeft <= 0) {
            // This is cleared again only when mode 100 runs, so it stays true through modes 101
            // and 104.
            this.minionsDefeated = true;
            super.phaseTimer = 10;
            this.setMode(101, false);
         }
         return;
      case 101:
         if(super.phaseTimer == 0) {
            super.waitTicks = 80;
            this.setMode(104, false);
            return;
         }
         break;
      case 104:
         if(super.waitTicks == 0) {
            this.enterRetreat();
         }
         break;
      default:
         break;
      }

   }

   public final void draw(Graphics graphics) {
      if(super.active) {
         super.draw(graphics);
         // Modes 18, 19 and 100 skip the sprite, and createShape returns null for the same modes,
         // so the hidden boss has no hit shape.
         switch(super.mode) {
         case 18:
         case 19:
         case 100:
            break;
         default:
            byte transform = (byte)(super.state == 0?0:2);
            RenderQueue.drawAnimation(this.anim, super.posX, super.posY, transform, this.anim.getAnimIndex(), this.anim.getFrameIndex(), 10, 0);
         }
      }

   }

   public final Rect createShape() {
      switch(super.mode) {
      case 18:
      case 19:
      case 100:
         return null;
      default:
         return this.anim.getFrameRectFlipped(this.anim.getPart(this.anim.getAnimIndex(), this.anim.getFrameIndex()), super.posX, super.posY, (byte)(super.state == 0?0:2));
      }
   }

   private void enterRetreat() {
      // Only an enraged boss leaves. phaseTimer 20 is the wait that mode 12 checks before it sets
      // up the wave.
      if(super.enraged) {
         super.phaseTimer = 20;
         this.setMode(12, false);
      }

   }

   public final void release() {
      super.release();
      this.anim.advance();
      switch(super.mode) {
      case 1:
         this.anim.setAnim(0);
         return;
      case 6:
         this.anim.setAnim(1);
         if(ActorBase.isLastFrame(this.anim, (byte)1)) {
            // Facing left with spread 50 gives startX -90 and shots at -90, -110 and -130. Facing
            // right gives 90, 110 and 130, so the volley fans out in the facing direction.
            int spread = MathUtil.random(200);
            int step = super.state == 0?-20:20;
            int startX = super.state == 0?-40 - spread:spread + 40;

            for(int shot = 0; shot < 3; ++shot) {
               Effects.spawn(this, (byte)30, (byte)6, startX + step * shot, 0);
            }

            ++this.volleyCount;
            return;
         }
         break;
      case 12:
         this.anim.setAnim(2);
         return;
      case 101:
         this.anim.setAnim(2);
         return;
      case 104:
         this.anim.setAnim(4);
         break;
      default:
         break;
      }
   }

   public final boolean setMode(int newMode, boolean deferred) {
      // A deferred change only records pendingMode and lets syncState act on it. An immediate
      // change sets both fields so no stale pending mode remains; both paths return false.
      if(deferred) {
         super.pendingMode = newMode;
         this.syncState();
         return false;
      } else {
         super.mode = newMode;
         super.pendingMode = super.mode;
         return false;
      }
   }

   public final int takeDamage(int damage, int hitX, int hitY) {
      switch(this.getMode()) {
      case 1:
      case 6:
      case 104:
         super.hpLeft -= damage;
         break;
      default:
         damage = 0;
      }

      // Enrage is recomputed on every hit, including zero-damage ones. With maxHp 40000, hpLeft
      // 19999 enrages and 20000 does not, and each hit at or below zero reports the clear to the
      // scene.
      if(super.hpLeft < super.maxHp / 2) {
         super.enraged = true;
         if(super.hpLeft <= 0) {
            this.parentScene.stageCleared(this);
         }
      } else {
         super.enraged = false;
      }

      return damage;
   }
}
