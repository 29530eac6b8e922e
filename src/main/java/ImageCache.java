/*
 * Loads images by index on first use and keeps them in a fixed table of 264 slots. Each image is
 * rebuilt in memory as PNG bytes and then decoded. The bytes come from two jar resources under the
 * source's base path: a shared index file holding a 54-byte record per image, and a per-image body
 * file. init must run before getImage, and clear drops cached entries so they reload on demand.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageCache {

    public static void init(ImageSource imageSource) {
        // Re-initialising first unloads everything held for the previous source.
        if (source != null) {
            clear((byte) 0);
        }
        source = imageSource;
        images = null;
        images = new Image[264];
        loaded = null;
        loaded = new boolean[images.length];
        setIndex = 2;
        basePath = imageSource.getBasePath();
    }

    /**
     * 按需加载并缓存第index张图片.
     */
    public static synchronized Image getImage(int index) {
        if (images[index] == null) {
            byte data[] = readFrame(index);
            images[index] = Image.createImage(data, 0, data.length);
        }
        return images[index];
    }

    private static byte[] readFrame(int index) {
        InputStream headerIn = "".getClass().getResourceAsStream(basePath + setIndex + ".bin");
        // The body file number is (setIndex + 1 + index) mod 265; with setIndex 2, index 0 reads
        // 3.bin and index 263 wraps to 1.bin.
        InputStream bodyIn = "".getClass().getResourceAsStream(basePath + ((setIndex + 1 + index) % (images.length + 1)) + ".bin");
        try {
            headerIn.skip(index * 54);

            // The stored length plus 20 sizes the buffer. The buffer must hold 58 leading bytes,
            // the body and 12 trailing bytes, so the stored value must be at least 50 more than
            // the body size.
            int length = MathUtil.readBigEndian(headerIn, 4) + 20;

            byte data[] = new byte[length];

            // The 50 record bytes after the length fill positions 8 to 57, right after the
            // signature written below.
            headerIn.read(data, 8, 50);
            // PNG文件头
            data[0] = (byte) 0x89;
            data[1] = (byte) 0x50;
            data[2] = (byte) 0x4E;
            data[3] = (byte) 0x47;
            data[4] = (byte) 0x0D;
            data[5] = (byte) 0x0A;
            data[6] = (byte) 0x1A;
            data[7] = (byte) 0x0A;

            int leftLength = bodyIn.available();

            //读取文件到字节流从size开始到字节流的末尾
            bodyIn.read(data, 58, leftLength);
            // 跳过4字节长度(为0)后写入IEND块
            int i = 58 + leftLength + 4;

            data[i++] = 0x49;
            data[i++] = 0x45;
            data[i++] = 0x4E;
            data[i++] = 0x44;
            data[i++] = (byte) 0xae;
            data[i++] = 0x42;
            data[i++] = 0x60;
            data[i] = (byte) 0x82;

            try {
                headerIn.close();
                bodyIn.close();
            } catch (Exception ex) {
            }
            return data;

        } catch (IOException ex) {
            return null;
        }
    }

    public static void clear(byte type) {
        switch (type) {
            default:
                break;

            case 0:
                System.out.println("removeImage::REMOVE_ALL");
                for (int i = 0; i < images.length; i++) {
                    unload(i);
                }
                break;

            case 1:
                System.out.println("removeImage::REMOVE_SET");
                for (int j = 0; j < images.length; j++) {
                    if (!loaded[j]) {
                        unload(j);
                    }
                }
                break;

            case 2:
                System.out.println("removeImage::REMOVE_NUSET");
                for (int k = 0; k < images.length; k++) {
                    if (loaded[k]) {
                        unload(k);
                    }
                }
                break;
        }
    }

    private static void unload(int index) {
        images[index] = null;
        loaded[index] = false;
    }
    private static ImageSource source;
    private static Image images[];
    private static boolean loaded[];
    private static int setIndex;
    private static String basePath;
}
