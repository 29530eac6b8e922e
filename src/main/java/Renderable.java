public interface Renderable
{
    void setSize(final int p0, final int p1);

    void attach(final StageRenderer p0);
}
