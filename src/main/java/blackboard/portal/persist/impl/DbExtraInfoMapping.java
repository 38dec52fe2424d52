package blackboard.portal.persist.impl;

import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.portal.data.ExtraInfo;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Mapping for an ExtraInfo object.
 */
public class DbExtraInfoMapping
    extends DbClobMapping
{
  /**
   * Constructor.
   *
   * @param strName name of data field in defined class
   * @param strColumnName name of column in defined table
   * @param eInsertUse indicates type of usage when insert command is executed
   * @param eUpdateUse indicates type of usage when update command is executed
   * @param bPrimaryKey indicates if this field is part of the class's primary key
   */
  public DbExtraInfoMapping(String strName, String strColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse,
      boolean bPrimaryKey)
  {
    // The last argument is fixed to true for this mapping, so callers cannot choose it.
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey, true);
  }

  @Override
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias)
      throws SQLException
  {
    // Reads the column as a clob and parses it with ExtraInfo.fromExternalString, the reverse of
    // the string that marshall writes.
    return ExtraInfo.fromExternalString(DbUtil.getClob(((DatabaseContainer) container).getBbDatabase(), rst,
        getFullColumnName(strTableAlias), null));
  }

  @Override
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
      throws SQLException, PersistenceException
  {
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  @Override
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
      throws SQLException, PersistenceException
  {
    // Writes the ExtraInfo as its external string through the clob mapping. obj must be an
    // ExtraInfo; a null obj throws here.
    return super.marshall(container, stmt, nStartPos, ((ExtraInfo) obj).toExternalString());
  }

  @Override
  public void registerOutParameter(CallableStatement stmt, int nStartPos)
  {
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }
}
