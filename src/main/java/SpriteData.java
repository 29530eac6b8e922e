/*
 * Fills the arrays from a binary stream. After one skipped byte come the source image regions,
 * four shorts each (x, y, width, height). Next come parts, each an unsigned-byte count of
 * four-short entries followed by a 4-byte body box and a 4-byte attack box. Last come animations,
 * each an unsigned-byte frame count followed by a part index and a duration per frame. The three
 * section counts are unsigned shorts, and SpriteAnimation reads the fields directly.
 */
import java.io.DataInputStream;
import java.io.IOException;

final class SpriteData {
    short[] sourceRects;
    short[][] partRects;
    byte[][] bodyBoxes;
    byte[][] attackBoxes;
    byte[] frameSizes;
    short[][] frameParts;

    final void load(DataInputStream stream) throws IOException {
        stream.readByte();
        int count = stream.readUnsignedShort();
        sourceRects = new short[count << 2];
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < 4; j++) {
                sourceRects[(i << 2) + j] = stream.readShort();
            }
        }
        int spritePartCount = stream.readUnsignedShort();
        partRects = new short[spritePartCount][];
        bodyBoxes = new byte[spritePartCount][4];
        attackBoxes = new byte[spritePartCount][4];
        for (int i = 0; i < spritePartCount; i++) {
            int partCount = stream.readUnsignedByte() << 2;
            partRects[i] = new short[partCount];
            for (int j = 0; j < partCount; j++) {
                partRects[i][j] = stream.readShort();
            }
            stream.readFully(bodyBoxes[i]);
            stream.readFully(attackBoxes[i]);
        }
        int frameCount = stream.readUnsignedShort();
        frameSizes = new byte[frameCount];
        frameParts = new short[frameCount][];
        for (int i = 0; i < frameCount; i++) {
            int frameSize = stream.readUnsignedByte();
            frameSizes[i] = (byte) frameSize;
            frameParts[i] = new short[frameSize << 1];
            for (int j = 0; j < frameSize << 1; j++) {
                frameParts[i][j] = stream.readShort();
            }
        }
    }
}
