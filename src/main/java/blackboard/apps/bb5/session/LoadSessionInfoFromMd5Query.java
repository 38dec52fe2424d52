/*
 * Looks up the session whose md5 matches and keeps its session id, user name and user id for
 * reading through the getters once the query has run. prepareStatement binds the md5 as the only
 * parameter, and each call to processRow overwrites all three fields, so the values of the last
 * row handed in are the ones kept.
 */
package blackboard.apps.bb5.session;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.SelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Reads the session row whose md5 is given: its session id, and the name and id of its user.
 * Without a matching row the user name stays null.
 */
class LoadSessionInfoFromMd5Query extends SelectQuery
{
  private static final String SQL_LOAD_SESSION =
    "select session_id, user_id, user_id_pk1 from sessions where md5 = ?";

  private String _md5 = null;
  /**
   * Stays -1, and the user id stays Id.UNSET_ID, when no row matched.
   */
  private int _bbSessionId = -1;
  private String _userName = null;
  private Id _userId = Id.UNSET_ID;

  public LoadSessionInfoFromMd5Query(String md5)
  {
    _md5 = md5;
  }

  @Override
  protected Statement prepareStatement(Connection con) throws SQLException
  {
    PreparedStatement ps = con.prepareStatement(SQL_LOAD_SESSION);
    ps.setString(1, _md5);
    return ps;
  }

  @Override
  protected void processRow(ResultSet rst) throws SQLException, PersistenceException
  {
    _bbSessionId = rst.getInt("session_id");
    _userName = rst.getString("user_id");
    _userId = Bb5Util.unmarshallId(rst, "user_id_pk1", User.DATA_TYPE, _container);
  }

  public int getBbSessionId()
  {
    return _bbSessionId;
  }

  public String getUserName()
  {
    return _userName;
  }

  public Id getUserId()
  {
    return _userId;
  }
}
