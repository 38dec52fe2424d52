package blackboard.platform.security.authentication;

import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Low-level context for interfacing directly with an LDAP server. Used by the {@link LDAPAuthModule}.
 */
public class LDAPAuthContext
{
  /**
   * JNDI provider class named in the environment; the context is always built through this
   * factory, never looked up.
   */
  private static final String LDAP_DIRECTORY_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
  private static final String LDAP_DEREF_ALIASES = "java.naming.ldap.derefAliases";
  private static final String LDAP_REFERRAL_LIMIT = "java.naming.ldap.referral.limit";
  /**
   * Provider-specific key for the connect timeout, in milliseconds as a string, e.g. "60000".
   */
  private static final String LDAP_CONNECT_TIMEOUT = "com.sun.jndi.ldap.connect.timeout";
  private LDAPServerConfig _config;
  private String _strLdapServerURL;
  private LdapContext _ctxLdapDir;
  private LDAPAuthErrorHandler _errorHandler;
  /**
   * Prefix for every debug line so LDAP output can be picked out of the shared log.
   */
  private final String LDAP_AREA = "LDAPAuth:";
  private LogService _logger = null;

  /**
   * Constructs this class.
   */
  public LDAPAuthContext(LDAPServerConfig config, String url)
  {
    // A null handler means authentication failures surface as BbBindException from bindWithUser.
    this(config, url, null);
  }

  /**
   * Constructs this class.
   */
  public LDAPAuthContext(LDAPServerConfig config, String url, LDAPAuthErrorHandler handler)
  {
    _config = config;
    _strLdapServerURL = url;
    _errorHandler = handler;
    _ctxLdapDir = null;
    _logger = LogServiceFactory.getInstance();
  }

  ////////////////////////////////////////////////////////////
  // Protected
  ////////////////////////////////////////////////////////////
  @Override
  protected void finalize()
  {
    // Closes any context left open if the caller never called unbind.
    unbind();
  }

  /**
   * This method is should be called soon after creating this class.
   *
   * @exception BbBindException if the initial context could not be created
   */
  public void bindAnonymously(
    boolean bUseSSL,
    String derefAliases,
    String referral,
    String referralLimit,
    String timeout)
    throws BbBindException
  {
    // Rebinding must not leak the previous context, so it is closed and cleared first.
    unbind(); // clear _ctxLdapDir if necessary
    // Initialize everything required to make the connection to the LDAP server but not actually make the connection yet.
    // - The actual connection [ establishment and maintenance ] is done internally by JNDI.
    Hashtable<String, String> env = initializeBind(bUseSSL, derefAliases, referral, referralLimit, timeout);

    // Do an anonymous bind [ i.e. don't send any authentication information. ]
    try
    {
      _logger.logDebug(LDAP_AREA + "Getting initial context.");
      // No principal or credentials are in env, so the server sees an anonymous bind.
      _ctxLdapDir = new InitialLdapContext(env, null);
    }
    catch (NamingException e)
    {
      _logger.logDebug(LDAP_AREA + "Naming exception binding anonymously", e);
      throw new BbBindException(SecurityUtil.getBundle().getString(
          "auth.impl.ldap.anonymous.bind.general.exception"), e);
    }
    catch (Exception e)
    {
      // Any other failure, such as a runtime error from the provider, is reported with the same
      // message so callers see only BbBindException.
      _logger.logDebug(LDAP_AREA + " exception binding anonymously", e);
      throw new BbBindException(SecurityUtil.getBundle().getString(
          "auth.impl.ldap.anonymous.bind.general.exception"), e);
    }
  }

