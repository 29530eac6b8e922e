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
        
        int startPos = (anchorX / this.unit.width) +
                       (anchorY / this.unit.height) * this.tileSize.width;
        int width = (screenWidth / this.unit.width) + 2;//allow partially drawn tile
        int height = (screenHeight / this.unit.height) + 2;//allow partially drawn tile
        int currentRow = anchorY / this.unit.height;
        int posX = 0;
        int posY = currentRow * this.unit.height;
        int dataIndex = startPos - frameCount;

        for (int i = 0; i < height; ++i)
        {
            for (int j = startPos; j < startPos + width; ++j)
            {
            	if (dataIndex >= data.length)
                {
                    return;
                }
        
				if (dataIndex >= 0 && ids[data[dataIndex] & 0xFF] != -1)
                {
                    int tile = ids[data[dataIndex] & 0xFF] & 0x3FFFFFFF;
                    posX = j % this.tileSize.width * this.unit.width ;
                    int flipMode = (ids[data[dataIndex] & 0xFF] >> 30) & 0x03;

                    graphics.drawRegion(tileSet.getImage(tile), 0, 0,
                                        this.unit.width,
                                        this.unit.height,
                                        flipMode, posX - anchorX, posY - anchorY,
                                        Graphics.TOP | Graphics.LEFT);
                }

                ++dataIndex;
            }

            startPos += this.tileSize.width;
            dataIndex = startPos - frameCount;
            posY += this.unit.height;
        }
    }
}
