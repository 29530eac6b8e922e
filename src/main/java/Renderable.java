/**
 * Objects that can be placed at coordinates and bound to a StageRenderer.
 */
public interface Renderable
{
    void spawnAt(final int x, final int y);

    void attach(final StageRenderer map);
}
