/*
 * Exception carrying a message and, optionally, an underlying exception; both constructors only
 * forward to NestedException.
 */
package blackboard.db;

import blackboard.base.NestedException;

public class ConnectionNotAvailableException
  extends NestedException
{
  public ConnectionNotAvailableException(String msg)
  {
    super(msg);
  }

  /**
   * Use this form when wrapping a caught exception, so it is handed to NestedException with the
   * message.
   */
  public ConnectionNotAvailableException(String msg, Exception nestedException)
  {
    super(msg, nestedException);
  }
}
