/*
 * Contract for objects that read their state from, and write it to, data streams.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface Persistable {
    void load(DataInputStream stream);
    void save(DataOutputStream stream);
}
