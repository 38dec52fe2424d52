/*
 * Opens JDBC connections by calling one driver instance directly with a fixed URL and property
 * set, switching each connection to auto-commit. The username/password variant always throws, and
 * the log writer and login timeout are only stored and returned.
 */
package blackboard.db.schema.impl;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Data source that connects directly through a JDBC driver with fixed URL and properties.
 */
public class DirectDataSource implements DataSource
{
  private Driver _jdbcDriver = null;
  private final String _url;
  private final Properties _properties;
	private PrintWriter _logWriter;
	private int _loginTimeout = 0;

  public DirectDataSource(String driver, String url, Properties properties)
          throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    // The driver class is loaded and instantiated once, here, so a missing or non-instantiable
    // class fails construction rather than the first connect.
    _jdbcDriver = (Driver)Class.forName(driver).newInstance();
    _url = url;
    _properties = properties;
  }

  /*
  * Implements javax.sql.DataSource.getConnection
  */
  public Connection getConnection() throws SQLException
  {
  	Connection con = _jdbcDriver.connect(_url, _properties);
  	// JDBC drivers return null rather than throw when a URL is not theirs, so this check keeps
  	// callers from ever receiving a null connection.
  	if (con == null)
  	{
  	  throw new SQLException("The JDBC driver does not accept the configured URL.");
  	}
  	con.setAutoCommit(true);
    return con;
  }

  public Connection getConnection(String username, String password)
  throws SQLException
  {
    // Credentials come only from the configured properties, so per-call credentials are rejected.
    throw new SQLException("This datasource is container managed.");
  }



	@Override
	public PrintWriter getLogWriter()  {
		return _logWriter;
	}


	@Override
	public void setLogWriter(PrintWriter out)  {
		_logWriter = out;
	}


	@Override
	public void setLoginTimeout(int seconds)  {
		_loginTimeout = seconds;
	}


	@Override
	public int getLoginTimeout()  {
		return _loginTimeout;
	}


	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}


	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	
	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// No java.util.logging logger is used by this data source.
		throw new SQLFeatureNotSupportedException();
	}

}
