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
        short screenHeight = RenderQueue.getScreenHeight();
        short screenWidth = RenderQueue.getScreenWidth();
        
        int startPos = (anchorX / MonsterSprite.tileWidth) +
                       (anchorY / MonsterSprite.tileHeight) * MonsterStage.columns;
        int width = (screenHeight / MonsterSprite.tileWidth) + 2;//allow partially drawn tile
        int height = (screenWidth / MonsterSprite.tileHeight) + 2;//allow partially drawn tile
        int currentRow = anchorY / MonsterSprite.tileHeight;
        int posX = 0;
        int posY = currentRow * MonsterSprite.tileHeight;
        int dataRow = startPos - frameCount;

        for (int i = 0; i < height; ++i)
        {
            for (int j = startPos; j < startPos + width; ++j)
            {
            	if (dataRow >= data.length)
                {
                    return;
                }
        
				if (dataRow >= 0 && ids[data[dataRow]] != -1)
                {
                    int tile = ids[data[dataRow]] & 0x3FFFFFFF;
                    posX = j % MonsterStage.columns * MonsterSprite.tileWidth ;
                    int flipMode = (ids[data[dataRow]] >> 30) & 0x03;

                    graphics.drawRegion(tileSet.getImage(tile), 0, 0,
                                        MonsterSprite.tileWidth,
                                        MonsterSprite.tileHeight,
                                        flipMode, posX - anchorX, posY - anchorY,
                                        Graphics.TOP | Graphics.LEFT);
                }

                ++dataRow;
            }

            startPos += MonsterStage.columns;
            dataRow = startPos - frameCount;
            posY += MonsterSprite.tileHeight;
        }
    }
}
