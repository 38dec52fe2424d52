/*
 * Stand-in for outside code that cannot be had here: the report engine's image value type.
 */
package jet.formula;

public class fImage {
    private byte[] _data;

    public void set(byte[] data) {
        _data = data;
    }
}
