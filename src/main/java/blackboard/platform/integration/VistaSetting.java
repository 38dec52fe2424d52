/*
 * Finds the shared cookie domain for the current user through the authentication provider of the
 * first integration listed for that user. It returns null when that list is null or empty or the
 * provider gives null. Any exception is logged and swallowed, and the method then returns null.
 */
package blackboard.platform.integration;

import blackboard.persist.Id;
import blackboard.platform.integration.provider.AuthenticationProvider;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.integration.service.UserIntegrationManagerExFactory;
import blackboard.platform.log.LogServiceFactory;

import java.util.List;

public class VistaSetting
{
  public static String getFrontEndCookie()
  { 
    String cookieDomain = null;

    try
    {
      Id userId = IntegrationUtils.getCurrentUserId();
      List<Id> lst = UserIntegrationManagerExFactory.getInstance().getAllIntegrationIdsByUserId(userId, false);
      if(lst != null && !lst.isEmpty())
      {
        // Only the first id is used, so the order of the returned list decides which provider
        // answers.
        AuthenticationProvider provider = LmsProviderFactory.getAuthenticationProvider(lst.get(0));
        cookieDomain = provider.getSharedCookieDomain(userId);
        // Needs more than one character after trimming, so ".school.edu" becomes "school.edu"
        // while a blank or one-character value is returned as given.
        if(cookieDomain != null && cookieDomain.trim().length() > 1)
          // Drop the first character of the shared cookie domain.
          cookieDomain = cookieDomain.substring(1, cookieDomain.length());
      }
    } 
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Unexpected exception", e);
    }
    return cookieDomain;
  }
}
