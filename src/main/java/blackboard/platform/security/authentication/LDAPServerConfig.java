package blackboard.platform.security.authentication;

import blackboard.platform.log.LogServiceFactory;

/**
 * A basic data carrier class which encodes the configuration information about the LDAP server and how the application
 * should be configured.
 */

class LDAPServerConfig
{
  HttpAuthConfig _config = null;
  private static final String PROP_SERVER_URL = "server_url";
  private static final String PROP_SERVER_SSL = "server_ssl";
  private static final String PROP_USE_PRIV_USER = "use_priv_user";
  private static final String PROP_PRIV_USER_FDN = "user_fdn";
  private static final String PROP_PRIV_USER_PWD = "user_pwd";
  private static final String PROP_BASE_SEARCH_FDN = "base_search_fdn";
  private static final String PROP_USER_TAG = "user_tag";
  private static final String PROP_DEREF_ALIASES = "deref_aliases";
  private static final String PROP_LDAP_SERVER_ERROR_FATAL = "server_error_fatal";
  private static final String PROP_REFERRAL = "referral";
  private static final String PROP_REFERRAL_LIMIT = "referral_limit";
  private static final String PROP_LDAP_VERSION = "ldap_version";
  private static final String PROP_CONTEXT_FACTORY = "context_factory";
  private static final String PROP_TIMEOUT = "timeout";
  /**
   * Used when no context_factory class is configured or it cannot be created.
   */
  private static final LDAPAuthContextFactory DEFAULT_CONTEXT_FACTORY = new PasswordPolicyContextFactory();
  // Default LDAP version is 3
  private static final int LDAP_VERSION = 3;
  /**
   * Milliseconds, used when no timeout is configured.
   */
  private static final int DEFAULT_TIMEOUT = 60000;

  public static final String[] LDAP_SERVER_PROP_KEYS =
  {
    PROP_SERVER_URL,
    PROP_SERVER_SSL,
    PROP_USE_PRIV_USER,
    PROP_PRIV_USER_FDN,
    PROP_PRIV_USER_PWD,
    PROP_BASE_SEARCH_FDN,
    PROP_USER_TAG,
    PROP_DEREF_ALIASES,
    PROP_LDAP_SERVER_ERROR_FATAL,
    PROP_REFERRAL,
    PROP_REFERRAL_LIMIT,
    PROP_TIMEOUT,
    PROP_LDAP_VERSION,
    PROP_CONTEXT_FACTORY
  };

  private int _serverNum = 0;
  private LDAPAuthContextFactory _contextFactory = DEFAULT_CONTEXT_FACTORY;

  public LDAPServerConfig()
  {
  }

  public LDAPServerConfig(int serverNum)
  {
    this();
    setServerNum(serverNum);
  }

  public LDAPServerConfig(HttpAuthConfig config, int serverNum)
  {
    this(serverNum);
    _config = config;
    if (_config != null)
    {
      // The property holds a Class; it must have a public no-argument constructor.
      Class<LDAPAuthContextFactory> clazz = (Class<LDAPAuthContextFactory>) _config.getProperty(PROP_CONTEXT_FACTORY);
      try
      {
        if (clazz != null)
        {
          _contextFactory = (LDAPAuthContextFactory)clazz.newInstance();
        }
      }
      catch (Throwable err)
      {
        // On failure the default factory stays in place, so the server remains usable.
        LogServiceFactory.getInstance().logError(
            "Unable to create authentication context factory " + clazz, err);
      }
    }
  }

  public int getServerNum()
  {
    return _serverNum;
  }

  public void setServerNum(int anInt)
  {
    _serverNum = anInt;
  }

  public String getLdapServerURL()
  {
    if (_config == null)
    {
      return null;
    }
    // Throws if the server_url property is missing.
    return _config.getProperty(PROP_SERVER_URL).toString();
  }

  public boolean getUseSSL()
  {
    if (_config == null)
    {
      return false;
    }
    return ((Boolean) _config.getProperty(PROP_SERVER_SSL)).booleanValue();
  }

  public boolean getUsePrivilegedUserForSearch()
  {
    if (_config == null)
    {
      return false;
    }
    return ((Boolean) _config.getProperty(PROP_USE_PRIV_USER)).booleanValue();
  }

  public String getPrivilegedUserFDN()
  {
    if (_config == null)
    {
      return null;
    }
    return _config.getProperty(PROP_PRIV_USER_FDN).toString();
  }

  public String getPrivilegedUserPassword()
  {
    if (_config == null)
    {
      return null;
    }
    return _config.getProperty(PROP_PRIV_USER_PWD).toString();
  }

  public String getBaseSearchFDN()
  {
    if (_config == null)
    {
      return null;
    }
    return _config.getProperty(PROP_BASE_SEARCH_FDN).toString();
  }

  public String getUserTag()
  {
    if (_config == null)
    {
      return null;
    }
    return _config.getProperty(PROP_USER_TAG).toString();
  }

  public String getDerefAliases()
  {
    if (_config == null)
    {
      return null;
    }
    return _config.getProperty(PROP_DEREF_ALIASES).toString();
  }

  public boolean getLdapErrorFatal()
  {
    if (_config == null)
    {
      return false;
    }
    return ((Boolean)_config.getProperty(LDAPServerConfig.PROP_LDAP_SERVER_ERROR_FATAL)).booleanValue();
  }

  /**
   * Gets the referral property
   *
   * @return the referral property, or null if the config is null
   */
  public String getReferral()
  {
    if (_config == null)
    {
      return null;
    }
    return _config.getProperty(PROP_REFERRAL).toString();
  }

  /**
   * Gets the timeout property
   *
   * @return the timeout property (60000 if not set), or null if the config is null
   */
  public String getTimeout()
  {
    if (_config == null)
    {
      return null;
    }

    Object timeout = _config.getProperty(PROP_TIMEOUT);
    if (null == timeout)
    {
      timeout = Integer.valueOf(DEFAULT_TIMEOUT);
    }

    return timeout.toString();
  }

  /**
   * Gets the referral_limit property
   *
   * @return the referral_limit property, or null if the config is null
   */
  public String getReferralLimit()
  {
    if (_config == null)
    {
      return null;
    }
    return _config.getProperty(PROP_REFERRAL_LIMIT).toString();
  }

  /**
   * Gets the ldap_version property
   *
   * @return the ldap_version property, or 3 if the config is null or the property is not set
   */
  public int getLdapVersion()
  {
    if (_config == null)
    {
      return LDAP_VERSION;
    }
    if (null != _config.getProperty(PROP_LDAP_VERSION)
        && _config.getProperty(PROP_LDAP_VERSION).toString().trim().length() != 0)
    {
      // A non-numeric value throws NumberFormatException.
      return Integer.parseInt(_config.getProperty(PROP_LDAP_VERSION).toString());
    }
    else
    {
      return LDAP_VERSION;
    }
  }

  /**
   * Provides access to the context factory for this server
   * @return LDAPAuthContextFactory A factory responsible for creating LDAP
   * authentication contexts for this server configuration
   */
  public LDAPAuthContextFactory getContextFactory()
  {
    return _contextFactory;
  }

  @Override
  public String toString()
  {
    StringBuffer toStrBuf = new StringBuffer(super.toString() + " : ");
    toStrBuf.append("configuration : " + _config);
    return toStrBuf.toString();
  }

  /**
   * determine if LDAP URL includes qualifiers
   */
  public boolean urlHasQualifiers()
  {
    return (getLdapServerURL().toLowerCase().contains("/dc="));
  }
}
