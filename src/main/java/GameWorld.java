/**
 * World state reached through one accept overload per element type; conditions read it through
 * getFlags and findSprite.
 */
public interface GameWorld {
    boolean accept(StringItem item);

    boolean accept(RecordEntry entry);

    boolean accept(Marker marker);

    boolean accept(KindValue value);

    boolean accept(TypedValue value);

    boolean accept(Door door);

    boolean accept(Collidable collidable);

    boolean accept(Gate gate);

    boolean accept(Typed typed);

    /**
     * Find a named sprite in the current scene.
     *
     * @return the sprite if found, null otherwise
     */
    ActionVisitor findSprite(String name);

    /**
     * Get the raw map data byte array.
     *
     * @return byte array of map flags
     */
    byte[] getFlags();

    boolean accept(Weighted weighted);

    boolean hasFlag(int mask);
}
