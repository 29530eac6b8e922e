/**
 * Maps pixel coordinates to tile bytes. tileAt picks the row-major cell: with 16x16 tiles on a
 * 20-wide grid, (40, 35) falls in cell 2*20+2 = 42, minus dataOffset. lookup reads the byte as
 * 0-255 into ids, so the -1 from tileAt becomes 255. Both methods return -1 when out of range.
 */
public final class TileMap extends TiledMapData {

    public TileMap() {
    }

    public final byte tileAt(int x, int y) {
        if (x < 0 || y < 0 || x >= canvasSize.width || y >= canvasSize.height) {
            return -1;
        }
        int index = (y / tileSize.height) * gridSize.width + (x / tileSize.width);
        try {
            return data[index - dataOffset];
        } catch (ArrayIndexOutOfBoundsException e) {
            return -1;
        }
    }

    public final int lookup(byte tileIndex) {
        try {
            return ids[tileIndex & 0xFF];
        } catch (ArrayIndexOutOfBoundsException e) {
            return -1;
        }
    }
}
