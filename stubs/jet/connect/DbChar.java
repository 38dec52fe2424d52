/*
 * Stand-in for outside code that cannot be had here: the report engine's string value type.
 */
package jet.connect;

public class DbChar {
    private final String _value;

    public DbChar(String value) {
        _value = value;
    }

    public String get() {
        return _value;
    }

    public boolean isNull() {
        return _value == null;
    }
}
