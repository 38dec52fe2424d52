/*
 * Request wrapper that hides an encoded jsessionid path parameter from callers. The constructor
 * trims the URI once at the first %3b or %3B marker and records whether anything was cut.
 * getRequestURI returns the trimmed copy, getRequestURL trims the same encoded marker, and
 * getPathInfo and getPathTranslated cut at the plain ;name= marker only when the URI had an
 * encoded one.
 */
package blackboard.platform.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class RequestSessionFilterRequest extends HttpServletRequestWrapper
{
  /**
   * Tomcat's session path parameter, as in ";jsessionid=" (the container's system property
   * org.apache.catalina.SESSION_PARAMETER_NAME, which Tomcat 7 has no constant for).
   */
  private static final String SESSION_PARAMETER_NAME = System.getProperty("org.apache.catalina.SESSION_PARAMETER_NAME", "jsessionid");
  private static final String DECODED_JSESSIONID = ';' + SESSION_PARAMETER_NAME + '=';
  private static final String ENCODED_JSESSIONID = "%3b" + SESSION_PARAMETER_NAME + '=';
  private static final String ENCODED_JSESSIONID_UPPER = "%3B" + SESSION_PARAMETER_NAME + '=';
  private final String _requestURI;
  private final boolean _foundJSessionId;

  public RequestSessionFilterRequest(HttpServletRequest request)
  {
    super(request);
    String requestURI = super.getRequestURI();
    // Only the percent-encoded marker is cut, with either case of the escape:
    // "/a/b.jsp%3bjsessionid=XYZ" becomes "/a/b.jsp".
    _requestURI = truncateEncoded(requestURI);
    _foundJSessionId = !requestURI.equals(_requestURI);
  }

  private String truncateEncoded(String input)
  {
    // Cutting at both forms in turn ends the string at whichever form appears first.
    return truncateString(truncateString(input, ENCODED_JSESSIONID), ENCODED_JSESSIONID_UPPER);
  }

  private String truncateString(String input, String searchFor)
  {
    if(null == input)
    {
      return null;
    }

    int index = input.indexOf(searchFor);
    if(index == -1)
    {
      return input;
    }

    return input.substring(0, index);
  }

  @Override
  public String getRequestURI()
  {
    return _requestURI;
  }

  @Override
  public String getPathInfo()
  {
    String pathInfo = super.getPathInfo();
    // A plain ;jsessionid= in the path info is left in place when the URI had no encoded marker.
    if(_foundJSessionId)
    {
      return truncateString(pathInfo, DECODED_JSESSIONID);
    }
    return pathInfo;
  }

  @Override
  public String getPathTranslated()
  {
    String pathTranslated = super.getPathTranslated();
    if(_foundJSessionId)
    {
      return truncateString(pathTranslated, DECODED_JSESSIONID);
    }
    return pathTranslated;
  }

  @Override
  public StringBuffer getRequestURL()
  {
    StringBuffer requestURL = super.getRequestURL();
    // With a null URL or no marker in the URI, the container's own buffer is returned rather than
    // a new one.
    if(_foundJSessionId && null != requestURL)
    {
      return new StringBuffer(truncateEncoded(requestURL.toString()));
    }
    return requestURL;
  }
}
