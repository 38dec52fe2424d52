/*
 * Sets up the shared state that the access manager services rely on. serviceInit gets the log
 * service and the "security" resource bundle, then reads one boolean property that turns
 * code-level access control on or off. When it is on and a policy is installed, the current policy
 * is wrapped in a BbPolicy and installed in its place, which leaves _policy set for subclasses.
 * When it is off, the security manager is removed. Subclasses must call serviceInit before they
 * use _log, _bundle, _policy or the provider.
 */
package blackboard.platform.security.impl;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.ContextManager;
import blackboard.platform.encryption.SecurityProvider;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.AccessManagerService;
import blackboard.platform.security.BbPolicy;

import java.io.File;
import java.security.Policy;
import java.security.Provider;
import java.util.Properties;

/**
 * Base for the access manager services. Sets up code level access control through the installed policy
 * and the configured security provider.
 */

public abstract class BaseAccessManagerServiceImpl
  implements AccessManagerService
{
  /**
   * The value is parsed with Boolean.valueOf, so any value other than "true" (in any case), or a
   * missing property, turns code-level control off.
   */
  private static final String SECURE_CODE_PARAM =
    "blackboard.service.accessmanager.param.code-level-access-control";

  File _bbRootDir;
  /**
   * Stays null when code-level control is off or no policy was installed, so subclasses check it
   * before they register code sources.
   */
  protected BbPolicy _policy = null;
  protected LogService _log;
  private boolean _secureCode;
  private Provider _provider;
  protected BbResourceBundle _bundle;

  public BaseAccessManagerServiceImpl()
  {

  }

  public void serviceInit(ConfigurationService config)
    throws InitializationException
  {
    ContextManager ctxManager = null;

    try
    {
      _log = LogServiceFactory.getInstance();
      BundleManager bundleMgr = BundleManagerFactory.getInstance();
      _bundle = bundleMgr.getBundle("security");
      Properties bbprops = config.getBbProperties();
      _secureCode =
        Boolean.valueOf(bbprops.getProperty(SECURE_CODE_PARAM)).booleanValue();
      _bbRootDir = config.getBlackboardDir();
      if (_secureCode)
      {
        if (Policy.getPolicy() != null)
        {
          // The policy in force is handed to the BbPolicy wrapper, and the wrapper then becomes
          // the JVM-wide policy.
          _policy = new BbPolicy(Policy.getPolicy());
          Policy.setPolicy(_policy);
        }
      }
      else
      {
        // Removes any installed security manager for the whole JVM.
        System.setSecurityManager(null);
      }

      _provider = SecurityProvider.getSecurityProvider();

      _log.logDebug("AccessManager.serviceInit(): Initialization complete.");

    }
    catch (Exception e)
    {
      // Any failure, from reading the configuration to getting the provider, is rethrown as an
      // InitializationException.
      throw new InitializationException(e);
    }
    finally
    {
      if (null != ctxManager)
      {
        ctxManager.releaseContext();
      }
    }

  }

  public Class<?> getServiceInterface()
  {
    return AccessManagerService.class;
  }

  public void serviceShutdown()
  {
  }

  public void serviceStartup()
  {
  }

  /**
   * Returns the security provider set up during initialization.
   */
  public Provider getConfiguredProvider()
  {
    // Null until serviceInit has run.
    return _provider;
  }

}
