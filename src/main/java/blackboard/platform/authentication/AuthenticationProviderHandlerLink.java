package blackboard.platform.authentication;

/**
 * Model class representing a custom link for an authentication provider handler.
 */
public class AuthenticationProviderHandlerLink
{
  /**
   * Both values are fixed at construction. Handlers return these links from getCustomLinks.
   */
  private final String _url;
  private final String _localizedName;

  public AuthenticationProviderHandlerLink(String url, String localizedName)
  {
    _url = url;
    _localizedName = localizedName;
  }

  public String getUrl()
  {
    return _url;
  }

  public String getLocalizedName()
  {
    return _localizedName;
  }
}
