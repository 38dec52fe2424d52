package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.authentication.password.PasswordValidationAlgorithm;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.customlogin.impl.CustomLoginPageManagerImpl;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.Base64Codec;
import blackboard.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The default authentication module: users log in with the username and password kept in the
 * database (see {@link RDBMSAuthUtil}). Passwords are checked by the password validation
 * algorithms registered at blackboard.platform.authPasswordValidationAlgorithm; the other modules
 * extend this one and fall back to it.
 */
public class BaseAuthenticationModule implements HttpAuthModule
{
  /** Authentication type identifier string for this module */
  private static final String RDBMS_AUTH_TYPE = "rdbms";

  /** Request parameters of the login form; the password comes Base64 encoded, from Latin-1 or,
   * in the secondary parameter, from UTF-16LE */
  public static final String USER_ID_PARAM = "user_id";
  public static final String PASSWORD_PARAM = "encoded_pw";
  public static final String SECONDARY_PASSWORD_PARAM = "encoded_pw_unicode";

  private static final String PASSWORD_VALIDATION_EXTENSION_POINT = "blackboard.platform.authPasswordValidationAlgorithm";

  private static final String[] PROP_KEYS = { "impl", "use_challenge" };

  protected HttpAuthConfig _config = null;

  protected LogService _logger = LogServiceFactory.getInstance();

  private String _authTypeDisplayStr = null;

  /**
   * @return the type of the module the system uses unless configured otherwise
   */
  public static String getDefaultAuthType()
  {
    return RDBMS_AUTH_TYPE;
  }

  public String getAuthType()
  {
    return RDBMS_AUTH_TYPE;
  }

  public String[] getPropKeys()
  {
    return PROP_KEYS;
  }

  public void setConfig(HttpAuthConfig cfg)
  {
    _config = cfg;
  }

  public void init(ConfigurationService cfg)
  {
    setAuthTypeDisplayStr(HttpAuthConfig.getDisplayAuthType(getAuthType()));
    RDBMSAuthUtil.init(cfg);
  }

  /**
   * @throws BbInsufficientArgs if the module was given no configuration
   */
  protected void validateConfig() throws BbInsufficientArgs
  {
    if (_config == null)
    {
      throw new BbInsufficientArgs(getBundle().getString("auth.mgr.config.error"));
    }
  }

  protected BbResourceBundle getBundle()
  {
    return SecurityUtil.getBundle();
  }

  public String getAuthTypeDisplayStr()
  {
    return _authTypeDisplayStr;
  }

  protected void setAuthTypeDisplayStr(String authTypeDisplayStr)
  {
    _authTypeDisplayStr = authTypeDisplayStr;
  }

  /**
   * @return whether the module is configured for challenge-response logins
   */
  public boolean getUseChallenge()
  {
    return _config != null && _config.getUseChallenge();
  }

  /**
   * @return whether users are authenticated outside of the application
   */
  public boolean isExternalAuth()
  {
    return false;
  }

  public boolean suppressFirstLoadError(HttpServletRequest request)
  {
    return false;
  }

  /**
   * @return the login form's username and (encoded) password, null unless the request carries
   *         both
   */
  protected Map<String, String> getDoAuthenticateParams(HttpServletRequest request)
  {
    return getAuthenticateParams(request, PASSWORD_PARAM);
  }

  /**
   * @return the login form's username and the password encoded from UTF-16LE (under the key of
   *         the primary password), null unless the request carries both
   */
  protected Map<String, String> getSecondaryDoAuthenticateParams(HttpServletRequest request)
  {
    return getAuthenticateParams(request, SECONDARY_PASSWORD_PARAM);
  }