  /**
   * This methos behaves like bindAnonymously with the exception that it will attempt to bind with a specific user's
   * credentials.
   *
   * @exception BbBindException If the bind fails. An authentication failure is passed to the registered
   *            LDAPAuthErrorHandler if there is one; otherwise it is reported as a BbBindException.
   */
  public void bindWithUser(
    boolean bUseSSL,
    String fdnUser,
    String pwd,
    String derefAliases,
    String referral,
    String referralLimit,
    String timeout)
    throws BbBindException
  {
    // Only the DN is logged; the password never reaches the log.
    _logger.logDebug(LDAP_AREA + "Bind with user:" + fdnUser);
    // close any previously open context
    unbind();

    Hashtable<String, String> env = initializeBind(bUseSSL, derefAliases, referral, referralLimit, timeout);

    /**
     * Create the context without credentials first, then add the user's credentials and reconnect.
     */
    try
    {
      // At this point the context is bound anonymously; a failure here is a connection problem,
      // not bad credentials.
      _ctxLdapDir = new InitialLdapContext(env, null);

      try
      {
        /**
         * Set the user's credentials in the environment and reconnect so that the server binds as this user.
         */
        // An empty password would make the server treat the bind as unauthenticated.
        if (StringUtil.isEmpty(pwd))
        {
          throw new AuthenticationException("Empty password");
        }
        _ctxLdapDir.addToEnvironment(Context.SECURITY_AUTHENTICATION, "simple");
        _ctxLdapDir.addToEnvironment(Context.SECURITY_PRINCIPAL, fdnUser);
        _ctxLdapDir.addToEnvironment(Context.SECURITY_CREDENTIALS, pwd);

        // Reconnect makes the server bind again with the credentials just added; a wrong password
        // raises AuthenticationException here.
        _ctxLdapDir.reconnect(null);
      }
      catch (AuthenticationException err)
      {
        // With no handler the failure escapes to the outer NamingException catch and becomes a
        // BbBindException.
        if (null == _errorHandler)
        {
          // no error handler has been registered, so let the outer handler report it
          throw err;
        }
        // The handler may throw a more specific BbBindException, such as a password-expired one;
        // if it returns normally the bind is treated as done.
        _errorHandler.handleAuthenticationException(this, err);
      }
    }
    catch (NamingException e)
    {
      _logger.logDebug(LDAP_AREA + "Naming exception binding with user", e);
      throw new BbBindException(SecurityUtil.getBundle().getString("auth.impl.ldap.bind.general.exception"), e);
    }
  }

  /**
   * Sets up the enviornment vaariales needed to create the initial ldap context using JNDI.
   */
  private Hashtable<String, String> initializeBind(
    boolean bUseSSL,
    String derefAliases,
    String referral,
    String referralLimit,
    String timeout)
  {
    // A fresh table per bind, so settings from one bind never leak into another.
    Hashtable<String, String> env = new Hashtable<>(10);
    env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_DIRECTORY_CONTEXT_FACTORY);
    env.put(Context.PROVIDER_URL, _strLdapServerURL);

    // deref_aliases
    env.put(LDAP_DEREF_ALIASES, derefAliases);
    // referral
    env.put(Context.REFERRAL, referral);
    // referral_limit
    env.put(LDAP_REFERRAL_LIMIT, referralLimit);
    // server_timeout
    env.put(LDAP_CONNECT_TIMEOUT, timeout);

    // SSL is chosen by the flag rather than by the URL scheme.
    if (bUseSSL)
    {
      _logger.logDebug(LDAP_AREA + "Using SSL.");
      env.put(Context.SECURITY_PROTOCOL, "ssl");
    }

