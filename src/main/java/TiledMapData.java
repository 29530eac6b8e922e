/*
 * Base for tile maps that parse a binary header and a raw data block from a stream. load checks a
 * magic integer, reads the canvas size in pixels and the tile size, derives the grid size by
 * division, then reads a counted list of int ids and a data block preceded by its offset and
 * length.
 */
import java.io.DataInputStream;
import java.io.InputStream;

abstract class TiledMapData {
    protected ScreenSize tileSize;
    protected ScreenSize gridSize;
    protected ScreenSize canvasSize;
    protected int dataOffset;
    private int dataLength;
    protected byte[] data;
    protected int[] ids;

    protected TiledMapData() {
        this.gridSize = new ScreenSize();
        this.tileSize = new ScreenSize();
        this.canvasSize = new ScreenSize();
    }

    public final void load(InputStream stream) {
        try {
            DataInputStream d = new DataInputStream(stream);
            // file header magic
            if (d.readInt() == 7043193) {
                // A header boolean is read and discarded.
                d.readBoolean();
                this.canvasSize.width = d.readShort();
                this.canvasSize.height = d.readShort();
                this.tileSize.width = d.readUnsignedByte();
                this.tileSize.height = d.readUnsignedByte();
                // Integer division gives whole tiles; a 480-wide canvas with 16-wide tiles gives
                // 30 columns, and a tile size of 0 throws.
                this.gridSize.width = this.canvasSize.width / this.tileSize.width;
                this.gridSize.height = this.canvasSize.height / this.tileSize.height;
                this.ids = new int[d.readUnsignedByte()];
                for (int i = 0; i < this.ids.length; i++) {
                    this.ids[i] = d.readInt();
                }
                this.dataOffset = d.readShort();
                this.dataLength = d.readShort();
                this.data = new byte[this.dataLength];
                d.readFully(this.data);
                return;
            }
            throw new Exception("文件错误!");
        } catch (Throwable thrown) {
            // Every failure, including a wrong magic value and I/O errors, propagates unchanged
            // and unchecked, so load needs no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    public final ScreenSize getCanvasSize() {
        return this.canvasSize;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
