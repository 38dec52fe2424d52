/*
 * Decorates a pool so that each connection it hands out is wrapped in `SafetyNetConnection`, using
 * switches from the platform configuration. `wrapPool` adds the decorator at most once, and only
 * when the safety net is enabled. The three behaviour flags are read once when the pool is built,
 * while `isEnabled` reads the configuration on every call.
 */
package blackboard.db.impl;

import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.ConnectionPoolImpl;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.sql.SQLException;

public class SafetyNetConnectionPool
    extends DelegatingConnectionPool
{
  protected static final String ENABLED = "bbconfig.database.safetynet.enable";
  protected static final String LOG_ENABLED = "bbconfig.database.safetynet.log.enable";
  protected static final String AUTO_COMMIT = "bbconfig.database.safetynet.autocommit";
  protected static final String RESET_CONNECTION = "bbconfig.database.safetynet.reset.connection";

  protected final boolean _logWarnings;
  protected final boolean _autoCommit;
  protected final boolean _resetConnection;

  public static ConnectionPoolImpl wrapPool(ConnectionPoolImpl delegate)
  {
    try
    {
      // An already-wrapped pool is returned as is, so connections are never wrapped twice. Any
      // failure here also returns the unwrapped delegate.
      if (delegate.isWrapperFor(SafetyNetConnectionPool.class)) { return delegate; }
      if (!isEnabled()) { return delegate; }

      return new SafetyNetConnectionPool(delegate);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Failed to wrap pool", e);
      return delegate;
    }
  }

  protected SafetyNetConnectionPool(ConnectionPoolImpl delegate)
  {
    super(delegate);
    // Defaults are warning logs on, automatic commit off and connection reset off.
    _logWarnings = getConfigValue(LOG_ENABLED, true);
    _autoCommit = getConfigValue(AUTO_COMMIT, false);
    _resetConnection = getConfigValue(RESET_CONNECTION, false);
  }

  @Override
  public Connection getConnection()
      throws ConnectionNotAvailableException
  {
    Connection con = super.getConnection();
    
    try
    {
      SafetyNetConnection wrapper = new SafetyNetConnection(con, _logWarnings, _autoCommit, _resetConnection);
      return wrapper;
    }
    catch (SQLException e)
    {
      // When the wrapper's constructor fails, for example during a reset, the raw connection is
      // handed back through `releaseConnection` before the exception is raised.
      releaseConnection(con);
      throw new ConnectionNotAvailableException("Failed to initialize connection", e);
    }
  }

  protected static boolean isEnabled()
  {
    // The safety net is on unless the property is explicitly set otherwise.
    return getConfigValue(ENABLED, true);
  }

  private static boolean getConfigValue(String key, boolean defaultValue)
  {
    ConfigurationService config = ConfigurationServiceFactory.getInstance();
    
    String defaultStr = Boolean.toString(defaultValue);
    // Only "true", in any letter case, gives true, so a value such as "yes" reads as false.
    return Boolean.parseBoolean(config.getBbProperty(key, defaultStr));
  }
}
