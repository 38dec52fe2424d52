package blackboard.db.impl;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * <code>ConnectionManager</code> based implementation of
 * <code>javax.sql.DataSource</code>.
 */
public class ConnectionManagerDataSource extends BaseDataSource
{
  /**
   * Every connection from this source comes from, and goes back to, this one manager.
   */
  private ConnectionManager _connMgr;

  /**
   * Create new <code>ConnectionManagerDataSource</code> object using the
   * <code>ConnectionManager</code> passed in.
   * 
   * @param connMgr
   */
  public ConnectionManagerDataSource(ConnectionManager connMgr)
  {
    _connMgr = connMgr;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.sql.DataSource#getConnection()
   */
  @Override
  public Connection getConnection() throws SQLException
  {
    try
    {
      return new ConnectionWrapper(_connMgr);
    }
    catch (ConnectionNotAvailableException cnae)
    {
      // Rethrown as SQLException because the DataSource contract allows only that type, with the
      // cause kept.
      throw ((SQLException) new SQLException(cnae.getMessage()).initCause(cnae));
    }
  }

}
