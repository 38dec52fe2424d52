package blackboard.platform.proxytool.impl;

/**
 * What OAuth signing of a request needs: the HTTP method and URL the request goes to, and the
 * consumer key and secret it is signed with.
 */
public class OAuthSecurityProfileArgs
{
  private final String _httpMethod;
  private final String _url;
  private final String _key;
  private final String _secret;

  public OAuthSecurityProfileArgs(String httpMethod, String url, String key, String secret)
  {
    _httpMethod = httpMethod;
    _url = url;
    _key = key;
    _secret = secret;
  }

  public String getHttpMethod()
  {
    return _httpMethod;
  }

  public String getUrl()
  {
    return _url;
  }

  public String getKey()
  {
    return _key;
  }

  public String getSecret()
  {
    return _secret;
  }
}
