/*
 * Draws the part of a tile grid that covers the screen, starting from the cell under the anchor.
 * It walks one screen's worth of rows and columns plus a margin of two. Each cell byte goes
 * through the ids table to get a tile image index and a transform, and the tile is then drawn at
 * its grid position minus the anchor.
 */
import javax.microedition.lcdui.Graphics;

public final class TileLayer extends TiledMapData
{
    private ImageSequence tileSet;

    public TileLayer(ImageSequence tileSet)
    {
        this.tileSet = tileSet;
    }

    public final void draw(Graphics graphics, int anchorX, int anchorY)
    {
        short screenWidth = RenderQueue.getScreenWidth();
        short screenHeight = RenderQueue.getScreenHeight();
        
        // Row-major index of the top-left visible cell. For example, with 16x16 tiles, grid width
        // 40 and anchor (50,35): 3 + 2*40 = 83.
        int startPos = (anchorX / this.tileSize.width) +
                       (anchorY / this.tileSize.height) * this.gridSize.width;
        int width = (screenWidth / this.tileSize.width) + 2;//allow partially drawn tile
        int height = (screenHeight / this.tileSize.height) + 2;//allow partially drawn tile
        int currentRow = anchorY / this.tileSize.height;
        int posX = 0;
        int posY = currentRow * this.tileSize.height;
        // data holds cells from grid index dataOffset on; cells before it give a negative index
        // and are skipped.
        int dataIndex = startPos - dataOffset;

        for (int i = 0; i < height; ++i)
        {
            for (int j = startPos; j < startPos + width; ++j)
            {
            	// Cells only move forward, so reaching the end of data ends the whole draw.
            	if (dataIndex >= data.length)
                {
                    return;
                }
        
				// A cell byte is read unsigned as an index into ids; an entry of -1 marks an empty
				// cell.
				if (dataIndex >= 0 && ids[data[dataIndex] & 0xFF] != -1)
                {
                    // The low 30 bits give the tile image index, and the top two bits become the
                    // drawRegion transform.
                    int tile = ids[data[dataIndex] & 0xFF] & 0x3FFFFFFF;
                    posX = j % this.gridSize.width * this.tileSize.width ;
                    int flipMode = (ids[data[dataIndex] & 0xFF] >> 30) & 0x03;

                    graphics.drawRegion(tileSet.getImage(tile), 0, 0,
                                        this.tileSize.width,
                                        this.tileSize.height,
                                        flipMode, posX - anchorX, posY - anchorY,
                                        Graphics.TOP | Graphics.LEFT);
                }

                ++dataIndex;
            }

            // Steps down one grid row and resets dataIndex to match.
            startPos += this.gridSize.width;
            dataIndex = startPos - dataOffset;
            posY += this.tileSize.height;
        }
    }
}
