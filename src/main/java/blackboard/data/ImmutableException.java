/*
 * Unchecked exception whose message always starts with the same fixed sentence, with optional
 * caller detail in brackets.
 */
package blackboard.data;

/**
 * Class ImmutableException
 * 
 *
 */
public class ImmutableException extends RuntimeException
{
    private static String EXCEP_STR = "An immutable object can not be modified";

    /**
     * Constructor ImmutableException
     */
    public ImmutableException()
    {
        super(EXCEP_STR + ".");
    }

    /**
     * Constructor ImmutableException
     * 
     * @param str
     */
    public ImmutableException(String str)
    {
        // Example: str "title" yields "An immutable object can not be modified [title]."
        super(EXCEP_STR + " [" + str + "].");
    }
}
