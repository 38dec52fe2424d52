package blackboard.util;

import java.util.UUID;

/**
 * Factory to obtain UUID values for objects that need unique ID values.
 */
public class UuidFactory
{
    /**
     * Generate a universally unique identifier which does
     * not contain any dash characters.
     * 
     * @return string containing a UUID value
     */
    public static synchronized String createUuid()
    {
        // The result is 32 hex characters with no dashes.
        return createFormattedUuid().replace("-", "");
    }

    /**
     * Generate a universally unique identifier.  This UUID String value
     * is formatted like the following:
     * 
     *    f3f5b6d3-c1cb-4213-84d6-a4c188b9fc0c
     *    
     * See JavaDoc documentation for java.util.UUID.toString() method.
     * 
     * @return string containing a UUID value
     */
    public static synchronized String createFormattedUuid()
    {
        // randomUUID gives a random-based (version 4) UUID.
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
}
