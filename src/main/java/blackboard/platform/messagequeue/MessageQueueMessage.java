package blackboard.platform.messagequeue;

import blackboard.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Message is formed of string keys and basic data types values.
 */
public class MessageQueueMessage {

    /**
     * Holds only values that validValue accepts, and no entry has an empty key.
     */
    protected final Map<String, Object> _values = new HashMap<String, Object>();

    /**
     * @param key name of property - must be non-empty string
     * @param value value of property - must be a basic data types object, e.g. String, Long, etc....
     * @return the message to for fluent setting of values
     * @throws IllegalArgumentException if key is empty or value isn't a basic data type
     */
    public MessageQueueMessage set(final String key, final Object value) throws IllegalArgumentException {
        // A null value is accepted and stored, so get cannot tell a stored null from an absent
        // key.
        if (!StringUtil.isEmpty(key) && validValue(value)) {
            _values.put(key, value);
            return this;
        }
        // The same exception covers an empty key, even though the text names only the value.
        throw new IllegalArgumentException("Invalid value type: " + value);
    }

    /**
     * @param key name of property - must be non-empty string
     * @return the casted value or null if not present
     */
    public <T> T get(final String key) {
        // Unchecked cast. A wrong T fails with ClassCastException at the caller's assignment, not
        // here.
        final T t = (T)_values.get(key);
        return t;
    }

    /**
     * @return a read only set of entries
     */
    public Set<Map.Entry<String, Object>> getEntrySet() {
        // The entries cannot be changed through this view, but it is a live view, so later set
        // calls show through it.
        return Collections.unmodifiableSet(_values.entrySet());
    }

    /**
     * Accepts only null, String, the boxed primitives listed and byte[]. Other arrays and
     * collections are rejected.
     */
    private boolean validValue(final Object value) {
        return (value == null ||
                value instanceof String ||
                value instanceof Character ||
                value instanceof Boolean ||
                value instanceof Byte ||
                value instanceof Short ||
                value instanceof Long ||
                value instanceof Integer ||
                value instanceof Float ||
                value instanceof Double ||
                value instanceof byte[]);
    }

}
