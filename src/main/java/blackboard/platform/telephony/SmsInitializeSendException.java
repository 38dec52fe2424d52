package blackboard.platform.telephony;

/**
 * Thrown when the SMS provider integration is not set up well enough to send anything.
 */
public class SmsInitializeSendException extends Exception
{
  private static final long serialVersionUID = 1L;

  public SmsInitializeSendException(String message)
  {
    super(message);
  }

  public SmsInitializeSendException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
