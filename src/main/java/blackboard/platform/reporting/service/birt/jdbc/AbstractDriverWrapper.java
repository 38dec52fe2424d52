package blackboard.platform.reporting.service.birt.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * JDBC driver for the report engine that delegates to a vendor driver and wraps its connections
 * in a {@link ConnectionWrapper}, so that report SQL is translated for the database.
 */
public abstract class AbstractDriverWrapper implements Driver
{
  private final Driver _delegate;

  /**
   * @param driverClassName The vendor driver to delegate to.
   * @throws SQLException If the vendor driver cannot be loaded.
   */
  protected AbstractDriverWrapper(String driverClassName) throws SQLException
  {
    try
    {
      _delegate = (Driver) Class.forName(driverClassName).getDeclaredConstructor().newInstance();
    }
    catch (Exception e)
    {
      throw new SQLException("Unable to load JDBC driver " + driverClassName, e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    Connection connection = _delegate.connect(url, info);
    return connection == null ? null : new ConnectionWrapper(connection);
  }

  public boolean acceptsURL(String url) throws SQLException
  {
    return _delegate.acceptsURL(url);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
  {
    return _delegate.getPropertyInfo(url, info);
  }

  public int getMajorVersion()
  {
    return _delegate.getMajorVersion();
  }

  public int getMinorVersion()
  {
    return _delegate.getMinorVersion();
  }

  public boolean jdbcCompliant()
  {
    return _delegate.jdbcCompliant();
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    return _delegate.getParentLogger();
  }
}
