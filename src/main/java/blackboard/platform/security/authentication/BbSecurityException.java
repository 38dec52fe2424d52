package blackboard.platform.security.authentication;

import javax.servlet.http.HttpServletRequest;

/**
 * <p/>
 * Class: <code>BbSecurityException</code>
 * </p>
 * <p/>
 * <p/>
 * Description: Class for exceptions when authentication fails, authorization fails, or any of the other security
 * mechanisms fail or can't operate.
 * </p>
 *
 */
public class BbSecurityException extends Exception
{
  String _recallUrl = null;

  /**
   * Default constructor
   */
  public BbSecurityException()
  {
    super();
  }

  /**
   * Constructor for message
   *
   * @param strMsg
   */
  public BbSecurityException(String strMsg)
  {
    super(strMsg);
  }

  /**
   * Constructor for message and cause
   *
   * @param strMsg
   * @param exc
   */
  public BbSecurityException(String strMsg, Exception exc)
  {
    super(strMsg, exc);
  }

  /**
   * Constructor for HttpServlet request
   *
   * @param req
   */
  public BbSecurityException(HttpServletRequest req)
  {
    initRecallUrl(req);
  }

  /**
   * Constructor for message and HttpServlet request
   *
   * @param strMsg
   * @param req
   */
  public BbSecurityException(String strMsg, HttpServletRequest req)
  {
    super(strMsg);
    initRecallUrl(req);
  }

  /**
   * Constructor for message and url to recall when user logs in
   *
   * @param strMsg
   * @param recallUrl
   */
  public BbSecurityException(String strMsg, String recallUrl)
  {
    super(strMsg);
    _recallUrl = recallUrl;
  }

  /**
   * Sets the recall URL
   *
   * @param req
   */
  private void initRecallUrl(HttpServletRequest req)
  {
    _recallUrl = req.getQueryString() == null ? req.getRequestURI() : req.getRequestURI() + "?" + req.getQueryString();
  }

  /**
   * Returns the URL to go to after authenticating
   *
   * @return String
   */
  public String getRecallUrl()
  {
    return _recallUrl;
  }
}
