public interface Renderable
{
    void setSize(final int x, final int y);

    void attach(final StageRenderer map);
}
