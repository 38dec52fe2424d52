/*
 * Unchecked exception for observer-user failures; its four constructors only pass the message and
 * cause through to RuntimeException.
 */
package blackboard.persist.user.observer;

public class ObserverUserException extends RuntimeException
{
  private static final long serialVersionUID = -358942630255130534L;

  public ObserverUserException() {}
  public ObserverUserException(String message) { super(message); }
  public ObserverUserException(String message, Throwable cause) { super(message, cause); }
  public ObserverUserException(Throwable cause) { super(cause); }
  
  
}
