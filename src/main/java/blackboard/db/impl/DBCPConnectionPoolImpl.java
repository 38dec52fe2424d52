package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DataStoreDescriptor;
import blackboard.platform.log.LogServiceFactory;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Generic implementation that uses Commons DBCP implementation. Just implements the
 * initialization requirements and relies on base class for the changing
 * logic.
 */
public abstract class DBCPConnectionPoolImpl extends DataSourcePoolImpl
{
  public DBCPConnectionPoolImpl(DataStoreDescriptor config, ConnectionManager.Priority priority)
  {
    super(config, priority);
  }

  /**
   * Init data source from data store descriptor. Then call a template method to
   * complete the initialization of the data source.
   * 
   * @return the data source in dbcp form
   * @throws InitializationException
   */
  @Override
  protected DataSource initDataSource() throws InitializationException
  {
    DataStoreDescriptor config = _config;
    // Initialize the data source
    BasicDataSource dataSource = new BasicDataSource();

    // Allows us to get native connection
    dataSource.setAccessToUnderlyingConnectionAllowed(true);

    // Get the template initialization from subclass
    initDataSource(dataSource);

    // Set up pool information
    dataSource.setInitialSize(Integer.parseInt(config.getDriverProps().getProperty(MIN_POOL, "1")));
    // Both sizes default to 1, so with no properties the pool has exactly one connection and a
    // second concurrent request waits.
    dataSource.setMaxActive(Integer.parseInt(config.getDriverProps().getProperty(MAX_POOL, "1")));

    // The subclass hook runs before the pool sizes are set, so these two settings always win over
    // values it sets.
    return dataSource;
  }

  /**
   * Call to subclass to complete the initialization of the data source.
   * 
   * @param dataSource data source to finish initialization
   * @throws InitializationException
   */
  protected abstract void initDataSource(BasicDataSource dataSource) throws InitializationException;

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.db.ConnectionPool#close()
   */
  public void close()
  {
    try
    {
      // Null when init has not yet built the data source.
      if (getDataSource() != null)
      {
        ((BasicDataSource) getDataSource()).close();
      }
    }
    catch (SQLException err)
    {
      // A failed close is only logged at info level; shutdown goes on.
      LogServiceFactory.getInstance().logInfo("Could not properly close connection pool " + getPoolName(), err);
    }

  }

}
