/*
 * Unchecked wrapper for SMS failures; its only constructor takes a message and the cause.
 */
package blackboard.platform.telephony;

public class SmsRuntimeException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public SmsRuntimeException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
