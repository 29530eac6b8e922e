/*
 * Draws a solid frame whose four edges are tiled from small regions of one cached image, with that
 * whole image stamped at each corner. It also answers overlap tests against its bounds. draw maps
 * the bounds to screen space, fills them, lays the edge strips, and adds the corners last so they
 * cover the strip ends.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BorderFrame implements Drawable {
   private Rect bounds;
   private int tag;

   public BorderFrame(int x, int y, int width, int height) {
      this(new Rect(x, y, width, height));
   }

   private BorderFrame(Rect bounds) {
      this.bounds = bounds;
   }

   public final int getTag() {
      return this.tag;
   }

   public final boolean hitTest(int x, int y, int width, int height) {
      return this.bounds.intersects(x, y, width, height);
   }

   public final void draw(Graphics g, int viewX, int viewY) {
      Image corner = ImageCache.getImage(117);
      int columns = this.bounds.width / 3;
      int rows = this.bounds.height / 3;
      // Screen position is the bounds minus the view origin, so bounds.x 120 with viewX 100 draws
      // at x 20.
      viewX = this.bounds.x - viewX;
      viewY = this.bounds.y - viewY;
      g.setColor(15631183);
      g.fillRect(viewX, viewY, this.bounds.width, this.bounds.height);

      int step;
      // There is one 3-pixel strip per column, so a width of 50 gives 16 strips covering 48
      // pixels. The bottom copy uses TRANS_MIRROR_ROT180 anchored BOTTOM|LEFT so it flips up from
      // the lower edge.
      for(step = 0; step < columns; ++step) {
         g.drawRegion(corner, 0, 0, 3, 8, 0, viewX + step * 3, viewY, 20);
         g.drawRegion(corner, 0, 0, 3, 8, 1, viewX + step * 3, viewY + this.bounds.height, 36);
      }

      for(step = 0; step < rows; ++step) {
         g.drawRegion(corner, 5, 11, 8, 3, 2, viewX, viewY + step * 3, 20);
         g.drawRegion(corner, 5, 11, 8, 3, 0, viewX + this.bounds.width, viewY + step * 3, 24);
      }

      g.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), 2, viewX, viewY, 20);
      g.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), 3, viewX, viewY + this.bounds.height, 36);
      g.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), 0, viewX + this.bounds.width, viewY, 24);
      g.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), 1, viewX + this.bounds.width, viewY + this.bounds.height, 40);
   }

   public final void setTag(int tag) {
      this.tag = tag;
   }
}
