package blackboard.platform.security.authentication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This modules delegates to ExternalAuthModule but fulfills the default
 * in that class. Specifically, Windows authentication requires a remote user
 * that includes both domain and username. If a remote user is given without
 * a domain, a BbSecurityException will be thrown.
 */
public class WindowsAuthModule extends ExternalAuthModule
{

  private static final String[] PROP_KEYS = { "impl", "user_account", "def_key" };

  /**
   * {@inheritDoc}
   */
  public String[] getPropKeys()
  {
    return PROP_KEYS;
  }  

  /**
   * Users not found do not fall back to Blackboard authentication.
   * 
   * @return false
   */
  public boolean getUserNotFoundFallbackToBb()
  {
    return false;
  }

  /**
   * Errors do not fall back to Blackboard authentication.
   *  
   * @return false
   */
  public boolean getErrorFallbackToBb()
  {
    return false;
  }

  /**
   * The remote user must be given in the DOMAIN\USERNAME format. In addition,
   * when allowed domains are configured, only those domains may authenticate.
   * 
   * @param remoteUser the remote user name
   * @throws BbSecurityException if the remote user is invalid, not in Windows format or from a domain not allowed
   */
  protected void validateRemoteUser(String remoteUser)
          throws BbSecurityException
  {
    // Base validation runs first, so the format checks below only see input that passed it.
    super.validateRemoteUser(remoteUser);

    List<String> tokens = new ArrayList<String>();
    StringTokenizer stoke = new StringTokenizer(remoteUser, "\\");
    int tokenCount = stoke.countTokens();
    if (tokenCount != 2)
    {
      throw new BbSecurityException(getBundle().getString(
              "auth.external.invalid.remote.user"));
    }
    while (stoke.hasMoreTokens())
    {
      tokens.add(stoke.nextToken());
    }

    //Check the domain...
    String domain = tokens.get(0).trim();
    List<String> allowedDomains = getAllowedDomains();
    boolean domainFound = false;

    // A null or empty allowed-domain list accepts any domain.
    if(allowedDomains != null && !allowedDomains.isEmpty())
    {
      Iterator<String> domainIter = allowedDomains.iterator();

      while(domainIter.hasNext())
      {
        // Exact, case-sensitive comparison against the trimmed domain. The user part is not
        // checked here.
        domainFound = domain.equals(domainIter.next());

        if(domainFound)
          break;
      }

      if(!domainFound)
        throw new BbSecurityException(getBundle().getString("auth.external.invalid.domain"));
    }
  }

  @Override
  protected boolean externalUserAccountExceptionShouldBeRuntime()
  {
    return true;
  }
}
