/*
 * Callback that receives authentication events, registered as plugins under EXTENSION_POINT.
 */
package blackboard.platform.authentication;

public interface AuthenticationListener
{
  public static final String EXTENSION_POINT = "blackboard.platform.authListener";

  void onAuthenticationEvent(AuthenticationEvent event);
}
