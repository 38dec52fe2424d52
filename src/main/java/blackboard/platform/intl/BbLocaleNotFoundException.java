package blackboard.platform.intl;

import blackboard.base.NestedRuntimeException;

/**
 * Thrown when a requested locale cannot be found.
 *  
 */
public class BbLocaleNotFoundException extends NestedRuntimeException
{

    // //////////////////////////////////////////////////////////////////////////
    // Constructor methods.
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Class constructor.
      * @param msg The Bb message.
     */
    public BbLocaleNotFoundException(String msg)
    {
        // Unchecked exception, so callers are not forced to catch a missing locale.
        super(msg);
    }

    /**
     * Class constructor.
     * @param msg The Bb message.
     * @param nestedException The nested Bb exception.
     */
    public BbLocaleNotFoundException(String msg, Exception nestedException)
    {
        super(msg, nestedException);
    }

}
