/** An axis-aligned rectangle: hit boxes, body boxes and view bounds. */
public final class Rect implements HitboxProvider {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean intersects(Rect other) {
        return intersects(other.x, other.y, other.width, other.height);
    }

    public boolean intersects(int x, int y, int width, int height) {
        // Edges are exclusive: boxes that only touch do not intersect, e.g. x 0 width 10 against x
        // 10 width 5 fails since 10 < 10 is false.
        return x < this.x + this.width && this.x < x + width && y < this.y + this.height && this.y < y + height;
    }

    public boolean contains(int x, int y, int width, int height) {
        // True when the given box lies wholly inside this one; sharing an edge still counts.
        return x >= this.x && y >= this.y && x + width <= this.x + this.width && y + height <= this.y + this.height;
    }

    /**
     * The rectangle itself is returned, so changing the hit box changes this Rect.
     */
    public Rect getHitbox() {
        return this;
    }
}
