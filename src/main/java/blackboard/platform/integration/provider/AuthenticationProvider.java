package blackboard.platform.integration.provider;

import blackboard.persist.Id;
import blackboard.platform.integration.PasswordChangeForcedException;
import blackboard.platform.integration.PasswordChangeRequiredException;

import java.util.Set;

import javax.servlet.http.Cookie;

/**
 * Interface for providers that support authentication in a Integration LMS Integration.
 */
public interface AuthenticationProvider extends IntegrationProvider
{
  /**
   * Attempt to login the user to the Integration LMS.
   * 
   * @param userId
   *          The user's LMS integration ID
   * @param passwd
   *          The users password
   * @return True if the password matches and the user has been logged in.
   * @throws PasswordChangeRequiredException
   *           Will include the password lock reason
   * @throws PasswordChangeForcedException
   *           When the user password requires to be updated
   */
  public boolean login(Id userId, String passwd) throws PasswordChangeRequiredException,
      PasswordChangeForcedException;

  /**
   * Log out the user and invalidate/expire the current cached authentication cookies and tokens.
   *
   * @param userId
   *          The user's LMS integration ID
   */
  public void logout(Id userId);

  /**
   * Get a set of cookies for this user. These cookies are used to look up the user's authentication
   * information maintained in the Integration service.
   * 
   * @param userId
   *          The user's LMS integration ID
   * @return The set of cookies needed to make calls on the Integration service
   */
  public Set<Cookie> getCookies(Id userId);

  /**
   * Set the cookies for this user. This is used to restore the state if the user was previously
   * logged in.
   * 
   * @param userId
   *          The user's LMS integration ID
   * @param cookies
   *          The set of cookies needed to make calls on the Integration LMS
   */
  public void setCookies(Id userId, Set<Cookie> cookies);

  /**
   * Get the set of user IDs from the input set which are actively logged in.
   * 
   * @param userIds
   *          The user IDs to check
   * @return The subset of above which are currently logged in.
   */
  public Set<Id> checkActivity(Set<Id> userIds);

  /**
   * Flush on account password cache. This is called when changing the password.
   * 
   * @param userId
   *          The user's LMS integration ID
   */
  public void flushCachedCredentials(Id userId);

  /**
   * Get the domain for the shared cookie used by this provider.
   * 
   * @param userId
   *          The user's LMS integration ID (of the currently logged in user)
   * @return The domain name
   */
  public String getSharedCookieDomain(Id userId);
}
