/*
 * Switches the built-in "rdbms" authentication from the legacy provider to the default provider by
 * disabling one and enabling the other. A fresh install switches at once. An upgrade first checks
 * the "rdbms" HTTP auth config and keeps the legacy provider if challenge-response runs without
 * SSL or a non-standard module class is configured. canSwitchToNewFramework is public and static,
 * so it can be called without a hook instance.
 */
package blackboard.platform.authentication.impl;

import blackboard.base.InitializationException;
import blackboard.platform.authentication.AuthenticationProvider;
import blackboard.platform.authentication.AuthenticationProviderManagerEx;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.authentication.BaseAuthenticationModule;
import blackboard.platform.security.authentication.HttpAuthConfig;
import blackboard.util.SSLUtil;

public class DefaultAuthMigrationHook implements AuthenticationMigrationHook
{
  /**
   * The authentication type
   */
  private static final String AUTH_TYPE = "rdbms";

  /**
   * The log service
   */
  private final LogService _log;

  /**
   * Default constructor
   */
  public DefaultAuthMigrationHook()
  {
    _log = LogServiceFactory.getInstance();
  }

  @Override
  public boolean canHandle(boolean isInstall, String authType)
  {
    // The type is matched ignoring case, so "RDBMS" is handled too; isInstall plays no part.
    return AUTH_TYPE.equalsIgnoreCase(authType);
  }

  @Override
  public void migrate(boolean isInstall) throws Exception
  {
    // The safety checks only run on upgrade; an install goes straight to the provider swap.
    if (!isInstall)
    {
      if(!canSwitchToNewFramework(AUTH_TYPE))
      {
        _log.logWarning("Challenge response is being used to protect cleartext passwords, aborting migration.");
        return;
      }
      
      HttpAuthConfig authConfig = HttpAuthConfig.getInstance(AUTH_TYPE);
      Class<?> implClazz = (Class<?>)authConfig.getProperty("impl");
      // A null class or exactly BaseAuthenticationModule counts as standard; any other class,
      // subclasses included, aborts the migration.
      if(null != implClazz && !BaseAuthenticationModule.class.equals(implClazz))
      {
        _log.logWarning("Customized authentication class in use, aborting migration: " + implClazz);
        return;
      }
    }

    AuthenticationProviderManagerEx apMgr = AuthenticationProviderManagerEx.Factory.getInstance();

    // disable the legacy provider and enable the default one
    AuthenticationProvider legacyAp = apMgr.loadAuthenticationProvider(LegacyAuthenticationProvider.getId());
    AuthenticationProvider defaultAp = apMgr.loadAuthenticationProvider(DefaultAuthenticationProvider.getId());
    // Both providers are loaded before either is changed, and the legacy one is persisted as
    // disabled before the default one is enabled.
    legacyAp.setEnabled(false);
    apMgr.persist(legacyAp);
    defaultAp.setEnabled(true);
    apMgr.persist(defaultAp);
  }
  
  
  /**
   * @return boolean : true if can switch to new framework, false otherwise
   */
  public static boolean canSwitchToNewFramework(String authType)
  {
    try
    {
      HttpAuthConfig authConfig = HttpAuthConfig.getInstance(authType);
      // This is false only when SSL mode is Off and challenge is on; for example, SSL on with
      // challenge on gives true.
      return !(SSLUtil.getSSLMode() == SSLUtil.Mode.Off && authConfig.getUseChallenge());
    }
    catch (InitializationException e)
    {
      LogServiceFactory.getInstance().logError("Unexpected error", e);
      // A config that cannot be read is treated as "cannot switch", which makes migrate abort the
      // upgrade.
      return false;
    }
  }
}
