package blackboard.platform.servlet;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Counterpart of {@link RequestSessionFilterRequest}: session ids passed in URLs are discarded,
 * so the container is kept from writing its session id into the URLs it encodes.
 */
public class RequestSessionFilterResponse extends HttpServletResponseWrapper
{
  public RequestSessionFilterResponse(HttpServletResponse response)
  {
    super(response);
  }

  @Override
  public String encodeURL(String url)
  {
    return url;
  }

  @Override
  public String encodeRedirectURL(String url)
  {
    return url;
  }

  @Override
  @Deprecated
  public String encodeUrl(String url)
  {
    return url;
  }

  @Override
  @Deprecated
  public String encodeRedirectUrl(String url)
  {
    return url;
  }
}
