public final class Point2 implements Typed
{
    public int posX;
    public int posY;
    public Point2(int posX, int posY)
    {
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Always reports type 0. The coordinates are public and mutable.
     */
    public final short getType()
    {
        return 0;
    }
}
