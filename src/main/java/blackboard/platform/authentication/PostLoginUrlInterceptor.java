package blackboard.platform.authentication;

import blackboard.data.user.User;

/**
 * Allows manipulation of the PostLoginUrl for a user during the authentication process
 *  
 */
public interface PostLoginUrlInterceptor
{
  /**
   * This is the extension point id that interceptors are contributed under. Returning null from
   * getPostLoginUrl supplies no new entry URL.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.authPostLoginUrlInterceptor";

  /**
   * This method allows implementers to return a URL to be used as the user's entry point in Blackboard.
   * 
   * @param user the {@link User} object that is logging in
   * @param postLoginUrl the entry point URL originally specified as parameter during login
   * @return the URL that should be used as the user's entry point, may be null,. If no new entry URL
   *         is provided, return null.
   */
  public String getPostLoginUrl(User user, String postLoginUrl);

}
