package blackboard.db.impl;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionNotAvailableException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Implementation of a <code>DataSource</code> object based off a
 * <code>BbDatabase</code> object. This should be used in conjunction with
 * <code>BbDatabaseObjectFactory</code>.
 */
public class BbDatabaseDataSource extends BaseDataSource
{
  /**
   * Lookup key for BbDatabase, resolved again on every getConnection call rather than cached.
   */
  private String _key;

  /**
   * Selects the statistics instance for the key instead of the main instance.
   */
  private boolean _stats;

  /**
   * Create a data source using the specified database key.
   * 
   * @param key database key.
   */
  public BbDatabaseDataSource(String key)
  {
    this(key, false);
  }

  /**
   * Create a data source using the specified database key.
   * 
   * @param key database key.
   * @param stats <code>true</code> to use database intended for loggin/stats.
   */
  public BbDatabaseDataSource(String key, boolean stats)
  {
    _key = key;
    _stats = stats;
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
      // Either lookup may return null when no database is registered under the key.
      BbDatabase db = _stats ? BbDatabase.getStatisticsInstance(_key) : BbDatabase.getInstance(_key);
      if (db == null)
      {
        throw new SQLException("BbDatabase " + _key + " not found.");
      }

      return new ConnectionWrapper(db.getConnectionManager());
    }
    catch (ConnectionNotAvailableException cnae)
    {
      // Keeps the original exception as the cause so the full pool failure still shows in the
      // stack trace.
      throw ((SQLException) new SQLException(cnae.getMessage()).initCause(cnae));
    }
  }

}
