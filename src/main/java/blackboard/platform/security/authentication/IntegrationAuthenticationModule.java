package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.PasswordChangeForcedException;
import blackboard.platform.integration.PasswordChangeRequiredException;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.launch.InternalLaunchHelper;
import blackboard.platform.integration.launch.LaunchHandler;
import blackboard.platform.integration.provider.AuthenticationProvider;
import blackboard.platform.integration.provider.NavigationProvider;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.integration.service.UserIntegrationManagerExFactory;
import blackboard.platform.integration.service.UserIntegrationManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.session.CookieUtil;
import blackboard.util.Base64Codec;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The IntegrationAuthenticationModule authenticates a user against the user's
 * highest priority integration.
 */
public class IntegrationAuthenticationModule extends BaseAuthenticationModule
{
  
  /** authentication type for integration */
  protected static final String AUTH_TYPE = "integration";

  /** username/password authentication case */
  private static final String PASSWORD_AUTHENTICATION = "pass_auth";

  private static final String STATE_PARM          = "integration-state";
  private static final String URL_PARAM           = "url";

  /**
   * Attempts to authenticate the user with the user's highest priority integration.
   * Returns the username in string form if authentication succeeds.
   */
  @Override
  public String doAuthenticate(HttpServletRequest request, HttpServletResponse response) throws BbAuthenticationFailedException, BbCredentialsNotFoundException
    {
      Map<String, String> authParams =  getDoAuthenticateParams(request);
      
      // Try authenticating the user with the old encoding (ISO-8859-1).
      String userName =  authenticate(request, authParams, "ISO-8859-1");
       
      // Only a null result, meaning the password was not accepted, leads to the second attempt. An
      // unknown user, a required password change or a persistence error throws from the first
      // attempt, and the secondary parameters are never tried.
      if (userName == null)
      {
        // Try authenticating the user with the secondary parameters and the UTF-16LE encoding.
        authParams =  getSecondaryDoAuthenticateParams(request);
        // Both attempts must return null before the user sees invalid credentials.
        userName = authenticate(request, authParams, "UTF-16LE");
        
          if (userName == null) {
              throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"));
          }

          
      }
      
      // Return the username.    
      return userName;
  }
  
  /**
   * Performs specific authentication logic based on the authParams used and the encoding provided.
   * 
   * @return the username, or null if the password was not accepted
   */
  private String authenticate(HttpServletRequest request, Map<String, String> authParams, String charSet) 
    throws BbAuthenticationFailedException, InvalidCredentialsException, BbCredentialsNotFoundException {
      String userName    = null;
      String password = null;

      // Missing parameters are reported as missing credentials, which is kept apart from wrong
      // credentials.
      if (authParams == null)
      {
        throw new BbCredentialsNotFoundException();
      }

      try
      {
        userName     = (String)authParams.get("user_id");
        password     = (String)authParams.get("encoded_pw");
  
        // Load the user by username:
        UserDbLoader userDbLoader = UserDbLoader.Default.getInstance();
        User user = userDbLoader.loadByUserName(userName);
        if (null == user)
        {
          throw new InvalidCredentialsException(getBundle().getString("auth.impl.general.error"));
        }
        // The user's highest priority integration alone decides which provider checks the
        // password.
        Id integrationId = UserIntegrationManagerExFactory.getInstance().getUsersHighestPriorityLmsIntegrationId(user.getId());
        AuthenticationProvider authProvider = LmsProviderFactory.getAuthenticationProvider(integrationId);
  
        // Log in using the provided password:
        boolean isAuthenticated = false;
        try {
            // A value that fails to decode reaches login as an empty string rather than raising an
            // error.
            String clearPassword = decodeBase64(password, charSet);
            isAuthenticated = authProvider.login(user.getId(), clearPassword);
                 
        }
        catch (PasswordChangeRequiredException ce)
        {
          // if the password has expired or needs to be changed, then call the method to add the required attributes
          // that redirect the user to the respective window
          boolean isForcedChange = false;
          // The forced variant is caught by this same handler; the flag chooses the forced-change
          // page over the expired-password page.
          if (ce instanceof PasswordChangeForcedException) {
            isForcedChange = true;
          }
  
          // A failure while building the redirect is only logged, so the authentication failure
          // below is thrown either way, and the login page is shown again.
          try {
            addChangePasswordAttributes(request, integrationId, user, isForcedChange);
          } catch (Exception e) {
            _logger.logError("Error in addChangePasswordAttributes: ", e);
          }
          // Authentication always fails here; requestAuthenticate then finds STATE_PARM on the
          // request when the password-change URL was built, and redirects to it.
          throw new BbAuthenticationFailedException(ce.getMessage(), null);
        }
        
        // Return the username if authentication passed.
        if (!isAuthenticated) {
            return null;
        }
        
      }
      catch (PersistenceException pe) {
          _logger.logDebug("Error processing authentication request: ", pe);
          // Persistence errors surface as a general authentication failure, with the cause
          // attached.
          throw new BbAuthenticationFailedException(getBundle().getString("auth.impl.general.error"), pe);
      }
      
      // Returns user_id exactly as received in the parameters, not the name on the loaded user.
      return userName;
  }
  
      
  private void addChangePasswordAttributes(HttpServletRequest request, Id integrationId, User user, boolean isForcedChange) throws Exception
  {
    AuthenticationProvider authProvider = LmsProviderFactory.getAuthenticationProvider(integrationId);
    NavigationProvider     navProvider  = LmsProviderFactory.getNavigationProvider(integrationId);

    String url;
    Id userId = user.getId();

    // Set the user on the current context
    ((ContextImpl)ContextManagerFactory.getInstance().getContext()).setUser(user);

    String relativeUrl = "webapps/login?action=logout";

    // The logout page is handed to the integration as the place to return to after the password
    // change.
    String target = UrlUtil.calculateFullUrl(request.getServerName(), UrlUtil.isLoginSSL(), relativeUrl);

    UserLmsIntegration userLmsInt = UserIntegrationManagerFactory.getInstance().getUserLmsIntegrationByUserId(integrationId, userId);

    if(null == userLmsInt)
    {
      // The caller catches this and only logs it.
      throw new IntegrationException("Could not find user");
    }

    String navUrl;
    if(isForcedChange) {
      navUrl = navProvider.getUserForcedChangePassword(userLmsInt,target);
    }
    else {
      navUrl = navProvider.getUserChangeExpiredPassword(userLmsInt,target);
    }

    url = InternalLaunchHelper.getInstance().getUrl(LaunchHandler.Type.Url,integrationId,navUrl);

    request.setAttribute(URL_PARAM,url);
    // Set only once the URL is, so a failure above leaves the ordinary failed login.
    request.setAttribute(STATE_PARM, PASSWORD_AUTHENTICATION);
    // Cached credentials are flushed after the URL is built, since the password is about to
    // change.
    authProvider.flushCachedCredentials(userId);
  }

