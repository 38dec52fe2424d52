package blackboard.platform.security.authentication;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.ModificationQuery;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Database work done when a user logs in.
 */
public class AuthDbUtil
{
  /**
   * Records the current time as the last login of the user of the given username.
   */
  public static void updateLastLoginTime(final String userName) throws PersistenceException
  {
    final Timestamp now = new Timestamp(System.currentTimeMillis());
    ModificationQuery query = new ModificationQuery()
    {
      @Override
      protected Statement prepareStatement(Connection con) throws SQLException
      {
        PreparedStatement ps = con.prepareStatement("update users set last_login_date = ? where user_id = ?");
        ps.setTimestamp(1, now);
        ps.setString(2, userName);
        return ps;
      }
    };
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
  }
}
