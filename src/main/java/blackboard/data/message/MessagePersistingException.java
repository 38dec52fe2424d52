package blackboard.data.message;

/**
 * Failure storing or sending a course message.
 */
public class MessagePersistingException extends Exception
{
  public MessagePersistingException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
