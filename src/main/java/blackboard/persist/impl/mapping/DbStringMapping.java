package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbStringMapping extends DbOneColumnMapping implements IDbStringMapping
{
  /**
   * When true, marshall binds the value as a national character string, and isNString reports this
   * setting.
   */
  private boolean _bForceMultiByte = false;
  
  /**
   * Constructs a string only mapping with the given name, column name, insert use, update use, primary key flag,
   * and defaulting to single byte character interpretation (i.e. non-unicode).
   * 
   * @param strName the mapping name
   * @param strColumnName the column name
   * @param eInsertUse the insertUse for the mapping
   * @param eUpdateUse the UpdateUse for the mapping
   * @param bPrimaryKey whether this column is a primary key
   */
  public DbStringMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }
  
  /**
   * Constructs a string only mapping with the given name, column name, insert use, update use, primary key flag,
   * and character interpretation.
   * 
   * @param strName the mapping name
   * @param strColumnName the column name
   * @param eInsertUse the insertUse for the mapping
   * @param eUpdateUse the UpdateUse for the mapping
   * @param bPrimaryKey whether this column is a primary key
   * @param bIsMultiByte whether the character interpretation is multiple bytes (unicode) or a single byte (non-unicode)
   */  
  public DbStringMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey, boolean bIsMultiByte)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
    _bForceMultiByte = bIsMultiByte;
  }
  
  /**
   * @see DbMapping#unmarshall(Container, ResultSet, String)
   */
  public Object unmarshall(Container container, ResultSet rs, String strTableAlias) throws SQLException, PersistenceException
  {
    // wasNull below checks the column just read, so no other read may be placed between this line
    // and the check.
    String value = DbUtil.getString(rs, getFullColumnName(strTableAlias), null);
    if (!rs.wasNull())
    {
      return value;
    }
    return null;
  }

  /**
   * @see DbMapping#unmarshall(Container, CallableStatement, int)
   */
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  /**
   * @see DbMapping#marshall(Container, PreparedStatement, int, Object)
   */
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    if (_bForceMultiByte)
    {
      // The Oracle flag is passed along so DbUtil can bind the value differently on that database;
      // the container must be a DatabaseContainer.
      DbUtil.setNString(stmt, nStartPos, (String)obj, ((DatabaseContainer)container).getBbDatabase().isOracle());
    }
    else
    {
      // A null obj is passed to DbUtil unchanged.
      DbUtil.setString(stmt, nStartPos, (String)obj);
    }
    // Always takes exactly one statement position.
    return 1;
  }    

  /*
   * @see DbMapping#registerOutParameter(CallableStatement, int)
   */
  public void registerOutParameter(CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
  {
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }
  
  /* 
   * @see IDbStringMapping#isNString()
   */
  public boolean isNString()
  {
    return _bForceMultiByte;
  }

}
