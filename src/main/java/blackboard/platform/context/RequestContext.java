package blackboard.platform.context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A request context.  This has objects which are valid for the duration of the
 * request. It can be requested before authentication and would be correct.
 */
public interface RequestContext
{
  /**
   * Context attribute key for session locale
   */
  public static final String SESSION_LOCALE = "guest.session.locale";

  /**
   * Key for the HTTP session attribute. It is separate from SESSION_LOCALE, so the two keys must
   * stay distinct.
   */
  public static final String HTTP_SESSION = "request.http_session";
  /**
   * LOC'd string for browser locale
   *
   * @return LOC'd string
   */
  public String getBrowserLocale();

  /**
   * Returns the guest session locale
   *
   * @return guest locale
   */
  public String getGuestSessionLocale();

  /**
   * Returns the parameter value for the given key
   *
   * @param key the attribute key
   * @return the value associated with the key
   */
  public String getRequestParameter(String key);

  /**
   * Returns the request attribute value for the given key
   *
   * @param key the request attribute key
   * @return the value associated with the key
   */
  public Object getRequestAttribute(String key);

  /**
   * Returns the URL obtained from the servlet request
   *
   * @return String URL
   */
  public String getRequestUrl();
  
  /**
   * Returns HttpServletRequest object associated with this request.
   *
   * @return HttpServletRequest
   */
  public HttpServletRequest getRequest();

  /**
   * Returns HttpSession object associated with this request.
   *
   * @return HttpSession
   */
  public HttpSession getHttpSession();

  /**
   * Convenience method to map request IP to DNS name
   *
   * @return DNS hostname
   */
  public String getHostName();

  /**
   * Convenience method to get request IP
   *
   * @return the IP address
   */
  public String getIPAddress();

  /**
   * Gives access to the audit data collected for this request.
   */
  public AuditContainer getAuditContainer();
}
