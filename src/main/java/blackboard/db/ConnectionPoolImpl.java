package blackboard.db;

import blackboard.base.InitializationException;

import java.sql.Connection;

/**
 * A pool of connections to one database. <code>ConnectionManager</code> creates the pool class
 * named in the database's descriptor through its (DataStoreDescriptor, ConnectionManager.Priority)
 * constructor and opens it with <code>init()</code>.
 */
public interface ConnectionPoolImpl
{
  public void init() throws InitializationException;

  public Connection getConnection() throws ConnectionNotAvailableException;

  public void releaseConnection(Connection con);

  public void close();

  public int getConnectionCount();

  public int getMinPoolSize();

  public int getMaxPoolSize();

  /**
   * True if this pool is, or wraps, a pool of the given class.
   */
  public boolean isWrapperFor(Class<?> iface);
}
