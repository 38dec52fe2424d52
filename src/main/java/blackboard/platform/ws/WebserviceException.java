package blackboard.platform.ws;

/**
 * Fault returned to a web service client. The code is one of the WSFW codes of WsConstants and
 * leads the message, so the client sees it.
 */
public class WebserviceException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public WebserviceException(String code, String message)
  {
    super(code + ": " + message);
  }

  public WebserviceException(String code, String message, Throwable cause)
  {
    super(code + ": " + message, cause);
  }
}
