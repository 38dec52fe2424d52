package blackboard.apps.bb5.session;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.SelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Reads one value of a session's registry (table session_inds, as written by
 * SetSessionRegistryValueQuery); the value stays null when the key is not set.
 */
class LoadSessionRegistryVal extends SelectQuery
{
  private static final String SQL_LOAD_VALUE =
    "select ind_value from session_inds where sesn_session_id = ? and ind_name = ?";

  private int _bbSessionId;
  private String _key;
  private String _value = null;

  public LoadSessionRegistryVal(int bbSessionId, String key)
  {
    _bbSessionId = bbSessionId;
    _key = key;
  }

  @Override
  protected Statement prepareStatement(Connection con) throws SQLException
  {
    PreparedStatement ps = con.prepareStatement(SQL_LOAD_VALUE);
    ps.setInt(1, _bbSessionId);
    ps.setString(2, _key);
    return ps;
  }

  @Override
  protected void processRow(ResultSet rst) throws SQLException, PersistenceException
  {
    _value = rst.getString("ind_value");
  }

  public String getValue()
  {
    return _value;
  }
}
