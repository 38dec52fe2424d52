package blackboard.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * ConnectionManagerDriver is a JDBC driver used to expose the ConnectionManager
 * via the JDBC to third party applications. It does not expose the
 * ConnectionPool interface because that has additional requirements which make
 * it difficult to expose in third party applications.
 */
public class ConnectionManagerDriver
  implements Driver
{

  /**
   * A zero-length array has no elements to alter, so this one instance is handed to every caller.
   */
  private final static DriverPropertyInfo[] EMPTY_PROPERTY_INFO =
    new DriverPropertyInfo[0];

  /**
   * connect establishes a connection to the underlying database. The connection
   * url should be starting with <code>jdbc:blackboard:vi:</code>. After that
   * part follows the VI identifier, which identifies the database that should
   * be accessed. <code>default</code> references the default database.
   *
   * @param url URL to connect, usually in the format
   *   <code>jdbc:blackboard:vi:{VI}</code>, where VI is either
   *   <code>default</code> or the name of a database instance.
   * @param info additional connection properties, usually <code>null</code>.
   * @return Connection instance.
   */
  public Connection connect(String url, Properties info)
    throws SQLException
  {
    if (acceptsURL(url))
    {
      // The VI is whatever follows the prefix: "jdbc:blackboard:vi:default" gives "default", and
      // "jdbc:blackboard:vi:sales" gives "sales".
      String vi = url.substring(DEFAULT_URL.length());

      try
      {
        // Only the exact, case-sensitive name "default" selects the default database; every other
        // VI is looked up by name.
        BbDatabase db =
          DEFAULT.equals(vi) ? BbDatabase.getDefaultInstance()
            : BbDatabase.getInstance(vi);
        return db.getConnectionManager().getConnection();
      } catch (ConnectionNotAvailableException e)
      {
        // JDBC callers expect SQLException, so the pool failure is wrapped with its message and
        // kept as the cause. initCause returns Throwable, hence the cast.
        throw (SQLException) new SQLException(e.getMessage()).initCause(e);
      }
    }
    else
    {
      // A URL without the prefix is rejected with an exception here.
      throw new SQLException("URL " + url + " is not valid for the driver.");
    }
  }


  /**
   * Determine if the driver should be used. This driver only takes care of
   * undecorated Blackboard JDBC URLs.
   *
   * @param url
   *          The JDBC URL to open.
   * @return <code>true</code> if the URL is a Blackboard VI URL,
   *         <code>false</code> otherwise.
   */
  public boolean acceptsURL(String url)
  {
    // The prefix match is case-sensitive, so "JDBC:Blackboard:VI:default" is not accepted.
    return url.startsWith(DEFAULT_URL);
  }


  /**
   * Get available properties information. No properties at all are required
   * to connect, therefore we always return an empty property info array.
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return EMPTY_PROPERTY_INFO;
  }


  /**
   * Return the major version of this JDBC driver (1).
   */
  public int getMajorVersion()
  {
    return 1;
  }


  /**
   * Return the minor version of this JDBC driver (0).
   */
  public int getMinorVersion()
  {
    return 0;
  }


  /**
   * This JDBC driver is JDBC compliant.
   *
   * @return always <code>true</code>.
   */
  public boolean jdbcCompliant()
  {
    return true;
  }


  /**
   * <p>
   * Get the logger for this JDBC driver object.
   * </p>
   *
   * <p>
   * Since this class does not implement logging and has no parent this will
   * return null.
   * </p>
   */
  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    return null;
  }


  /**
   * Default prefix of an unprocessed JDBC URL. It is used to determine if a
   * certain URL passed to the connect method is found and processed by this
   * driver.
   */
  private static final String DEFAULT_URL = "jdbc:blackboard:vi:";

  /**
   * Default VI name which references the default database.
   */
  private static final String DEFAULT = "default";
}
