package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.platform.config.ConfigurationService;
import blackboard.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A class extending {@link blackboard.platform.security.authentication.BaseAuthenticationModule
 * BaseAuthenticationModule} which provides basic support for authenticating against an external authentication system
 * against which the servlet container is already authenticated (e.g. CAS).
 * 
 */
public class ExternalAuthModule extends BaseAuthenticationModule
{

  /** Authentication type identifier string for this module (i.e. "webserver") */
  private static final String WEBSERVER_AUTH_TYPE = "webserver";

  /**
   * Key used to retrieve the remote user value (used to identify the user). This value should correspond to the replay
   * headers parameter passed by the external authentication system.
   */
  public static final String REMOTE_USER_KEY = "remote-user";

  /** Key used to retrieve the Blackboard user account action to take. */
  public static final String USER_ACCOUNT_MANAGEMENT_KEY = "user_account";

  /** Identifier for the user account action which will log the user in when the user reconciles an account */
  public static final String USER_ACCOUNT_RECONCILE = "reconcile";

  public static final String USER_ACCOUNT_AUTO_POPULATE = "create";

  /** Identifier for the user account action which will NOT log the user in when the user reconciles an account */
  public static final String USER_ACCOUNT_DENY = "deny";

  public static final String ALLOWED_DOMAINS_KEY = "allowed_domains";

  protected List<String> _allowedDomains = null;

  /** Key used to retrieve the Blackboard default password to take. */
  public static final String AUTH_PROPS_DEF_KEY = "def_key";

  /** Default properties keys for trusted auth module properties */
  private static final String[] PROP_KEYS = { "impl", USER_ACCOUNT_MANAGEMENT_KEY,
      ALLOWED_DOMAINS_KEY, AUTH_PROPS_DEF_KEY };

  /** Used to store the URI used to request Blackboard authentication (i.e. the login page) */
  protected String _requestAuthUri = null;
  
  /**
   * @see blackboard.platform.security.authentication.BaseAuthenticationModule#init(blackboard.platform.config.ConfigurationService)
   */
  public void init(ConfigurationService cfg)
  {
    super.init(cfg);
    if (isReconcileAccount())
    {
      _requestAuthUri = "reconcile-account.jsp";
    }
  }

  @SuppressWarnings("static-method")
  /**
   * Indicates whether or not an external authentication error should fallback to the the Authentication Module
   * configured by the 'impl' property. Override this method to provide custom functionality for this. By default,
   * returns false.
   * 
   * @return true if an external authentication error should fallback to the configured 'impl'
   */
  public boolean getErrorFallbackToBb()
  {
    return false;
  }
  
  @SuppressWarnings("static-method")
  /**
   * Indicates whether or not an external authentication user not found should fallback to the the Authentication
   * Module configured by the 'impl' property. Override this method to provide custom functionality for this. By
   * default, returns false.
   * 
   * @return true if an external authentication user not found should fallback to the configured 'impl'
   */
  public boolean getUserNotFoundFallbackToBb()
  {
    return false;
  }
  
  /**
   * Return the value configured for the user account management option. Returns null in the average default case as no
   * user account management option is required or provided.
   * 
   * @return the value of the configured user account option
   */
  public String getUserAccountAction()
  {
    if (_config == null)
    {
      return null;
    }
    return (String) _config.getProperty(USER_ACCOUNT_MANAGEMENT_KEY);
  }

  /**
   * Returns whether reconciliation is configured for the user accounts management option
   * 
   * @return true if the value of the configured user account option is reconciliation
   */
  public boolean isReconcileAccount()
  {
    return USER_ACCOUNT_RECONCILE.equals(getUserAccountAction());
  }

  public boolean isAutoPopulate()
  {
    return USER_ACCOUNT_AUTO_POPULATE.equals(getUserAccountAction());
  }

  /**
   * Returns whether access is denied for the user accounts management option
   * 
   * @return true if the value of the configured user account option is access denied
   */
  public boolean isDeny()
  {
    return USER_ACCOUNT_DENY.equals(getUserAccountAction());
  }

  /**
   * Return the auth type defined for this module
   * 
   * @return the webserver auth type identifier
   */
  @SuppressWarnings("static-method")
  public String getAuthType()
  {
    return WEBSERVER_AUTH_TYPE;
  }

  /**
   * Returns whether or not this module uses external authentication. By default, returns true.
   * 
   * @return true if this module uses external authentication (e.g. CAS), false otherwise
   */
  @SuppressWarnings("static-method")
  public boolean isExternalAuth()
  {
    return true;
  }

  public List<String> getAllowedDomains()
  {
    if (_config == null)
    {
      return null;
    }

    if (_allowedDomains == null)
    {
      List<String> list = new ArrayList<String>();
      String domains = (String) _config.getProperty(ALLOWED_DOMAINS_KEY);
      if (!StringUtil.isEmpty(domains))
      {
        // Domains list is comma delimited
        StringTokenizer stoke = new StringTokenizer(domains.trim(), ",");
        while (stoke.hasMoreTokens())
        {
          list.add(stoke.nextToken());
        }
      }
      _allowedDomains = list;
    }

    return _allowedDomains;
  }

