package blackboard.data.message;

/**
 * Failure reading a course message, its recipients or its body.
 */
public class MessageLoadingException extends Exception
{
  public MessageLoadingException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
