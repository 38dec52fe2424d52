/*
 * Maps a nullable Long field to a single column whose alias-qualified name comes from
 * getFullColumnName. Reads use ResultSet.getLong with a wasNull check, and writes bind through
 * DbUtil.setLong and fill one parameter position.
 */
package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class 
DbLongMapping
  extends DbOneColumnMapping
{
  public 
  DbLongMapping(String      strName, 
                String      strColumnName, 
                Use         eInsertUse, 
                Use         eUpdateUse, 
                boolean     bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey); 
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#unmarshall(blackboard.persist.Container, java.sql.ResultSet, java.lang.String)
   */ 
  @Override
  public Object 
  unmarshall(Container container, ResultSet rst, String strTableAlias) 
    throws SQLException
  {
    // getLong returns 0 for SQL NULL, so wasNull is what separates a stored 0, returned as Long 0,
    // from NULL, returned as null.
    long lNumber = rst.getLong(getFullColumnName(strTableAlias));
    if(!rst.wasNull())
      return lNumber;
    else
      return null;
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#unmarshall(blackboard.persist.Container, java.sql.CallableStatement, int)
   */ 
  @Override
  public Object 
  unmarshall(Container container, CallableStatement stmt, int nStartPos) 
    throws SQLException, PersistenceException
  {
    // TODO - Implement method
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#marshall(blackboard.persist.Container, java.sql.PreparedStatement, int, java.lang.Object)
   */ 
  @Override
  public int
  marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
    throws SQLException
  {
    // obj must be a Long or null, or the cast throws ClassCastException, so an Integer value is
    // rejected here; returning 1 tells the caller that one position was used.
    DbUtil.setLong(stmt, nStartPos, (Long)obj);
    return 1;
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.mapping.DbMapping#registerOutParameter(java.sql.CallableStatement, int)
   */ 
  @Override
  public void registerOutParameter(CallableStatement stmt, int nStartPos) 
    throws SQLException, PersistenceException
  {
    // TODO - Implement method
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }
}
