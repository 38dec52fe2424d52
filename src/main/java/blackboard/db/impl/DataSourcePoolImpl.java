/*
 * Wraps a DataSource built by a subclass as a connection pool that also counts the connections it
 * hands out. init must run before getConnection. It takes the pool name from the config key, gets
 * the DataSource from initDataSource, then borrows and returns one connection to check that the
 * source works. Each non-null getConnection result raises the count, and each release whose close
 * succeeds lowers it.
 */
package blackboard.db.impl;

import blackboard.base.InitializationException;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DataStoreDescriptor;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public abstract class DataSourcePoolImpl extends
		AbstractConnectionPool {
  private String _poolName;
	private DataSource _dataSource;

	public DataSourcePoolImpl(DataStoreDescriptor config, ConnectionManager.Priority priority) {
		super(config, priority);
	}

	protected DataSource getDataSource() {
		return _dataSource;
	}

	protected String getPoolName() {
		return _poolName;
	}

	public void init() throws InitializationException {
		_poolName = _config.getKey();

		_dataSource = initDataSource();
		try {
			// If the test connection fails, init stops with an InitializationException, so a bad
			// source is caught at startup rather than on first use.
			Connection test = getConnection();
			releaseConnection(test);
		} catch (ConnectionNotAvailableException err) {
			throw new InitializationException(err.getMessage(), err);
		}
	}

	protected abstract DataSource initDataSource() throws InitializationException;

	public Connection getConnection()
			throws ConnectionNotAvailableException {
		try {
			Connection conn = _dataSource.getConnection();
			// A null connection is returned as is, without being counted.
			if (null != conn) {
			  incrementConnectionCount();
			}
			return conn;
		} catch (SQLException err) {
			throw new ConnectionNotAvailableException(err.getMessage(), err);
		}
	}

	public void releaseConnection(Connection c) {
		try {
			c.close();
			// This step runs only after close succeeds; if close throws, the count stays unchanged
			// and the error is only logged at info level.
			decrementConnectionCount();
		} catch (SQLException e) {
		  LogServiceFactory.getInstance().logInfo("Could not properly release connection.", e);
		}
	}
}