  @Override
  public void requestAuthenticate(HttpServletRequest request, HttpServletResponse response) throws BbSecurityException
  {
    // Set by addChangePasswordAttributes earlier in the same request.
    String errorMsg = (String)request.getAttribute(STATE_PARM);

    if(StringUtil.isEqual(errorMsg,PASSWORD_AUTHENTICATION)) {
      try {
        // The session is set up for user_id even though doAuthenticate failed, and only then is
        // the browser sent to the integration's page. Any error here is only logged at debug
        // level.
        associateUserWithSession(request, response);

        response.sendRedirect((String)request.getAttribute(URL_PARAM));
      }
      catch (Exception e) {
        LogServiceFactory.getInstance().logDebug("Unexpected error",e);
      }

    }
    else {
      super.requestAuthenticate(request, response);
    }
  }

  private void associateUserWithSession(HttpServletRequest request, HttpServletResponse response) throws BbSecurityException, BbCredentialsNotFoundException
  {
    Map<String, String> authenticateParams = getDoAuthenticateParams(request);
    if (authenticateParams == null)
    {
      throw new BbCredentialsNotFoundException();
    }
    establishSession(request, response, (String)authenticateParams.get("user_id"));
  }

  /**
   * This method logs the user out of each and every integration of the user by
   * calling the respective integration provider's logout method.
   * <br/>
   * The session cookies reported by each integration's provider are also
   * deleted from the browser.
   */
  @Override
  public void doLogout(HttpServletRequest request, HttpServletResponse response) 
  {
    ContextManager cm = ContextManagerFactory.getInstance();
    Context ctx = cm.getContext();
    Id userId = ctx.getUserId();

    try 
      {
        List<Id> integrationIds = UserIntegrationManagerExFactory.getInstance().getAllIntegrationIdsByUserId(userId, true);
        // With no integration list, nothing is cleared, not even the active_integration cookie.
        if(null == integrationIds)
        {
          return;
        }

        for(Id integrationId : integrationIds) 
          {
            logoutFromIntegration(response, userId, integrationId);
          }

        // All providers are logged out before any integration cookie is removed. An exception in
        // either loop skips every later step and is only logged.
        for(Id integrationId : integrationIds) 
          {
            clearIntegrationCache(request, response, integrationId);
          }

        // clean up our cookie from the browser
        CookieUtil.removeCookie(request, response, "active_integration");
      }
    catch (Exception e) 
      {
        _logger.logDebug("Error processing authentication request: ", e);
      }
  }

  private void clearIntegrationCache(HttpServletRequest request, HttpServletResponse response, Id integrationId) 
  {
    // Each integration's cookie is named by its id's external string.
    CookieUtil.removeCookie(request, response, integrationId.getExternalString());
  }
  
  private void logoutFromIntegration(HttpServletResponse response, Id userId, Id integrationId) 
  {
    
    AuthenticationProvider authProvider = LmsProviderFactory.getAuthenticationProvider(integrationId);

    // get the cookies for the current integration and loop through them
    // and clear them from the browser
    Collection<Cookie> cookies = authProvider.getCookies(userId);
    if(null != cookies) 
    {
      for(Cookie cookie : cookies) 
      {
        Cookie deletedCookie = new Cookie(cookie.getName(), "");
        // copy the original cookie's attributes so the browser matches it
        deletedCookie.setDomain(cookie.getDomain());
        deletedCookie.setComment(cookie.getComment());
        deletedCookie.setPath(cookie.getPath());
        deletedCookie.setSecure(cookie.getSecure());
        deletedCookie.setVersion(cookie.getVersion());
        // Max age zero tells the browser to drop the cookie at once; the empty value replaces the
        // old one until then.
        deletedCookie.setMaxAge(0);
        response.addCookie(deletedCookie);
      }
    }

    authProvider.logout(userId);

  }
  
  
  @Override
  public String getAuthType()
  {
    return AUTH_TYPE;
  }
  
  private String decodeBase64(String enc, String charSet)
  {
    String str;
      
    try 
    {
      str = Base64Codec.decode(enc, charSet);
    } 
    catch (Exception e) 
    {
      // Any decoding error gives an empty string, never an exception.
      str = "";
    }

    return str;
  }
}
