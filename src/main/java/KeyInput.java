/**
 * Maps phone key codes to single bits and answers key questions against one shared bit set,
 * pressedMask. The digit keys 48–57 ('0'–'9') and the codes -1 to -7 each get their own bit. Each
 * direction or fire query accepts either a negative code or its digit twin, such as -3 or '4' (52)
 * for left.
 */
public final class KeyInput
{
    static int pressedMask = 0x0000;
    
    private KeyInput() {
    }
    
    /**
     * Unknown codes give 0, so isKeyDown is false for them and clearKey leaves the mask as it was;
     * for example 53 ('5') maps to 4096, bit 12.
     */
    public static int toMask(int keyCode)
    {
        switch(keyCode)
        {
        case -7: return 32;
        case -6: return 16;
        case -5: return 64;
        case -4: return 8;
        case -3: return 4;
        case -2: return 2;
        case -1: return 1;
        case 48: return 128;
        case 49: return 256;
        case 50: return 512;
        case 51: return 1024;
        case 52: return 2048;
        case 53: return 4096;
        case 54: return 8192;
        case 55: return 16384;
        case 56: return 32768;
        case 57: return 65536;
        default: return 0x0000;
        }
    }
    public static boolean isKeyDown(int key)
    {
        return isKeyDown(key,false);
    }
    public static boolean isLeft()
    {
        return isKeyDown(-3,false) || isKeyDown(52,false);
    }
    public static boolean isRight()
    {
        return isKeyDown(-4,false) || isKeyDown(54,false);
    }
    public static boolean isUp()
    {
        return isKeyDown(-1,false) || isKeyDown(50,false);
    }
    public static boolean isDown()
    {
        return isKeyDown(-2,false) || isKeyDown(56,false);
    }
    public static boolean isFire()
    {
        return isKeyDown(-5,false) || isKeyDown(53,false);
    }
    public static boolean isKeyDown(int key, boolean test)
    {
        return (pressedMask & toMask(key)) != 0;
    }
    
    public static void clearKey(int keyCode)
    {
        pressedMask &= ~toMask(keyCode);
    }
}
