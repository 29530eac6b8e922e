/*
 * Small integer helpers: random numbers from one shared Random, rectangle overlap, fixed-point
 * distance stepping built on a 1024-scaled square root, and reading a big-endian int from a
 * stream.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class MathUtil {
    private static final Random rng = new Random();

    /**
     * 返回sqrt(i)*1024(牛顿迭代),i不大于0时返回0.
     */
    private static int sqrt(long i) {
        long j = 1048576L;
        if (i > 0L) {
            long scaled = i * 1048576L;
            long k;
            do {
                k = j;
            } while ((j = scaled / j + j >> 1) < k);
            return (int) k;
        }
        return 0;
    }

    /**
     * 返回rng.nextInt()的绝对值对i取模.
     */
    public static int random(int i) {
        // An argument of 0 throws ArithmeticException.
        return java.lang.Math.abs(rng.nextInt()) % i;
    }

    /**
     * 返回以i为起点,宽度为|i-j|的随机整数.
     */
    public static int randomRange(int i, int j) {
        // Equal bounds give a width of 0 and so also throw; randomRange(10, 4) yields 10 to 15.
        return random(java.lang.Math.abs(i - j)) + i;
    }

    /**
     * 判断两个矩形是否相交(含边界).
     */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, int v) {
        // Edges that only touch count as overlapping: x1 = 0, w1 = 10, x2 = 10 passes this test.
        if (x1 + w1 < x2) {
            return false;
        }
        if (x2 + w2 < x1) {
            return false;
        }
        if (y1 + h1 < y2) {
            return false;
        }
        if (y2 + h2 < y1) {
            return false;
        }
        return true;
    }

    /**
     * 计算从(x1,y1)到(x2,y2)以20为步长的每步x,y增量及步数,写入k[0],k[1],k[2].
     */
    public static final int[] computeStep(int h, int x1, int y1, int x2, int y2, int k[]) {
        if (k == null) {
            throw new NullPointerException("\u6570\u636e\u7f13\u51b2\u4e0d\u80fd\u4e3a\u7a7a!");
        }
        if (k.length < 3) {
            throw new ArrayIndexOutOfBoundsException("\u6570\u636e\u7f13\u51b2\u5b57\u8282\u4e0d\u8db3!");
        }
        byte subSteps = 20;
        long distanceSq = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        int distance = sqrt(distanceSq);
        // From (0,0) to (60,80) the distance is 102400 (100 times 1024), giving 5 steps of 12 in x
        // and 16 in y. A zero distance leaves k[0] and k[1] as they were.
        k[2] = ((distance / subSteps) >> 10);
        if (distance != 0) {
            k[0] = (((x2 - x1) * subSteps << 10) / distance);
            k[1] = (((y2 - y1) * subSteps << 10) / distance);
        }
        return k;
    }

    /**
     * 读取4个字节,按高位在前组合为int;offset未使用.
     */
    public static int readBigEndian(InputStream in, int offset) throws IOException {
        byte[] b = new byte[4];
        in.read(b);
        int len = b.length;
        int value = 0;
        for (int i = len - 1; i >= 0; i--) {
            // Byte 0 ends up most significant; bytes 00 00 01 02 give 258.
            value = (b[i] & 0xFF) << ((len - 1 - i) * 8) | value;
        }
        return value;
    }
}
