package blackboard.ls.ews;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

/**
 * 
 * Purpose: Notification system exception
 *
 */
public class NotificationSystemException extends RuntimeException
{
    /**
     * Default constructor
     */
    public NotificationSystemException()
    {
        super();
    }

    /**
     * Constructor with message
     * @param aMessageKey
     */
    public NotificationSystemException(String aMessageKey)
    {

        // The argument is a bundle key from the "ews" bundle, not the message text itself; the
        // text is looked up when the exception is built.
        super(bundle.getString(aMessageKey));
    }

    /**
     * Constructor with message and cause
     * @param aMessageKey
     * @param aCause
     */
    public NotificationSystemException(String aMessageKey, Throwable aCause)
    {
        super(bundle.getString(aMessageKey), aCause);
    }

    /**
     * Constructor with cause
     * @param aCause
     */
    public NotificationSystemException(Throwable aCause)
    {
        super(aCause);
    }

    /**
     * Constructor with message, arguments array and cause
     * @param aMessageKey
     * @param aParamArray
     * @param aCause
     */
    public NotificationSystemException(String aMessageKey, String[] aParamArray, Throwable aCause)
    {
        // Parameters are filled into the localized message for the key, and the cause is kept for
        // chaining.
        super(bundle.getString(aMessageKey, aParamArray), aCause);
    }
    
    /**
     * Constructor with messsage and arguments array
     * @param aMessageKey
     * @param aParamArray
     */
    public NotificationSystemException(String aMessageKey, String[] aParamArray)
    {
        super(bundle.getString(aMessageKey, aParamArray));
    }

    /**
     * Fixed so serialized instances stay compatible while the class shape is unchanged.
     */
    static final long serialVersionUID = 2781435835567360729L;
    
    /**
     * Loaded once when the class is first used; every message constructor depends on it.
     */
    static final BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("ews");
}
