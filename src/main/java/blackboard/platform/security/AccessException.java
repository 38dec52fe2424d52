package blackboard.platform.security;

import blackboard.platform.intl.BundleManagerFactory;

/**
 * Exception indicating that a given access request has been denied.
 */
public class AccessException extends RuntimeException
{
  private final String _uid;

  /**
   * Create an object with a message.
   * 
   * @param message
   */
  public AccessException(String message, String uid)
  {
    super(message);
    _uid = uid;
  }

  /**
   * Generates the grand message for when someone is denied access. We
   * override this method so we can get the message from the bundle and
   * add the uid at the end of the message.
   * 
   * @return  This object's internationalized message.
   */
  @Override
  public String getMessage()
  {
    // The text is looked up on every call and combines the constructor message with the uid.
    // super.getMessage() is used here, since calling getMessage() would recurse into this
    // override.
    return BundleManagerFactory.getInstance().
      getBundle("common").
         getString("common.pair.paren",
                 super.getMessage(),getUid());
  }

  /**
   * Grabs the uid of the user who was denied access
   * 
   * @return String uid
   */
  public String getUid()
  {
    return _uid;
  }
}