  /** Gets the required registration property keys used when loading per-instance configuration properties. */
  public String[] getPropKeys()
  {
    return PROP_KEYS;
  }

  /**
   * Authenticates the request using the remote user value provided in the request.
   * 
   * @return The Blackboard username associated with the remote user value passed in from the configured web server
   *         (Apache, etc.), or the username established through reconciliation.
   */
  public String doAuthenticate(HttpServletRequest request, HttpServletResponse response)
      throws BbSecurityException, BbAuthenticationFailedException, BbCredentialsNotFoundException
  {
    String userId = null;
    User user = null;
    ExternalUserAccount externalAccount = null;
    String remoteUser = authenticate(request);

    // Ensure remote user value is primed for reconcile-account jsp
    boolean remoteUserHeaderSet = StringUtil.notEmpty(remoteUser);

    if (remoteUserHeaderSet)
    {
      request.setAttribute(REMOTE_USER_KEY, remoteUser);
    }

    if (remoteUserHeaderSet)
    {
      _logger.logDebug("REMOTE_USER header is set in the request as: " + remoteUser);
    }

    // A valid bb user is associated with the remote user value in the user credentials mapping table
    if (remoteUserHeaderSet)
    {
      try
      {
        externalAccount = new ExternalUserAccount(remoteUser);
        user = externalAccount.getAssociatedBbUser();
        if (user != null && user.getId().isSet())
        {
          userId = user.getUserName();
        }
      }
      catch (Exception e)
      {
        _logger.logDebug("Failed to identify user associated with REMOTE_USER value in the request.", e);
      }
    }

    boolean remoteUserAlreadyAssociated = remoteUserHeaderSet && user != null && StringUtil.notEmpty(userId);

    if (remoteUserAlreadyAssociated)
    {
      _logger.logDebug("REMOTE_USER \"" + remoteUser + "\" is associated with Blackboard username \"" + userId + "\".");
    }

    Map<String, String> authParams = getDoAuthenticateParams(request);
    boolean authParamsSet = authParams != null && !authParams.isEmpty();
    
    //Fail gracefully if we don't get anything to reconcile with
    if (isReconcileAccount() && !authParamsSet && !remoteUserHeaderSet)
    {
      throw new RuntimeException(getBundle().getString("auth.impl.general.error"));
    }

    // 1) If the remote user is already associated with a local bb user account and parameters were given from the
    // reconcile-account jsp (user name and password), throw an error
    if (remoteUserAlreadyAssociated)
    {
      if (authParamsSet)
      {
        throw new RuntimeException(getBundle().getString("auth.impl.invalid.request"));
      }

      return userId;
    }

    // 2) Update local bb user account accordingly if external user not already associated with local accounts
    if (isDeny())
    {
      throw new RuntimeException(getBundle().getString("auth.impl.external.deny"));
    }

    boolean credentialsAreValid = false;
    // 3) Local Blackboard authentication for the provided credentials if external user not already associated to a
    // local account
    if (isReconcileAccount() && remoteUserHeaderSet && authParamsSet)
    {
      userId = super.doAuthenticate(request, response);
      credentialsAreValid = StringUtil.notEmpty(userId);
    }

    if (isReconcileAccount() && remoteUserHeaderSet && credentialsAreValid)
    {
      // The credentials are valid and remote user is not already associated with a local bb user account, so associate
      // the external user account with the identified local user account
      try
      {
        externalAccount = new ExternalUserAccount(remoteUser, userId);
        externalAccount.associateWithBbUser();
      }
      catch (Exception e)
      {
        String errorDesc = getBundle().getString("auth.external.reconcile.error");
        _logger.logError(errorDesc, e);
        if (externalUserAccountExceptionShouldBeRuntime())
        {
          throw new RuntimeException(errorDesc);
        }
        else
        {
          throw new BbSecurityException(errorDesc);
        }
      }
    }

    return userId;
  }

  /**
   * Return the user ID for an authenticated external user. If the user's ID cannot be established, throws an exception as defined by
   * {@link #validateRemoteUser(String)}.
   * 
   * @param request
   *          the user's servlet request
   * @return the ID string for the user
   * @throws BbSecurityException
   *           if the user's identity cannot be established
   */
  protected String authenticate(HttpServletRequest request) throws BbSecurityException
  {
    String remoteUser = getRemoteUser(request);

    try
    {
      validateRemoteUser(remoteUser);
    }
    catch (BbSecurityException bse)
    {
      String errorDesc = getBundle().getString("auth.external.invalid.remote.user");
      _logger.logInfo(errorDesc + ":" + remoteUser, bse);
      if (externalUserAccountExceptionShouldBeRuntime())
      {
        throw new RuntimeException(errorDesc);
      }
      else
      {
        throw bse;
      }
    }

    return remoteUser;
  }

