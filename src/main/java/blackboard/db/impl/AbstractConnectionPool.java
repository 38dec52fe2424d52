package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionPoolImpl;
import blackboard.db.DataStoreDescriptor;

/**
 * Base of the connection pools: keeps the descriptor and priority the pool was made for, the
 * count of connections handed out, and reads the pool sizes from the descriptor's driver
 * properties. A pool made through the (descriptor, priority) constructor is opened with
 * <code>init()</code>, which passes both to <code>init(DataStoreDescriptor, Priority)</code> for
 * the pools that open themselves there.
 */
public abstract class AbstractConnectionPool implements ConnectionPoolImpl
{
  public static final String MIN_POOL = "MIN_POOL";
  public static final String MAX_POOL = "MAX_POOL";
  public static final String LOGIN_TIMEOUT = "login-timeout";

  protected DataStoreDescriptor _config;
  protected ConnectionManager.Priority _priority;
  private int _connectionCount = 0;

  public AbstractConnectionPool()
  {
  }

  public AbstractConnectionPool(DataStoreDescriptor config, ConnectionManager.Priority priority)
  {
    _config = config;
    _priority = priority;
  }

  public void init() throws InitializationException
  {
    init(_config, _priority);
  }

  public void init(DataStoreDescriptor config, ConnectionManager.Priority priority) throws InitializationException
  {
    _config = config;
    _priority = priority;
  }

  protected synchronized void incrementConnectionCount()
  {
    _connectionCount++;
  }

  protected synchronized void decrementConnectionCount()
  {
    _connectionCount--;
  }

  public synchronized int getConnectionCount()
  {
    return _connectionCount;
  }

  public String getDriverProperty(String name, String defaultValue)
  {
    return _config.getDriverProps().getProperty(name, defaultValue);
  }

  public int getDriverProperty(String name, int defaultValue)
  {
    return Integer.parseInt(getDriverProperty(name, String.valueOf(defaultValue)));
  }

  public int getMinPoolSize()
  {
    return getDriverProperty(MIN_POOL, 1);
  }

  public int getMaxPoolSize()
  {
    return getDriverProperty(MAX_POOL, 10);
  }

  /**
   * The pool opens with its minimum size.
   */
  public int getInitialPoolSize()
  {
    return getMinPoolSize();
  }

  /**
   * Seconds to wait for a new connection; 0 waits as long as the driver does.
   */
  public int getLoginTimeout()
  {
    return getDriverProperty(LOGIN_TIMEOUT, 0);
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    return iface.isInstance(this);
  }
}
