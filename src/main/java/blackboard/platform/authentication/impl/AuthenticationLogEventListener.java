/*
 * Passes every authentication event it is notified of straight to the shared authentication
 * logger, so listener notifications end up in the authentication log without any filtering here.
 */
package blackboard.platform.authentication.impl;

import blackboard.platform.authentication.AuthenticationEvent;
import blackboard.platform.authentication.AuthenticationListener;
import blackboard.platform.authentication.log.AuthenticationLogger;

public class AuthenticationLogEventListener implements AuthenticationListener
{
  public static final String EXTENSION_ID = "blackboard.platform.logEventAuthListener";

  public void onAuthenticationEvent(AuthenticationEvent event)
  {
    AuthenticationLogger.Factory.getInstance().logAuthenticationEvent(event);
  }
}