  /**
   * Subclasses may override this method for custom validation of the remote user value.
   * 
   * @throws BbSecurityException
   */
  protected void validateRemoteUser(String remoteUser) throws BbSecurityException
  {
    if (StringUtil.isEmpty(remoteUser))
    {
      throw new BbSecurityException(getBundle().getString("auth.external.no.remote.user"));
    }
  }

  /**
   * @see blackboard.platform.security.authentication.BaseAuthenticationModule#getDoAuthenticateParams()
   */
  protected Map<String, String> getDoAuthenticateParams(HttpServletRequest request)
  {
    Map<String, String> authParams = super.getDoAuthenticateParams(request);

    if (authParams != null)
    {
      String remoteUserParam = request.getParameter(REMOTE_USER_KEY);

      if (StringUtil.isEmpty(remoteUserParam))
      {
        remoteUserParam = (String) request.getAttribute(REMOTE_USER_KEY);
      }

      _logger.logDebug(this.getClass().getName() + " : getDoAuthenticateParams : remoteUserParam=" + remoteUserParam);

      if (remoteUserParam != null)
      {
        authParams.put(REMOTE_USER_KEY, remoteUserParam);
      }
    }
    return authParams;
  }

  /**
   * Gets the remote user value (user identifier) from the servlet request.
   * 
   * @param request
   *          the (Http)ServletRequest
   * @return the remote user value (user identifier) in the servlet request, or null if not set
   */
  public String getRemoteUser(HttpServletRequest request)
  {
    String remoteUser = request.getRemoteUser();
    if (StringUtil.isEmpty(remoteUser))
    {
      remoteUser = request.getHeader(getRemoteUserKey());
      if (StringUtil.isEmpty(remoteUser))
      {
        remoteUser = (String) request.getAttribute(getRemoteUserKey());
      }
      if (StringUtil.isEmpty(remoteUser))
      {
        remoteUser = null;
      }
    }
    return remoteUser;
  }

  /**
   * Return the request header key used in the servlet request to pass in the remote user value. Returns
   * {@link #REMOTE_USER_KEY} by default. Subclasses can override this to return a key corresponding to an alternate
   * header key used by the web server.
   * 
   * @return the request header key used to pass in the remote user value.
   */
  @SuppressWarnings("static-method")
  protected String getRemoteUserKey()
  {
    return REMOTE_USER_KEY;
  }

  /**
   * Will provide the login page URI configured for this authentication module.
   * 
   * @return the login page URI as configured for this authentication module.
   */
  protected String getRequestAuthenticateUri(HttpServletRequest request, HttpServletResponse response)
      throws IOException, SecurityException, FileNotFoundException, PersistenceException
  {
    String authUri = getRemoteUserUri(request, response);

    if (authUri == null)
    {
      String errorDesc = getBundle().getString("auth.impl.forwarding.failure");
      _logger.logDebug(errorDesc + "  The system was unable to discover "
          + "the appropriate login page for this authentication request.");
      throw new SecurityException(errorDesc);
    }
    return authUri;
  }

  /**
   * Returns the URI to use within Blackboard if the remote user value is present in the servlet request. If the value
   * is not present, but configuration specifies fallback to the local login page, that login page URI is used instead.
   * 
   * @param request
   *          the (Http)ServletRequest
   * @param response
   *          the (Http)ServletResponse
   * @return the URI.
   * @throws IOException
   * @throws SecurityException
   * @throws FileNotFoundException
   * @throws PersistenceException
   */
  protected String getRemoteUserUri(HttpServletRequest request, HttpServletResponse response) 
      throws IOException, SecurityException, FileNotFoundException, PersistenceException
  {
    String uri = null;
    String remoteUser = getRemoteUser(request);
    if (remoteUser != null && (remoteUser.length() > 0))
    {
      if (isDeny())
      {
        throw new SecurityException(getBundle().getString("auth.impl.external.deny"));
      }
      else if (StringUtil.notEmpty(_requestAuthUri))
      {
        uri = '/' + _requestAuthUri;
      }
    }
    else if (getErrorFallbackToBb() || getUserNotFoundFallbackToBb())
    {
      uri = super.getRequestAuthenticateUri(request, response);
    }

    if (uri == null)
    {
      String errorDesc = getBundle().getString("auth.impl.forwarding.failure");
      _logger.logDebug(errorDesc + "  The system was unable to discover "
          + "the appropriate login page for this authentication request.");
      throw new SecurityException(errorDesc);
    }

    return uri;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.security.authentication.BaseAuthenticationModule#suppressFirstLoadError(javax.servlet.http.
   * HttpServletRequest )
   */
  public boolean suppressFirstLoadError(HttpServletRequest request)
  {
    // Authentication for external auth modules should entirely happen outside of the application
    return false;
  }

  protected boolean externalUserAccountExceptionShouldBeRuntime()
  {
    return false;
  }
}
