public final class KeyFlags
{
    static int flags = 0x0000;
    
    private KeyFlags() {
    }
    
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
    public static boolean isFlagSet(int key)
    {
        return hasFlag(key,false);
    }
    public static boolean isGroupOne()
    {
        return hasFlag(-3,false) || hasFlag(52,false);
    }
    public static boolean isGroupTwo()
    {
        return hasFlag(-4,false) || hasFlag(54,false);
    }
    public static boolean isGroupThree()
    {
        return hasFlag(-1,false) || hasFlag(50,false);
    }
    public static boolean isGroupFour()
    {
        return hasFlag(-2,false) || hasFlag(56,false);
    }
    public static boolean isGroupFive()
    {
        return hasFlag(-5,false) || hasFlag(53,false);
    }
    public static boolean hasFlag(int key, boolean test)
    {
        return (boolean)((flags & toMask(key)) != 0);
    }
    
    public static void clearFlag(int mask)
    {
        flags &= ~toMask(mask);
    }
}