    return env;
  }

  /**
   * Closes the current LDAP context, if any.
   */
  public void unbind()
  {
    if (_ctxLdapDir != null)
    {
      try
      {
        _ctxLdapDir.close();
      }
      catch (NamingException e)
      {
        _logger.logError(LDAP_AREA + " Using SSL : " + e.getMessage());
      }
      // Cleared even when close fails, so the next bind or searchUser sees an unbound context.
      _ctxLdapDir = null;
    }
  }

  /**
   * This is an extremenly simplistic way to get the full distringuised name of a given login name for a given directory.
   * Note : bind() should have been called prior to calling this method else a BbNotInitializedException will be
   * thrown.
   *
   * @exception BbNotInitializedException if no context is bound
   * @exception BbNotFoundException if the user was not found
   * @exception BbContextException if the search failed
   */
  public String searchUser(String strSearchCtx, boolean bSubTree, String strUserTag, String strUser)
    throws BbNotInitializedException, BbNotFoundException, BbContextException
  {
    // searchUser needs a prior successful bind.
    if (_ctxLdapDir == null)
    {
      throw new BbNotInitializedException(SecurityUtil.getBundle().getString("auth.impl.ldap.unbound"));
    }
    // The user value is escaped but the attribute tag is not; e.g. tag "uid" and user "a*b" give
    // "(uid=a\2ab)".
    String strSearchFilter = "(" + strUserTag + "=" + escapeFilterValue(strUser) + ")";
    SearchControls searchCtls = new SearchControls();
    searchCtls.setSearchScope(
      (bSubTree ? SearchControls.SUBTREE_SCOPE : SearchControls.ONELEVEL_SCOPE));
    NamingEnumeration answer = null;
    try
    {
      // this will throw a NameNotFoundException if strSearchCtx doesn't exist and
      // a PartialResultException if it can't return complete set of results because of referral
      answer = _ctxLdapDir.search(strSearchCtx, strSearchFilter, searchCtls);
      // Only the first match is used; further matches are ignored.
      if (answer.hasMore())
      {
        SearchResult sr = (SearchResult) answer.next();
        // get fully-qualified DN
        String searchDN = StringUtil.notEmpty(sr.getName()) ? sr.getName() : "";
        _logger.logDebug(LDAP_AREA + " : found fully-qualified user DN: " + searchDN);
        // Active Directory might return the DN with quotes around it, so let's remove them if necessary.
        if (StringUtil.notEmpty(searchDN) && (searchDN.indexOf("\"") > -1))
        {
          searchDN = TextFormat.noRegExReplace(searchDN, "\"", "");
          _logger.logDebug(LDAP_AREA + " : found and removed quotes from fully-qualified user DN.");
        }

        // An empty search base means the name is already relative to the URL's own context, so
        // nothing is appended; e.g. "cn=jo" plus "dc=x" gives "cn=jo,dc=x".
        return ((StringUtil.isEmpty(strSearchCtx)) ? searchDN : (searchDN + "," + strSearchCtx));
      }
      else
      {
        throw new BbNotFoundException(SecurityUtil.getBundle().getString("auth.impl.ldap.search.404"));
      }
    }
    catch (PartialResultException e)
    {
      /*
       A referral could not be followed, so the user is treated as not found.
       */
      _logger.logDebug(LDAP_AREA + "Partial Results Exception", e);
      // The referral note is appended so the log and user can tell this case from a plain miss.
      throw new BbNotFoundException(SecurityUtil.getBundle().getString("auth.impl.ldap.search.404")
          + "  " + SecurityUtil.getBundle().getString("auth.impl.ldap.referral.nofollow"));
    }
    catch (NamingException e)
    {
      // Other naming errors are reported as a search error so the caller may treat them as a
      // server failure and try the next server.
      _logger.logError("Error searching for LDAP user " + strUser, e);
      throw new BbContextException(SecurityUtil.getBundle().getString("auth.impl.ldap.search.error"));
    }
    finally
    {
      if (answer != null)
      {
        try
        {
          answer.close();
        }
        catch (NamingException e)
        {
          _logger.logDebug(LDAP_AREA + "Exception closing search results", e);
        }
      }
    }
  }

  /**
   * Escapes the characters that have special meaning in an LDAP search filter value.
   */
  private static String escapeFilterValue(String value)
  {
    // Null passes through, producing the text "null" in the filter.
    if (value == null)
    {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (char c : value.toCharArray())
    {
      switch (c)
      {
        // Backslash must be escaped as a hex pair, or it would start an escape in the filter.
        case '\\':
          sb.append("\\5c");
          break;
        // An unescaped asterisk would turn the lookup into a wildcard match.
        case '*':
          sb.append("\\2a");
          break;
        case '(':
          sb.append("\\28");
          break;
        case ')':
          sb.append("\\29");
          break;
        case '\0':
          sb.append("\\00");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  public LDAPServerConfig getServerConfig()
  {
    return _config;
  }

  public LogService getLogger()
  {
    return _logger;
  }

  public LdapContext getLdapContext()
  {
    return _ctxLdapDir;
  }
}
