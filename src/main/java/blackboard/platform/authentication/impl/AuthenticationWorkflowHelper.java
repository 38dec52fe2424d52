package blackboard.platform.authentication.impl;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.authentication.AuthenticationEvent;
import blackboard.platform.authentication.AuthenticationManager;
import blackboard.platform.authentication.AuthenticationProvider;
import blackboard.platform.authentication.AuthenticationProviderManagerEx;
import blackboard.platform.authentication.EventType;
import blackboard.platform.authentication.SessionManagerEx;
import blackboard.platform.authentication.ValidationStatus;
import blackboard.platform.authentication.ValidationSummary;
import blackboard.platform.session.BbSession;
import blackboard.util.BundleUtil;
import blackboard.util.StringUtil;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Class that can be used by other Plugins to perform an entire user pass
 * login workflow.
 *
 */
public class AuthenticationWorkflowHelper
{
  /**
   * Response result for processLogin
   */
  public static class LoginResult
  {
    /**
     * @return true if login was successful, false otherwise
     */
    public boolean isLoginSuccessful()   { return _loginSuccessful; }

    /**
     * @return User object if login was successful, null otherwise
     */
    public User getUser()  { return _user; }

    /**
     * @return error message, or null if login was successful
     */
    public String getMessage() { return _message; }

    /**
     * Sets to true if login successful, false otherwise
     * @param loginSuccessful
     */
    private void setLoginSuccessful(boolean loginSuccessful) { _loginSuccessful = loginSuccessful; }

    /**
     * sets user object for this result
     * @param user
     */
    private void setUser(User user)  { _user = user; }

    /**
     * Sets message associated with this result (e.g. error)
     * @param message
     */
    private void setMessage(String message) { _message = message; }

    private boolean _loginSuccessful;
    private User _user;
    private String _message;
  }

  /**
   * Returns true if the system is configured to use legacy authentication
   */
  public boolean isUsingLegacyAuth() {
    return AuthenticationProviderManagerEx.Factory.getInstance().isUsingLegacyAuth();
  }

  /**
   * Returns true if all enabled authentication providers support userid /
   * password directly
   */
  public boolean supportsProcessLogin()  {
    AuthenticationProviderManagerEx apm =AuthenticationProviderManagerEx.Factory.getInstance();
    // True only when the enabled providers and the user/password providers number the same. Only
    // the counts are compared. With no enabled providers both sizes are 0, so this returns true.
    return apm.loadEnabledAuthenticationProviders().size() ==
            apm.loadUserPassAuthenticationProviders(true).size();
  }

  /**
   * Processes a login with supplied username / password
   * @param username
   * @param password
   * @param request
   * @param response
   * @return an LoginResult object
   */
  public LoginResult processLogin(String username, String password,
            HttpServletRequest request, HttpServletResponse response) {
    SessionManagerEx sessionManager = SessionManagerEx.Factory.getInstance();
    AuthenticationManager authManager = AuthenticationManager.Factory.getInstance();

    BbSession session = sessionManager.getSession(request, response);
    // Validation runs while the pre-login session is still in place. The summary string becomes
    // the audit message for both the success and the failure event.
    ValidationSummary authSummary = authManager.validateUser(username, password, request);
    String summaryString = authSummary.toString();
    AuthenticationProvider provider = authSummary.getMatchingAuthenticationProvider();

    LoginResult loginResult = new LoginResult();
    // A Success status without a user is treated as a failed login.
    if(authSummary.getStatus() == ValidationStatus.Success && authSummary.getUser() != null) {
      // The old session is removed and a fresh one obtained before the user is attached, so the
      // authenticated user is never bound to the session held before login. Removal fires a logout
      // event only if that session had a provider recorded.
      sessionManager.removeSession(session, null, request);
      session = sessionManager.getSession(request, response);

      User user = authSummary.getUser();
      sessionManager.attachUserToSession(user, provider, session, summaryString, request);
      loginResult.setLoginSuccessful(true);
      loginResult.setUser(user);
      loginResult.setMessage(null);
    }else {
      String message = authSummary.getMessage();
      // Falls back to a generic invalid-credentials message when the provider supplied none.
      if(StringUtil.isEmpty(message))
        message = BundleUtil.getMessage("security", "auth.impl.invalid.credentials");
      // Only UserDenied is logged as a password failure. Every other non-success status, including
      // Continue and Error, is logged as a username failure.
      EventType eventType = authSummary.getStatus() == ValidationStatus.UserDenied ? EventType.FailedLogin_Password : EventType.FailedLogin_Username;
      // When no provider matched, the event carries Id.UNSET_ID. The failure event refers to the
      // pre-login session, since no new one is created on this path.
      AuthenticationEvent authEvent = new AuthenticationEvent(eventType, new Date(), authSummary.getAttemptedUsername(), summaryString, provider != null ? provider.getId() : Id.UNSET_ID, session, request);
      AuthenticationListenerHelper.Factory.getInstance().fireAuthenticationEvent(authEvent);
      loginResult.setLoginSuccessful(false);
      loginResult.setUser(null);
      loginResult.setMessage(message);
    }
    return loginResult;
  }

  public static IFactory<? extends AuthenticationWorkflowHelper> Factory = SingletonFactory.getFactory(AuthenticationWorkflowHelper.class);
}
