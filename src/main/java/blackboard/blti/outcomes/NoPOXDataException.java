package blackboard.blti.outcomes;

import java.io.IOException;

/**
 * Thrown when a response holds no POX (plain old XML) document that can be read; an I/O failure,
 * so senders that declare only IOException pass it on.
 */
public class NoPOXDataException extends IOException
{
  private static final long serialVersionUID = 1L;

  public NoPOXDataException(String message)
  {
    super(message);
  }

  public NoPOXDataException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
