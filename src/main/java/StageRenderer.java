/*
 * Draws a per-stage background behind a tile layer and answers terrain questions from a collision
 * map. loadLevel picks a tile image set by stage number, loads the visual and collision maps from
 * resources named after the stage, and fetches the background images that draw later takes from
 * ImageCache. draw either fills the screen with an alternating flash color or paints the stage's
 * layers, then draws the tile layer except on stages 15 and 19. The query methods turn a position
 * into a tile code, then into an attribute bit set, and test single bits; with no collision map
 * every step yields -1.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageRenderer
  implements Drawable
{
  /**
   * Visual tile layer; null after a stage that loadLevel returns early for, which stops draw
   * before the tile pass and makes getBounds fall back to 240 by 320.
   */
  private TileLayer tileMap;
  /**
   * Collision data; null makes tileCodeAt and attributeOf return -1.
   */
  private TileMap collisionMap;
  private Config owner;
  /**
   * Frames of flash still to show; draw lowers it by one on each frame it flashes.
   */
  private int flashFrames;
  private int flashColor;
  /**
   * Horizontal world positions of the three lane images drawn on stages 15 and 19, each easing
   * toward the one ahead of it.
   */
  private int[] lanePositions = new int[3];
  /**
   * Wave animation counter; draw advances it each frame, cycling through 0 to 21.
   */
  private int scrollTick = 0;
  /**
   * Number of one-pixel rows copied from the wave image.
   */
  private int rowCount = 286;
  /**
   * Width in pixels of each copied wave row.
   */
  private int rowWidth = 624;
  /**
   * Degrees of wave phase added per row, so neighbouring rows are offset slightly.
   */
  private int rowPhaseStep = 8;
  /**
   * Peak horizontal wave displacement in pixels.
   */
  private int amplitude = 2;
  /**
   * Degrees the whole wave advances per scrollTick step.
   */
  private int phaseStep = 32;
  // sine of 0..90 degrees, scaled by 65536
  private static final int[] SINE_TABLE;
  /**
   * Short-lived rising sprites on stages 15 and 19, added and removed inside draw.
   */
  private Vector pendingSprites = new Vector();

  public StageRenderer(Config owner)
  {
    this.owner = owner;
  }

  public final void loadLevel(int stage)
  {
    // Both maps are cleared first, so stage 5 or any unlisted stage, which return below without
    // loading, end with null maps rather than the previous stage's.
    this.collisionMap = null;
    this.tileMap = null;
    switch (stage)
    {
    case 0:
    case 2:
      this.tileMap = new TileLayer(new ImageSequence("/map/tile1/"));
      break;
    case 1:
      this.tileMap = new TileLayer(new ImageSequence("/map/tile1/"));
      break;
    case 3:
    case 4:
    case 15:
    case 17:
    case 18:
    case 19:
      this.tileMap = new TileLayer(new ImageSequence("/map/tile2/"));
      break;
    case 6:
    case 7:
    case 8:
      this.tileMap = new TileLayer(new ImageSequence("/map/tile3/"));
      break;
    case 9:
    case 10:
    case 11:
    case 12:
      this.tileMap = new TileLayer(new ImageSequence("/map/tile4/"));
      break;
    case 13:
      this.tileMap = new TileLayer(new ImageSequence("/map/tile5/"));
      break;
    case 14:
      this.tileMap = new TileLayer(new ImageSequence("/map/tile6/"));
      break;
    case 16:
      this.tileMap = new TileLayer(new ImageSequence("/map/tile7/"));
      break;
    case 5:
    default:
      return;
    }
    // Only reached for stages with a tile set, so both maps are non-null from here on.
    this.collisionMap = new TileMap();
    try
    {
      // Files are named by stage, e.g. stage 3 reads /map/3_V0.map and /map/3_P0.map; if the first
      // load throws, the second is not tried and the exception is only printed.
      this.tileMap.load(getClass().getResourceAsStream("/map/" + stage + "_V0.map"));
      this.collisionMap.load(getClass().getResourceAsStream("/map/" + stage + "_P0.map"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Fetches and discards the images draw needs for this stage, so ImageCache is asked for them
    // at load time rather than during the first draw.
    switch (stage)
    {
    case 0:
    case 1:
    case 2:
      ImageCache.getImage(4);
      ImageCache.getImage(5);
      ImageCache.getImage(6);
      break;
    case 3:
      break;
    case 4:
    case 18:
      ImageCache.getImage(7);
      break;
    case 5:
      ImageCache.getImage(28);
      ImageCache.getImage(27);
      ImageCache.getImage(26);
      ImageCache.getImage(25);
      break;
    case 6:
    case 7:
    case 8:
      ImageCache.getImage(29);
      ImageCache.getImage(30);
      ImageCache.getImage(31);
      ImageCache.getImage(32);
      break;
    case 9:
    case 10:
    case 11:
    case 12:
      ImageCache.getImage(35);
      ImageCache.getImage(34);
      break;
    case 13:
      ImageCache.getImage(36);
      ImageCache.getImage(37);
      ImageCache.getImage(38);
      break;
    case 14:
      ImageCache.getImage(39);
      ImageCache.getImage(40);
      ImageCache.getImage(41);
      break;
    case 15:
    case 19:
      ImageCache.getImage(82);
      ImageCache.getImage(83);
      ImageCache.getImage(68);
      break;
    case 16:
      ImageCache.getImage(42);
      ImageCache.getImage(43);
    }
  }

  /**
   * Starts a flash lasting the given number of frames; it shows, and counts down, only while
   * EffectLayer.instance reports state 5.
   */
  public final void setFlash(int frames, int color)
  {
    this.flashFrames = frames;
    this.flashColor = color;
  }

  /**
   * Ends any flash at once and resets the flash color to 16711680 (0xFF0000).
   */
  public final void clearFlash(int color)
  {
    this.flashFrames = 0;
    this.flashColor = 16711680;
  }

  public final void draw(Graphics g, int screenX, int screenY)
  {
    // Instead of the background, the whole screen alternates between flashColor on even frame
    // counts and white (16777215); the tile layer is still drawn afterward.
    if ((this.flashFrames != 0) && (EffectLayer.instance.getState() == 5))
    {
      if (BaseCanvas.getFrameCount() % 2 == 0)
        g.setColor(this.flashColor);
      else {
        g.setColor(16777215);
      }
      g.fillRect(0, 0, RenderQueue.getScreenWidth(), RenderQueue.getScreenHeight());
      // Consumed once per flashing draw, so a flash of 6 lasts six draws in state 5.
      this.flashFrames -= 1;
    }
    else
    {
      int camX = RenderQueue.getCameraX();
      int camY = RenderQueue.getCameraY();
      int partX;
      switch (this.owner.getStage())
      {
      case 0:
      case 1:
      case 2:
        g.drawImage(ImageCache.getImage(4), 0, 0, 20);
        // Parallax: image 5 moves at a tenth of camera x, image 6 at a fifth, wrapped to one
        // screen width; e.g. width 240 and camX 1300 put image 6 at -1300 / 5 % 240 = -20.
        g.drawImage(ImageCache.getImage(5), -camX / 10 % RenderQueue.getScreenWidth(), 101, 20);
        // Three copies of image 6 sit at the wrapped offset and one screen width either side of
        // it.
        g.drawImage(ImageCache.getImage(6), RenderQueue.getScreenWidth() - camX / 5 % RenderQueue.getScreenWidth(), 90, 20);
        g.drawImage(ImageCache.getImage(6), -RenderQueue.getScreenWidth() - camX / 5 % RenderQueue.getScreenWidth(), 90, 20);
        g.drawImage(ImageCache.getImage(6), -camX / 5 % RenderQueue.getScreenWidth(), 90, 20);
        break;
      case 4:
      case 18:
        // Image 7 is placed like image 6 but bottom-left anchored (36) at world y 264 on screen,
        // with a second row 336 pixels lower.
        int stripX = RenderQueue.getScreenWidth() - camX / 5 % RenderQueue.getScreenWidth();
        int stripY = -camY + 264;
        g.drawImage(ImageCache.getImage(7), stripX, stripY, 36);
        g.drawImage(ImageCache.getImage(7), stripX, stripY + 336, 36);
        stripX = -RenderQueue.getScreenWidth() - camX / 5 % RenderQueue.getScreenWidth();
        g.drawImage(ImageCache.getImage(7), stripX, stripY, 36);
        g.drawImage(ImageCache.getImage(7), stripX, stripY + 336, 36);
        stripX = -camX / 5 % RenderQueue.getScreenWidth();
        g.drawImage(ImageCache.getImage(7), stripX, stripY, 36);
        g.drawImage(ImageCache.getImage(7), stripX, stripY + 336, 36);
        break;
      case 5:
        // Stage 5 scrolls by frame count, not camera: bandX grows 4 per frame, and the bands move
        // at bandX / 6, bandX / 2 and bandX * 2, each wrapped to the screen width.
        int bandX = BaseCanvas.getFrameCount() << 2;
        stripX = RenderQueue.getScreenWidth() - bandX / 6 % RenderQueue.getScreenWidth();
        stripY = camY + 20;
        Image bandImg = ImageCache.getImage(28);
        int bandW = bandImg.getWidth();
        g.drawImage(bandImg, stripX, stripY, 20);
        // Each band is drawn at its offset and one image width to each side.
        g.drawImage(bandImg, stripX - bandW, stripY, 20);
        g.drawImage(bandImg, stripX + bandW, stripY, 20);
        stripX = RenderQueue.getScreenWidth() - bandX / 2 % RenderQueue.getScreenWidth();
        stripY = camY + 85;
        bandImg = ImageCache.getImage(27);
        bandW = bandImg.getWidth();
        g.drawImage(bandImg, stripX, stripY, 20);
        g.drawImage(bandImg, stripX - bandW, stripY, 20);
        g.drawImage(bandImg, stripX + bandW, stripY, 20);
        bandImg = ImageCache.getImage(26);
        bandW = bandImg.getWidth();
        // Image 26 shares image 27's x and sits 19 pixels below it.
        g.drawImage(bandImg, stripX, stripY + 19, 20);
        g.drawImage(bandImg, stripX - bandW, stripY + 19, 20);
        g.drawImage(bandImg, stripX + bandW, stripY + 19, 20);
        stripX = RenderQueue.getScreenWidth() - (bandX << 1) % RenderQueue.getScreenWidth();
        bandImg = ImageCache.getImage(25);
        bandW = bandImg.getWidth();
        // Transform 1 is Sprite.TRANS_MIRROR_ROT180, a vertical flip; the flipped copies hang from
        // camY while unflipped copies stand bottom-anchored at camY plus the screen height.
        g.drawRegion(bandImg, 0, 0, bandW, bandImg.getHeight(), 1, stripX, camY, 20);
        g.drawRegion(bandImg, 0, 0, bandW, bandImg.getHeight(), 1, stripX - bandW, camY, 20);
        g.drawRegion(bandImg, 0, 0, bandW, bandImg.getHeight(), 1, stripX + bandW, camY, 20);
        g.drawImage(bandImg, stripX, camY + RenderQueue.getScreenHeight(), 36);
        g.drawImage(bandImg, stripX - bandW, camY + RenderQueue.getScreenHeight(), 36);
        g.drawImage(bandImg, stripX + bandW, camY + RenderQueue.getScreenHeight(), 36);
        break;
      case 6:
      case 7:
      case 8:
        // Image 29 stays fixed at the top (step 0), image 30 scrolls at camX / 6 along the screen
        // bottom.
        drawTiledStrip(g, camX, 0, 29, 0, 20);
        int ladderY = RenderQueue.getScreenHeight();
        drawTiledStrip(g, camX, ladderY, 30, 6, 36);
        // Images 32 and 31 repeat every 295 pixels at half camera speed, three copies each from
        // the wrapped start, with each image 31 placed 108 pixels right of an image 32.
        partX = -(camX / 2 % 295);
        Image ladderPart = ImageCache.getImage(32);
        int partW = ladderPart.getWidth();
        for (int col = 0; col < 3; col++)
          g.drawImage(ladderPart, partX + col * 295, ladderY, 36);

        ladderPart = ImageCache.getImage(31);
        partW = ladderPart.getWidth();
        for (int col = 0; col < 3; col++)
          g.drawImage(ladderPart, partX + 108 + col * 295, ladderY, 36);

        break;
      case 9:
      case 10:
      case 11:
      case 12:
        // Layers scroll at camX / 16 and camX / 5, top-anchored at y 0 and 5, and at camX / 6
        // bottom-anchored at the screen bottom.
        drawTiledStrip(g, camX, 0, 35, 16, 20);
        drawTiledStrip(g, camX, 5, 34, 5, 20);
        drawTiledStrip(g, camX, RenderQueue.getScreenHeight(), 33, 6, 36);
        break;
      case 13:
        // Three bottom-anchored layers 175, 101 and 72 pixels above the screen bottom scroll
        // faster the lower they sit: camX / 8, / 4 and / 2.
        drawTiledStrip(g, camX, RenderQueue.getScreenHeight() - 175, 36, 8, 36);
        drawTiledStrip(g, camX, RenderQueue.getScreenHeight() - 101, 38, 4, 36);
        drawTiledStrip(g, camX, RenderQueue.getScreenHeight() - 72, 37, 2, 36);
        break;
      case 14:
        // Same layout as stage 13 with images 39, 41 and 40.
        drawTiledStrip(g, camX, RenderQueue.getScreenHeight() - 175, 39, 8, 36);
        drawTiledStrip(g, camX, RenderQueue.getScreenHeight() - 101, 41, 4, 36);
        drawTiledStrip(g, camX, RenderQueue.getScreenHeight() - 72, 40, 2, 36);
        break;
      case 15:
      case 19:
        Image waveImg = ImageCache.getImage(82);
        // Camera x is clamped to 10..360 before it shifts the wave image.
        int clampedCamX = Math.min(360, Math.max(10, camX));
        // each row is shifted horizontally along a sine wave
        for (int row = 0; row < this.rowCount; row++)
        {
          // Angle in degrees for this row; adding 3600 before % 360 keeps the result within 0..359
          // for the table lookup.
          int angleDeg = row * this.rowPhaseStep + this.scrollTick * this.phaseStep;
          angleDeg += 3600;
          int wave;
          angleDeg %= 360;
          // Folds the angle into the 0..90 table by sine symmetry, e.g. 250 degrees reads
          // -SINE_TABLE[70].
          if (angleDeg <= 90)
            wave = SINE_TABLE[angleDeg];
          else if (angleDeg <= 180)
            wave = SINE_TABLE[(180 - angleDeg)];
          else if (angleDeg <= 270)
            wave = -SINE_TABLE[(angleDeg - 180)];
          else {
            wave = -SINE_TABLE[(360 - angleDeg)];
          }
          // The table is scaled by 65536, so multiplying by amplitude and shifting right 16 gives
          // whole pixels: with amplitude 2 the offset runs from -12 to -8. For example, row 10 at
          // tick 3 gives angle 176, table value 4571, and -10 + (9142 >> 16) = -10.
          wave = -10 + (wave * this.amplitude >> 16);
          // Copies one pixel row of the wave image, shifted by the wave and the clamped camera, to
          // the same screen row; anchor 0 places it as top-left.
          g.drawRegion(waveImg, 0, row, this.rowWidth, 1, 0, wave - clampedCamX, row, 0);
        }

        // Post-increment means the counter reaches 21 before the test wraps it to 0.
        if (this.scrollTick++ > 20) {
          this.scrollTick = 0;
        }
        // Most pixels each lane may move per frame, lane 0 fastest.
        int[] speeds = { 10, 7, 6 };
        // the first lane follows the camera, each further lane follows the one before it
        if (this.lanePositions[0] != EffectLayer.config.player.posX)
        {
          // Lane 0 actually moves toward the player's posX by at most 10 pixels and lands exactly
          // when closer, e.g. 100 toward 130 goes to 110.
          int distance = Math.abs(this.lanePositions[0] - EffectLayer.config.player.posX);
          int step = Math.min(distance, speeds[0]);
          if (this.lanePositions[0] > EffectLayer.config.player.posX)
            this.lanePositions[0] -= step;
          else
            this.lanePositions[0] += step;
        }
        // Lanes 1 and 2 chase the lane before them at up to 7 and 6 pixels per frame, so they fall
        // further behind while it moves.
        for (int row = 1; row < this.lanePositions.length; row++)
        {
          if (this.lanePositions[row] != this.lanePositions[(row - 1)])
          {
            int distance = Math.abs(this.lanePositions[row] - this.lanePositions[(row - 1)]);
            int step = Math.min(distance, speeds[row]);
            if (this.lanePositions[row] > this.lanePositions[(row - 1)])
              this.lanePositions[row] -= step;
            else
              this.lanePositions[row] += step;
          }
        }

        Image laneImg = ImageCache.getImage(83);
        // Frame order 0, 3, 2, 1, picked by frame count modulo 4; each frame is a 71 by 25 cell
        // along a horizontal strip of image 83.
        byte[] anim = new byte[4];
        anim[1] = 3; anim[2] = 2; anim[3] = 1;
        int w = 71;
        int h = 25;
        // Drawn from the last lane to the first, so lane 0 ends on top, centered (anchor 3) at
        // world y 272.
        for (int li = this.lanePositions.length - 1; li >= 0; li--)
          g.drawRegion(laneImg, anim[(BaseCanvas.getFrameCount() % anim.length)] * w, 0, w, h, 0, this.lanePositions[li] - camX, 272 - camY, 3);

        // Source rectangles {x, y, w, h} of four frames, the first set for image 68 and the second
        // for image 69.
        short[][][] coord = { 
          { 
            { 0, 0, 32, 170 }, 
            { 32, 0, 32, 170 }, 
            { 64, 0, 32, 170 }, 
            { 96, 0, 32, 170 } }, 
          { 
            { 0, 0, 35, 153 }, 
            { 35, 0, 35, 153 }, 
            { 70, 0, 35, 153 }, 
            { 105, 0, 35, 153 } } };
        int index;
        // Every 15th frame spawns a sprite, image 68 when MathUtil.random(2) returns 0 and 69
        // otherwise, offset from the camera by MathUtil.randomRange(10, 230) and (20, 320).
        if (BaseCanvas.getFrameCount() % 15 == 0)
        {
          int imageId = MathUtil.random(2) == 0 ? 68 : 69;
          this.pendingSprites.addElement(new int[] { imageId, 0, RenderQueue.getCameraX() + MathUtil.randomRange(10, 230), RenderQueue.getCameraY() + MathUtil.randomRange(20, 320) });
        }
        byte[] frameSeq = new byte[8];
        // Frame sequence 0, 1, 2, 3, 3, 2, 1, 0; age >> 1 indexes it, so each entry shows for two
        // draws.
        frameSeq[1] = 1; frameSeq[2] = 2; frameSeq[3] = 3; frameSeq[4] = 3; frameSeq[5] = 2; frameSeq[6] = 1;
        // sprite entry: { image id, age, x, y }
        for (int si = this.pendingSprites.size() - 1; si >= 0; si--) {
          // Iterating from the end lets removeElementAt drop this entry without skipping the next
          // one.
          int[] spr = (int[])this.pendingSprites.elementAt(si);
          int sheet = spr[0] == 68 ? 0 : 1;
          index = frameSeq[(spr[1] >> 1)];
          g.drawRegion(ImageCache.getImage(spr[0]), coord[sheet][index][0], coord[sheet][index][1], coord[sheet][index][2], coord[sheet][index][3], 0, spr[2] - camX, spr[3] - camY, 3);

          // Each draw lifts the sprite 2 pixels and ages it by one; at age 16, twice the sequence
          // length, it is removed after rising 32 pixels.
          spr[3] -= 2;
          spr[1] += 1;
          if (spr[1] >= (frameSeq.length << 1))
            this.pendingSprites.removeElementAt(si);
        }

        break;
      case 16:
        // Two layers at camX / 10, top-anchored at y 20 and 140.
        drawTiledStrip(g, camX, 20, 42, 10, 20);
        drawTiledStrip(g, camX, 140, 43, 10, 20);
        break;
      // Stage 17 draws no background layer.
      case 17:
      }
    }
    // loadLevel leaves the tile layer null for stage 5 and any unlisted stage, so drawing ends
    // here for them.
    if (this.tileMap == null)
      return;
    // Stages 15 and 19 skip the tile layer, so their wave scene is all that shows.
    if ((EffectLayer.config.getStage() != 15) && (EffectLayer.config.getStage() != 19))
      this.tileMap.draw(g, screenX, screenY);
  }

  /**
   * Tiles one image along startY: a positive step scrolls it by camX / step wrapped to the screen
   * width, step 0 keeps it fixed; it draws screen width / image width + 2 copies, e.g. 4 copies of
   * a 100-wide image on a 240-wide screen.
   */
  private void drawTiledStrip(Graphics g, int camX, int startY, int imgId, int step, int anchor)
  {
    Image img = ImageCache.getImage(imgId);
    int startX = 0;
    int tileW = img.getWidth();
    startX = step > 0 ? -(camX / step % RenderQueue.getScreenWidth()) : 0;
    for (int k = 0; k < (RenderQueue.getScreenWidth() / tileW + 2); k++)
      g.drawImage(img, startX + k * tileW, startY, anchor);
  }

  /**
   * Tile code of the collision map at (x, y), or -1 with no collision map loaded.
   */
  private byte tileCodeAt(int x, int y)
  {
    return this.collisionMap == null ? -1 : this.collisionMap.tileAt(x, y);
  }

  /**
   * Attribute bit set for a tile code, or -1 with no collision map loaded.
   */
  private int attributeOf(byte code)
  {
    return this.collisionMap == null ? -1 : this.collisionMap.lookup(code);
  }

  private int attributeAt(int x, int y)
  {
    return attributeOf(tileCodeAt(x, y));
  }

  public final boolean hitTest(int x, int y, int w, int h)
  {
    return true;
  }

  /**
   * The tag is fixed at 0, and setTag ignores its argument.
   */
  public final int getTag()
  {
    return 0;
  }

  public final void setTag(int tag)
  {
  }

  /**
   * Size of the tile layer's canvas, or 240 by 320 when no tile layer is loaded.
   */
  public final ScreenSize getBounds()
  {
    return this.tileMap == null ? new ScreenSize(240, 320) : this.tileMap.getCanvasSize();
  }

  private static boolean hasFlag(int attrs, int flag)
  {
    return (attrs & flag) != 0;
  }

  /**
   * True with no attribute data (-1), bit 8 set, a climbable tile, or bit 32 or 128 through
   * terrainType; e.g. attributes 32 alone give terrain 1 and so count as passable.
   */
  public final boolean isPassable(int x, int y)
  {
    int attrs = attributeAt(x, y);
    return (attrs == -1) || (hasFlag(attrs, 8)) || (isClimbable(x, y)) || (terrainType(x, y) != 0);
  }

  /**
   * True with no attribute data or when bit 16 is set.
   */
  public final boolean isBlocked(int x, int y)
  {
    int attrs = attributeAt(x, y);
    return (attrs == -1) || (hasFlag(attrs, 16));
  }

  /**
   * Bit 64 or bit 256 makes a tile climbable; missing data never does.
   */
  public final boolean isClimbable(int x, int y)
  {
    int attrs = attributeAt(x, y);
    if (attrs == -1)
      return false;
    return (hasFlag(attrs, 64)) || (hasFlag(attrs, 256));
  }

  /**
   * With no tile code the point counts as outside only strictly between 0 and the bounds width, so
   * x 0 gives false; a code whose lookup gives -1 is outside, otherwise bit 8 decides.
   */
  public final boolean isOutside(int x, int y)
  {
    byte code = tileCodeAt(x, y);
    if (code == -1)
    {
      if ((x > 0) && (x < getBounds().width))
        return true;
      return false;
    }
    int attrs = attributeOf(code);
    if (attrs == -1)
      return true;
    return (hasFlag(attrs, 8));
  }

  /**
   * Bit 32 gives 1, else bit 128 gives 2, else 0; bit 32 wins when both are set, and missing data
   * gives 0.
   */
  public final byte terrainType(int x, int y)
  {
    int attrs = attributeAt(x, y);
    if (attrs == -1)
      return 0;
    if (hasFlag(attrs, 32))
      return 1;
    if (hasFlag(attrs, 128))
      return 2;
    return 0;
  }

  /**
   * Returns the first active platform, in the owner's list order, whose hitbox contains the 1 by 1
   * point at (x, y), or null if none does.
   */
  public final HitboxProvider findEntityAt(int x, int y)
  {
    Vector platforms = this.owner.getPlatforms();
    for (int k = 0; k < platforms.size(); k++)
    {
      ActorBase platform = (ActorBase)platforms.elementAt(k);
      if (!platform.active)
        continue;
      Rect hb = platform.getHitbox();
      if ((hb != null) && (hb.contains(x, y, 1, 1)))
        return platform;
    }
    return null;
  }

  /**
   * Fills entries 0 to 90 inclusive, so the folding in draw can index every angle up to 90.
   */
  static
  {
    int[] table = new int[91];
    table[0] = 0; table[1] = 1143; table[2] = 2287; table[3] = 3429; table[4] = 4571; table[5] = 5711; table[6] = 6850; table[7] = 7986; table[8] = 9120; table[9] = 10252; table[10] = 11380; table[11] = 12504; table[12] = 13625; table[13] = 14742; table[14] = 15854; table[15] = 16961; table[16] = 18064; table[17] = 19160; table[18] = 20251; table[19] = 21336; table[20] = 22414; table[21] = 23486; table[22] = 24550; table[23] = 25606; table[24] = 26655; table[25] = 27696; table[26] = 28729; table[27] = 29752; table[28] = 30767; table[29] = 31772; table[30] = 32767; table[31] = 33753; table[32] = 34728; table[33] = 35693; table[34] = 36647; table[35] = 37589; table[36] = 38521; table[37] = 39440; table[38] = 40347; table[39] = 41243; table[40] = 42125; table[41] = 42995; table[42] = 43852; table[43] = 44695; table[44] = 45525; table[45] = 46340; table[46] = 47142; table[47] = 47929; table[48] = 48702; table[49] = 49460; table[50] = 50203; table[51] = 50931; table[52] = 51643; table[53] = 52339; table[54] = 53019; table[55] = 53683; table[56] = 54331; table[57] = 54963; table[58] = 55577; table[59] = 56175; table[60] = 56755; table[61] = 57319; table[62] = 57864; table[63] = 58393; table[64] = 58903; table[65] = 59395; table[66] = 59870; table[67] = 60326; table[68] = 60763; table[69] = 61183; table[70] = 61583; table[71] = 61965; table[72] = 62328; table[73] = 62672; table[74] = 62997; table[75] = 63302; table[76] = 63589; table[77] = 63856; table[78] = 64103; table[79] = 64331; table[80] = 64540; table[81] = 64729; table[82] = 64898; table[83] = 65047; table[84] = 65176; table[85] = 65286; table[86] = 65376; table[87] = 65446; table[88] = 65496; table[89] = 65526; table[90] = 65536;
    SINE_TABLE = table;
  }
}
