/*
 * Represents a map object that draws either a whole image or an animated series of regions cut
 * from one image, at a map position offset by a view anchor. The constructor fills its fields from
 * a short array of up to six values. For a few image indices, it also creates region and
 * frame-sequence tables on first use and keeps them in static arrays so later sprites reuse them.
 * Each update call moves the sprite horizontally, wrapping it around the map width, and then steps
 * to the next frame.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite implements Drawable
{
    private int imageIndex;
    private byte frameIndex;
    private byte[][] regions;
    private byte[] sequence;
    private int posX;
    private int posY;
    private int tag;
    private byte transform;
    /**
     * Shared per image index and filled only by the constructor, at most once per index. Each
     * region row holds the x, y, width and height passed to drawRegion, and each sequence entry is
     * a row index into the matching region table.
     */
    private static byte[][][] regionTable = new byte[264][][];
    private static byte[][] sequenceTable = new byte[264][];
    /**
     * Horizontal step applied on each update; zero leaves the sprite in place.
     */
    private byte velocityX;
    
    private StageRenderer map;
    
    public AnimatedSprite(short[] data, StageRenderer map)
    {                
        this.map = map;
        
        // Cases fall through, so an array of length n sets the first n fields. For example, length
        // 3 sets posY, posX and imageIndex, leaving tag, transform and velocityX at zero. Length 0
        // or more than 6 matches no case and sets nothing.
        switch (data.length)
        {
            case 6: velocityX = (byte) data[5];
            case 5: transform = (byte) data[4];
            case 4: tag = data[3];
            case 3: posY = data[2];
            case 2: posX = data[1];
            case 1: imageIndex = data[0];
        }        

        // Only these image indices get tables; any other index leaves regions null, so the sprite
        // is drawn as one still image.
        switch (this.imageIndex)
        {            
            case 0xDC:
            {
                if (regionTable[imageIndex] == null)
                {
                    regionTable[imageIndex] = new byte[][]
                    {
                        { 0x01, 0x01, 0x17, 0x1C },
                        { 0x19, 0x01, 0x17, 0x1C },
                        { 0x31, 0x01, 0x17, 0x1C },
                        { 0x19, 0x01, 0x17, 0x1C },
                    };
                }

                if (sequenceTable[imageIndex] == null)
                {
                    sequenceTable[imageIndex] = new byte[]
                    {
                        0, 1, 2 ,3
                    };
                }

                break;
            }

            case 0xDD:
            {
                if (regionTable[imageIndex] == null)
                {
                    regionTable[imageIndex] = new byte[][]
                    {
                        { 0x00, 0x02, 0x3b, 0x3a },
                        { 0x3b, 0x02, 0x3a, 0x3a },
                    };
                }

                if (sequenceTable[imageIndex] == null)
                {
                    sequenceTable[imageIndex] = new byte[]
                    {
                        0 , 1
                    };
                }
                
                break;
            }

            case 0xF7:
            {
                if (regionTable[imageIndex] == null)
                {
                    regionTable[imageIndex] = new byte[][]
                    {
                        { 0x00, 0x00, 0x18, 0x2C },
                        { 0x18, 0x00, 0x18, 0x2C },
                        { 0x30, 0x00, 0x18, 0x2C },
                        { 0x48, 0x00, 0x18, 0x2C },
                    };
                }

                if (sequenceTable[imageIndex] == null)
                {
                    sequenceTable[imageIndex] = new byte[]
                    {
                        0, 1, 2, 3
                    };
                }
                
                break;
            }

            case 0x18:
            {
                if (regionTable[imageIndex] == null)
                {
                    regionTable[imageIndex] = new byte[][]
                    {
                        { 0x00, 0x00, 0x14, 0x15 },
                        { 0x14, 0x00, 0x14, 0x15 },
                        { 0x28, 0x00, 0x14, 0x15 },
                    };
                }

                // Each region appears twice, so with one update per tick every frame is shown for
                // two ticks.
                if (sequenceTable[imageIndex] == null)
                {
                    sequenceTable[imageIndex] = new byte[]
                    {
                        0, 0, 1 , 1, 2, 2
                    };
                }
                
                break;
            }

            case 0xFF:
            {
                if (regionTable[imageIndex] == null)
                {
                    regionTable[imageIndex] = new byte[][]
                    {
                        { 0x00, 0x00, 0x2C, 0x28 },
                        { 0x2C, 0x00, 0x2C, 0x28 },
                        { 0x58, 0x00, 0x2C, 0x28 },
                    };
                }

                if (sequenceTable[imageIndex] == null)
                {
                    // Six frames across three regions are repeated, and region 0 returns between 1
                    // and 2, giving eight steps per cycle.
                    sequenceTable[imageIndex] = new byte[]
                    {
                        0, 0, 1, 1, 0, 0, 2, 2
                    };
                }
                
                break;
            }
        }

        this.regions = regionTable[imageIndex];
        this.sequence = sequenceTable[imageIndex];
    }

    public final int getTag()
    {
        return tag;
    }

    /**
     * True when the sprite position lies within twice width and twice height of the point on each
     * axis. For example, with posX 10, x 0 and width 4, the gap is 10 > 8, so the result is false.
     */
    public final boolean hitTest(int x, int y, int width, int height)
    {
        if ((Math.abs(posX - x)) > (width << 1))
        {
            return false;
        }

        if ((Math.abs(posY - y)) > (height << 1))
        {
            return false;
        }

        return true;
    }

    public final void draw(Graphics graphics, int anchorX, int anchorY)
    {
        if (regions == null)
        {
            // Position minus anchor turns map coordinates into screen coordinates, with the
            // bottom-left corner of the image at that point.
            graphics.drawImage(ImageCache.getImage(imageIndex), posX - anchorX, posY - anchorY,
                               Graphics.BOTTOM | Graphics.LEFT);
        }

        else
        {
            // frameIndex selects a sequence step, and that step names the region row to draw.
            int regionIndex = sequence[frameIndex];

            graphics.drawRegion(ImageCache.getImage(imageIndex),
                                regions[regionIndex][0],
                                regions[regionIndex][1],
                                regions[regionIndex][2],
                                regions[regionIndex][3],
                                transform, posX - anchorX, posY - anchorY,
                                Graphics.BOTTOM | Graphics.LEFT);
        }    
    }

    public final void update()
    {
        if (velocityX != 0)
        {
            posX += velocityX;
            // Wrapping uses the full image width, not the region width. Once the right edge passes
            // left of x=0, the sprite jumps to the map's right edge. For example, with width 24,
            // map width 200 and velocity -3, posX goes from -22 to -25, -25+24 = -1 < 0, so posX
            // becomes 200.
            if (posX + ImageCache.getImage(imageIndex).getWidth() < 0)
            {
                posX = map.getBounds().width;
            }

            else if (posX > map.getBounds().width)
            {
                // Past the right edge, the sprite is placed one image width left of zero so it
                // slides back in from the left.
                posX = - ImageCache.getImage(imageIndex).getWidth();
            }
        }
        if (regions == null)
        {
            return;
        }

        // Wraps through the sequence. With length 6, frameIndex runs 0..5 and then returns to 0.
        ++frameIndex;
        frameIndex %= sequence.length;
    }

    public final void setTag(int tag)
    {
    }
}
