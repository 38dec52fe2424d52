/*
 * Sets the md5 column of the sessions row whose session_id matches. The constructor stores both
 * values, and prepareStatement binds them and returns the statement without executing it.
 */
package blackboard.apps.bb5.session;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.impl.ModificationQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

class UpdateSessionMd5Query extends ModificationQuery
{
  private static final String SQL_UPDATE_SESSION_MD5 =
    "update sessions set md5 = ? where session_id = ?";

  private int _sessionId = -1;
  private String _md5 = null;

  public UpdateSessionMd5Query(int sessionId, String md5)
  {
    _sessionId = sessionId;
    _md5 = md5;
  }

  public Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
  {
    PreparedStatement ps =
      con.prepareStatement(SQL_UPDATE_SESSION_MD5);
    ps.setString(1, _md5);
    // Placeholder order follows the SQL: md5 first, then session_id.
    ps.setInt(2, _sessionId);

    return ps;
  }
}
