package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.config.ConfigurationService;
import blackboard.util.Base64Codec;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This class implements an LDAP compliant authentication module.
 * The module-level property keys are listed in {@link #LDAP_PROP_KEYS}; each configured server
 * is described by a sub-configuration read through {@link LDAPServerConfig}.
 */
public class LDAPAuthModule extends BaseAuthenticationModule implements IUserPassAuthModule
{
  /**
   * Value returned by getAuthType and used to look up the display name.
   */
  private static final String LDAP_AUTH_TYPE = "ldap";

  // LDAP prop keys
  private static final String PROP_NUM_SERVERS = "num_servers";
  private static final String PROP_LDAP_USER_NOT_FOUND_FALLBACK = "user_not_found_fallback_to_bb";
  private static final String PROP_LDAP_ERROR_FALLBACK = "error_fallback_to_bb";

  /**
   * Module-level keys; per-server keys are in LDAPServerConfig.LDAP_SERVER_PROP_KEYS.
   */
  public static final String[] LDAP_PROP_KEYS =
  {
    "impl",
    "use_challenge", PROP_NUM_SERVERS,
    PROP_LDAP_USER_NOT_FOUND_FALLBACK, PROP_LDAP_ERROR_FALLBACK,
  };

  private Vector<LDAPServerConfig> _vLdapServer = new Vector<LDAPServerConfig>();

  /**
   * Initializes the auth module from its configuration, creating one LDAPServerConfig per configured server.
   * Configuration problems are logged rather than thrown.
   */
  @Override
  public void init(ConfigurationService cfg)
  {
    setAuthTypeDisplayStr(HttpAuthConfig.getDisplayAuthType(getAuthType()));

    try
    {
      int _numServers = getNumServers();
      // Errors here are only logged, so the module may end up with no servers; authenticate then
      // rejects every login.
      if (_numServers <= 0)
      {
        throw new BbInsufficientArgs(getBundle().getString("auth.impl.ldap.min.num.servers"));
      }
      ArrayList<HttpAuthConfig> serverConfigs = _config.getSubConfigs();
      Iterator<HttpAuthConfig> cfgIterator = serverConfigs.iterator();
      int _numServerConfigs = serverConfigs.size();
      // The declared count must match the sub-configs exactly; on mismatch no server is added.
      if (_numServerConfigs != _numServers)
      {
        throw new BbInsufficientArgs(getBundle().getString("auth.impl.ldap.extra.servers"));
      }
      int serverNum = 0;
      while (cfgIterator.hasNext())
      {
        HttpAuthConfig config = (HttpAuthConfig) cfgIterator.next();
        serverNum++;
        // Servers are numbered from 1 in configuration order, which is also the order they are
        // tried.
        LDAPServerConfig ldapServerConfig = new LDAPServerConfig(config, serverNum);
        _vLdapServer.addElement(ldapServerConfig);
      }
    }
    catch (BbInsufficientArgs e)
    {
      _logger.logError(getClass().getName() + " : init : configuration error -> ", e);
    }

    try
    {
      validateConfig();
    }
    catch (BbInsufficientArgs e)
    {
      _logger.logError(getClass().getName() + " : init : " + e.getLocalizedMessage(), e);
    }
  }

  /**
   * Returns true if application should fallback to Blackboard authentication if an ldap error occurs.
   *
   * @return true if application should fallback to Blackboard authentication if an ldap error occurs.
   */
  public boolean getErrorFallbackToBb()
  {
    if (_config == null)
    {
      return false;
    }
    return ((Boolean) _config.getProperty(PROP_LDAP_ERROR_FALLBACK)).booleanValue();
  }

  /**
   * Returns true if application should fallback to Blackboard authentication if user is not found in the ldap server.
   *
   * @return true if application should fallback to Blackboard authentication if user is not found in the ldap server.
   */
  public boolean getUserNotFoundFallbackToBb()
  {
    if (_config == null)
    {
      return false;
    }
    return ((Boolean) _config.getProperty(PROP_LDAP_USER_NOT_FOUND_FALLBACK)).booleanValue();
  }

  /*
   * Protected so extensions can specify their own contexts
   */
  protected LDAPAuthContext createAuthContext(LDAPServerConfig config, String url)
    throws BbSecurityException
  {
    return config.getContextFactory().createAuthContext(config, url);
  }

  @Override
  protected String authenticate(
    String userName,
    String password,
    SessionStub sessionStub,
    boolean useChallenge,
    boolean isSecondary)
    throws BbAuthenticationFailedException, BbSecurityException
  {
    // Challenge/Response not supported by LDAP
    if (useChallenge)
    {
      throw new BbSecurityException(getBundle().getString("auth.impl.ldap.md5.enabled"));
    }

    _logger.logDebug(getClass().getName() + " : authenticating user " + userName);

    if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(password))
    {
      throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"));
    }

    // Secondary logins send the password as UTF-16LE bytes, primary ones as Latin-1, before
    // Base64.
    String encoding = isSecondary ? "UTF-16LE" : "LATIN1";
    String clearPassword = decodeBase64(password, encoding);
    // decodeBase64 returns "" on bad input, so malformed Base64 is rejected here as invalid
    // credentials.
    if (clearPassword == null || StringUtil.isEmpty(clearPassword))
    {
      throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"));
    }

    LDAPServerConfig cfg = null;

    if (_vLdapServer.size() == 0)
    {
      throw new BbSecurityException(getBundle().getString("auth.impl.ldap.min.num.servers"));
    }

    boolean bInitialBindSucceeded = false;
    boolean bUserFound = false;
    boolean bLdapError = false;

    LDAPAuthContext ctx = null;
    LDAPAuthContext ctxUser = null;

    String strUserLdapURL = null;
    String baseSearchFDN;

    ListIterator li = _vLdapServer.listIterator();

    while (li.hasNext()) // loop through defined servers until success/fatal failure is reached
    {
      cfg = (LDAPServerConfig) li.next();

      try // try to connect to server
      {
        // The search context always uses the server's configured URL, not the user's URL.
        ctx = createAuthContext(cfg, cfg.getLdapServerURL());

        if (cfg.getUsePrivilegedUserForSearch())
        {
          // bind with the priviledged user supplied during configuration
          ctx.bindWithUser(cfg.getUseSSL(), cfg.getPrivilegedUserFDN(), cfg
            .getPrivilegedUserPassword(), cfg.getDerefAliases(), cfg.getReferral(),
            cfg.getReferralLimit(), cfg.getTimeout());
        }
        else
        {
          // bind "anonymously" i.e. use a non-fdn user account
          // [ for all practical reasons it is a non-authorized/unprivileged account ]
          ctx.bindAnonymously(cfg.getUseSSL(), cfg.getDerefAliases(), cfg.getReferral(), cfg
            .getReferralLimit(), cfg.getTimeout());
        }

        // Recorded so a later miss can be told apart from never reaching any server.
        bInitialBindSucceeded = true;

        try // try to search LDAP for the supplied userName
        {
          // If the server URL already contains qualifiers, search from the URL's own context
          baseSearchFDN = cfg.urlHasQualifiers() ? "" : cfg.getBaseSearchFDN();

          // search and store distinguished name
          String strUserFDN = ctx.searchUser(baseSearchFDN, true, cfg.getUserTag(), userName);

          // no exception was thrown so we must have found the user
          bUserFound = true;

          // create full url
          strUserLdapURL = cfg.getLdapServerURL();

          // Add the base search FDN to the user's DN if the URL has qualifiers, otherwise append the DN to the URL
          if (cfg.urlHasQualifiers())
          {
            // e.g. search gives "cn=jo" and base "ou=p" giving "cn=jo,ou=p"; the URL is left
            // unchanged.
            strUserFDN = strUserFDN + "," + cfg.getBaseSearchFDN();
          }
          else
          {
            strUserLdapURL = strUserLdapURL + "/" + strUserFDN;
          }

          try // try to authenticate user
          {
            ctxUser = createAuthContext(cfg, strUserLdapURL);

            ctxUser.bindWithUser(cfg.getUseSSL(), strUserFDN, clearPassword, cfg.getDerefAliases(),
              cfg.getReferral(), cfg.getReferralLimit(), cfg.getTimeout());

            ctxUser.unbind();
            ctxUser = null;
          }
          catch (PasswordExpiredBindException e)
          {
            // Must be caught before BbBindException since it is a subclass.
            throw new PasswordExpiredException(getBundle().getString("auth.impl.password.expired"),
              e);
          }
          catch (BbBindException e)
          {
            // Don't fall back because invalid password
            throw new InvalidCredentialsException(getBundle()
              .getString("auth.impl.invalid.credentials"), e);
          }
          finally
          // unbind _ctxUser
          {
            // Closes both contexts on every exit from the user bind.
            if (ctxUser != null)
            {
              ctxUser.unbind();
              ctxUser = null;
            }
            if (ctx != null)
            {
              ctx.unbind();
              ctx = null;
            }
          }
        }
        catch (BbAuthenticationFailedException e)
        {
          // the found user failed to bind; pass the failure on without fallback
          throw e;
        }
        catch (BbNotInitializedException e)
        {
          /* something bad during context serch, can't be thrown by rest of logic */
          bLdapError = true;
          bUserFound = false;
          if (cfg.getLdapErrorFatal())
          {
            String errorDesc = getBundle().getString("auth.impl.ldap.search.error");
            _logger.logDebug(errorDesc, e);
            throw new BbSecurityException(errorDesc);
          }
          // Unless marked fatal, a search failure moves on to the next server.
          continue;
        }
        catch (BbNotFoundException e)
        {
          // raised by searchUser, try the next server
          continue;
        }
        catch (BbContextException e)
        {
          // Something bad happened during search,
          // assume this a communications error that we need to fail over from!
          bLdapError = true;
          if (cfg.getLdapErrorFatal())
          {
            throw new BbSecurityException("Error searching for user: " + e.getMessage());
          }
          continue;
        }
        catch (Exception e)
        {
          // Unexpected errors end the login at once, without trying other servers or fallback.
          String errorDesc = getBundle().getString("auth.impl.general.error");
          _logger.logDebug(errorDesc, e);
          throw new BbSecurityException(errorDesc);
        }
        finally // unbind _ctx
        {
          if (ctx != null)
          {
            ctx.unbind();
            ctx = null;
          }
        }
        // Reached only after a successful user bind; no further servers are tried.
        break;
      }
      catch (BbBindException e)
      {
        /* This error means we couldn't connect to this server */
        _logger.logDebug(getClass().getName() + " : Error connecting (BbBindException).");
        // A bind failure is logged and the loop moves to the next server with no fatal check.
        bLdapError = true;
        bUserFound = false;
      }
      finally // unbind ctx
      {
        if (ctx != null)
        {
          ctx.unbind();
          ctx = null;
        }
      }
    }

    if (!bUserFound)
    {
      // Server errors take precedence over "not found" when choosing fallback.
      if (bLdapError)
      {
        if (getErrorFallbackToBb())
        {
          // default to Blackboard authentication
          return super.authenticate(userName, password, sessionStub, useChallenge, isSecondary);
        }
        throw new BbSecurityException(getBundle().getString("auth.impl.ldap.exception.general"));
      }

      // If no server bound and no error was recorded, the loop ran zero times, which the size
      // check already prevents.
      if (bInitialBindSucceeded)
      {
        if (getUserNotFoundFallbackToBb())
        {
          // default to Blackboard authentication
          return super.authenticate(userName, password, sessionStub, useChallenge, isSecondary);
        }
        throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"));
      }
    }

    if (userName != null)
    {
      // Returned name is lower-case; it must also exist in the local user table.
      userName = userName.toLowerCase();
      try
      {
        // make sure user exists in DB
        UserDbLoader userDbLoader = UserDbLoader.Default.getInstance();
        userDbLoader.loadByUserName(userName);
      }
      catch (Exception e)
      {
        throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"),
            e);
      }
    }

    return userName;
  }

  public User getUserFromUsernamePassword(String username, String password)
    throws PersistenceException, BbSecurityException
  {
    try
    {
      // validate the user and return his username
      String validatedUsername = this.authenticate(username, encodeBase64(password), null /* no sessionStub */, false /* no challenge response mode*/, false /* not secondary auth */);
      // Returns null for unknown users and failed logins instead of throwing.
      if (validatedUsername == null)
      {
        return null;
      }
      User user = UserDbLoader.Default.getInstance().loadByUserName(validatedUsername);
      return user;
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
    catch (BbAuthenticationFailedException e)
    {
      return null;
    }
  }

  public String getRemoteUser(HttpServletRequest request)
    throws BbSecurityException
  {
    // This module only handles username and password logins.
    throw new BbSecurityException(getBundle().getString("auth.impl.ldap.no.remote.user"));
  }

  /**
   * Returns the number of LDAP servers configured.
   *
   * @return the number of LDAP servers configured.
   */
  public int getNumServers()
  {
    if (_config == null)
    {
      return 0;
    }
    return ((Integer) _config.getProperty(PROP_NUM_SERVERS)).intValue();
  }

  /**
   * Decode a Base64 string
   *
   * @param enc the String to decode
   * @param encoding the alphabet to decode it with
   *
   * @return the decoded String
   */
  private String decodeBase64(String enc, String encoding)
  {
    try
    {
      String str = Base64Codec.decode(enc, encoding);
      return str;
    }
    catch (Exception e)
    {
      // on any type of error, return the empty string
    }

    // Returning "" makes the caller reject the login as invalid credentials.
    return "";
  }

  /**
   * Encode a Latin-1 string to Base64, returning the empty string if there was an encoding error.
   *
   * @param enc the String to encode
   *
   * @return the encoded String
   */
  private String encodeBase64(String enc)
  {
    try
    {
      // Characters outside Latin-1 in the password may not encode as typed.
      return Base64Codec.encode(enc, "LATIN1");
    }
    catch (Exception e)
    {
      // on any type of error, return the empty string
    }

    return "";
  }

  @Override
  public String getAuthType()
  {
    return LDAP_AUTH_TYPE;
  }

  @Override
  public String[] getPropKeys()
  {
    return LDAP_PROP_KEYS;
  }
}