  private Map<String, String> getAuthenticateParams(HttpServletRequest request, String passwordParam)
  {
    String userName = request.getParameter(USER_ID_PARAM);
    String password = request.getParameter(passwordParam);
    if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(password))
    {
      return null;
    }
    Map<String, String> params = new HashMap<String, String>();
    params.put(USER_ID_PARAM, userName);
    params.put(PASSWORD_PARAM, password);
    return params;
  }

  /**
   * Authenticates the username and password of the request's login form; a password the primary
   * (Latin-1) parameter does not match is tried from the secondary (UTF-16LE) one.
   *
   * @return the username of the authenticated user
   * @throws BbCredentialsNotFoundException if the request carries no username or password
   * @throws BbAuthenticationFailedException if they do not authenticate a user
   */
  public String doAuthenticate(HttpServletRequest request, HttpServletResponse response)
    throws BbSecurityException, BbAuthenticationFailedException, BbCredentialsNotFoundException
  {
    Map<String, String> params = getDoAuthenticateParams(request);
    if (params == null)
    {
      throw new BbCredentialsNotFoundException();
    }
    SessionStub sessionStub = new SessionStub(request);
    try
    {
      return authenticate(params.get(USER_ID_PARAM), params.get(PASSWORD_PARAM), sessionStub, getUseChallenge(), false);
    }
    catch (InvalidCredentialsException e)
    {
      Map<String, String> secondary = getSecondaryDoAuthenticateParams(request);
      if (secondary == null)
      {
        throw e;
      }
      return authenticate(secondary.get(USER_ID_PARAM), secondary.get(PASSWORD_PARAM), sessionStub, getUseChallenge(), true);
    }
  }

  /**
   * Associates the request's session with the user of the given username.
   */
  protected void establishSession(HttpServletRequest request, HttpServletResponse response, String userName)
    throws BbSecurityException
  {
    new SessionStub(request).associateSessionWithUser(userName);
  }

  /**
   * Checks a username and password against the user table.
   *
   * @param password the password, Base64 encoded from Latin-1 (UTF-16LE for a secondary login)
   * @param useChallenge challenge-response logins are not checked by this module and fail
   * @return the username of the authenticated user
   * @throws BbAuthenticationFailedException if the password does not match the user's
   */
  protected String authenticate(String userName, String password, SessionStub sessionStub, boolean useChallenge,
                                boolean isSecondary)
    throws BbAuthenticationFailedException, BbSecurityException
  {
    if (useChallenge)
    {
      throw new BbSecurityException(getBundle().getString("auth.impl.general.error"));
    }
    if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(password))
    {
      throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"));
    }

    String clearPassword;
    try
    {
      clearPassword = Base64Codec.decode(password, isSecondary ? "UTF-16LE" : "LATIN1");
    }
    catch (Exception e)
    {
      throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"), e);
    }

    User user;
    try
    {
      user = UserDbLoader.Default.getInstance().loadByUserName(userName);
    }
    catch (KeyNotFoundException e)
    {
      throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.username"), e);
    }
    catch (PersistenceException e)
    {
      throw new BbSecurityException(getBundle().getString("auth.impl.general.error"), e);
    }

    if (StringUtil.isEmpty(clearPassword) || !isValidPassword(clearPassword, user.getPassword()))
    {
      throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"));
    }
    return user.getUserName();
  }

  /**
   * The first registered algorithm whose prefix the stored password carries (or that has none) and
   * that accepts the password decides; with none accepting it, the password is refused.
   */
  private boolean isValidPassword(String password, String dbPassword)
  {
    if (dbPassword == null)
    {
      return false;
    }
    Collection<PasswordValidationAlgorithm> algorithms =
        ExtensionRegistryFactory.getInstance().getExtensions(PASSWORD_VALIDATION_EXTENSION_POINT);
    for (PasswordValidationAlgorithm algorithm : algorithms)
    {
      String prefix = algorithm.getPrefix();
      if ((prefix == null || dbPassword.matches(String.format("^%s.*$", Pattern.quote(prefix))))
          && algorithm.validatePassword(password, dbPassword))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @return the login page, relative to the login application: the custom login page of the host's
   *         brand or of the system where one is set, else the stock one
   */
  protected String getRequestAuthenticateUri(HttpServletRequest request, HttpServletResponse response)
    throws IOException, SecurityException, FileNotFoundException, PersistenceException
  {
    return new CustomLoginPageManagerImpl().getLoginPageUrl(request.getServerName(), null);
  }

  /**
   * Shows the login page.
   */
  public void requestAuthenticate(HttpServletRequest request, HttpServletResponse response)
    throws BbSecurityException
  {
    try
    {
      request.getRequestDispatcher(getRequestAuthenticateUri(request, response)).forward(request, response);
    }
    catch (IOException | ServletException | PersistenceException e)
    {
      throw new BbSecurityException(getBundle().getString("auth.impl.forwarding.failure"), e);
    }
  }

  /**
   * Ends the login: the request's session is no longer bound to the user.
   */
  public void doLogout(HttpServletRequest request, HttpServletResponse response)
    throws BbSecurityException
  {
    new SessionStub(request).disassociateCurrentSessionAndUser();
  }
}
