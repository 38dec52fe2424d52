/*
 * Wraps one pool and forwards each lifecycle, connection and size call to it unchanged, so a
 * subclass overrides only the calls it adds behaviour to and inherits the rest. The wrapped pool
 * holds the state: connection counts and sizes report its values, not the wrapper's.
 */
package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.ConnectionPoolImpl;

import java.sql.Connection;

/**
 * A pool that passes every call to the pool it wraps; subclasses add to the calls they override.
 */
public abstract class DelegatingConnectionPool implements ConnectionPoolImpl
{
  private final ConnectionPoolImpl _delegate;

  protected DelegatingConnectionPool(ConnectionPoolImpl delegate)
  {
    _delegate = delegate;
  }

  public void init() throws InitializationException
  {
    _delegate.init();
  }

  public Connection getConnection() throws ConnectionNotAvailableException
  {
    return _delegate.getConnection();
  }

  public void releaseConnection(Connection con)
  {
    _delegate.releaseConnection(con);
  }

  public void close()
  {
    _delegate.close();
  }

  public int getConnectionCount()
  {
    return _delegate.getConnectionCount();
  }

  public int getMinPoolSize()
  {
    return _delegate.getMinPoolSize();
  }

  public int getMaxPoolSize()
  {
    return _delegate.getMaxPoolSize();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    // Checks this wrapper first, then asks the wrapped pool, so a chain of wrappers answers true
    // for the type of any layer in it.
    return iface.isInstance(this) || _delegate.isWrapperFor(iface);
  }
}
