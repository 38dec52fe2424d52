package blackboard.platform.messagequeue;

/**
 * Raised when a message queue or its broker fails.
 *
 */
public class MessageQueueException extends Exception
{
  private static final long serialVersionUID = 1L;

  public MessageQueueException(Throwable cause)
  {
    super(cause);
  }

  public MessageQueueException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
