package blackboard.db.impl;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DataStoreDescriptor;

import oracle.jdbc.OracleConnection;

/**
 * Base of the pools over an Oracle data source: the connections they hand out are Oracle
 * connections.
 */
public abstract class AbstractOracleConnectionPool extends DataSourcePoolImpl
{
  public AbstractOracleConnectionPool(DataStoreDescriptor config, ConnectionManager.Priority priority)
  {
    super(config, priority);
  }

  @Override
  public OracleConnection getConnection() throws ConnectionNotAvailableException
  {
    return (OracleConnection) super.getConnection();
  }
}
