/**
 * Exposes a short type code through getType.
 */
public interface Typed
{
    short getType();
}
