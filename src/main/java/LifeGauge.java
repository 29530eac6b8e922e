/*
 * A stationary damageable object drawn from a five-cell image strip. takeDamage switches it to
 * mode 19 at zero health, and release then steps through the cells on even frames. draw picks a
 * cell or a flashing second image by mode, and only mode 1 has a hit shape.
 */
import javax.microedition.lcdui.Graphics;

public final class LifeGauge extends Creature2 {
   /**
    * Cells are equal fifths of the strip: a 100-pixel-wide image gives 20-pixel cells, and
    * filledCells 3 draws from source x 60.
    */
   private int cellWidth = ImageCache.getImage(157).getWidth() / 5;
   private int cellHeight = ImageCache.getImage(157).getHeight();
   private int filledCells;

   public LifeGauge(int x, int y) {
      super(null);
      super.posX = x;
      super.posY = y;
      super.hpLeft = 15000;
      super.maxHp = 15000;
      super.mode = 0;
   }

   public final void update(ActionVisitor visitor) {
   }

   public final void release() {
      this.resetCache();
      switch(super.mode) {
      case 19:
         if(BaseCanvas.getFrameCount() % 2 != 0) {
            return;
         }

         ++this.filledCells;
         // The cap of 4 is the last of the five cells, so the strip stops on its final frame.
         if(this.filledCells > 4) {
            this.filledCells = 4;
         }
      }

   }

   public final int takeDamage(int damage, int hitType, int facing) {
      damage = this.adjustDamage(damage);
      super.hpLeft -= damage;
      if(super.hpLeft <= 0) {
         super.mode = 19;
         // Each further hit at or below zero health shifts it another 7 pixels down.
         super.posY += 7;
      }

      return damage;
   }

   public final boolean setMode(int newMode, boolean deferred) {
      super.mode = newMode;
      return true;
   }

   public final Rect createShape() {
      return super.mode == 1?new Rect(super.posX + 25, super.posY, this.cellWidth - 25, this.cellHeight):null;
   }

   public final int getProp(int which) {
      switch(which) {
      case 0:
         return super.posX + 25;
      case 1:
         return super.posY + 50;
      default:
         return super.getProp(which);
      }
   }

   public final void draw(Graphics graphics) {
      switch(super.mode) {
      case 0:
      case 19:
         this.drawGauge();
         return;
      case 1:
         // Two frames in every three draw image 158 instead of the gauge, which makes it flicker.
         if(BaseCanvas.getFrameCount() % 3 != 0) {
            RenderQueue.drawImage(158, super.posX + 24, super.posY, 10, 0);
         } else {
            this.drawGauge();
         }
      default:
      }
   }

   private void drawGauge() {
      RenderQueue.drawRegion((short)157, super.posX, super.posY, this.filledCells * this.cellWidth, 0, this.cellWidth, this.cellHeight, (byte)20, (byte)0, 10, 0);
   }
}
