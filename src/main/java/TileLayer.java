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
        short screenHeight = RenderQueue.getScreenWidth();
        short screenWidth = RenderQueue.getScreenHeight();
        
        int startPos = (anchorX / this.unit.width) +
                       (anchorY / this.unit.height) * this.tileSize.width;
        int width = (screenHeight / this.unit.width) + 2;//allow partially drawn tile
        int height = (screenWidth / this.unit.height) + 2;//allow partially drawn tile
        int currentRow = anchorY / this.unit.height;
        int posX = 0;
        int posY = currentRow * this.unit.height;
        int dataRow = startPos - frameCount;

        for (int i = 0; i < height; ++i)
        {
            for (int j = startPos; j < startPos + width; ++j)
            {
            	if (dataRow >= data.length)
                {
                    return;
                }
        
				if (dataRow >= 0 && ids[data[dataRow] & 0xFF] != -1)
                {
                    int tile = ids[data[dataRow] & 0xFF] & 0x3FFFFFFF;
                    posX = j % this.tileSize.width * this.unit.width ;
                    int flipMode = (ids[data[dataRow] & 0xFF] >> 30) & 0x03;

                    graphics.drawRegion(tileSet.getImage(tile), 0, 0,
                                        this.unit.width,
                                        this.unit.height,
                                        flipMode, posX - anchorX, posY - anchorY,
                                        Graphics.TOP | Graphics.LEFT);
                }

                ++dataRow;
            }

            startPos += this.tileSize.width;
            dataRow = startPos - frameCount;
            posY += this.unit.height;
        }
    }
}
