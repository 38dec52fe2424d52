package blackboard.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Query that deletes the object with a given id from a table.
 */
public class DeleteByIdQuery extends ModificationQuery {
  
  // --- private members ---
  
  /**
   * Name of the stored procedure or table used for the delete.
   */
  private String _strName = null;
  
  /**
   * Key column for the DELETE statement; stays null when a stored procedure is used.
   */
  private String _strKeyName = null;
  
  /**
   * Id of the object to be deleted.
   */
  private Id _id = null;
  
  /**
   * Whether or not we should use a stored procedure for the delete.
   */
  private boolean _bUseProc = true;
  
  // --- public methods ---
  
  /**
   * Instantiates a new DeleteByIdQuery instance.  Deletion will be done
   * by the stored procedure named <code>strProcName</code>.
   *
   * @param strProcName Name of the stored procedure that will delete the
   *                    object.
   * @param id Id of the object to be deleted.
   */
  public DeleteByIdQuery(String strProcName, Id id)
  {
    _strName = strProcName;
    _id = id;
  }
  
  /**
   * Builds a plain DELETE on the given table and key column instead of a procedure call.
   */
  public DeleteByIdQuery(String strTableName, String strKeyName, Id id)
  {
    _strName = strTableName;
    _strKeyName = strKeyName;
    _id = id;
    _bUseProc = false;
  }
  
  public DeleteByIdQuery(DbObjectMap map, String strKeyName, Id id)
  {
    // Only the first column of the key mapping is used, so multi-column keys are matched on one
    // column alone.
    this(map.getTableName(), map.getMapping(strKeyName).getColumns()[0], id);
  }
  
  /**
   * Prepares the stored procedure call or the DELETE statement.
   *
   * @param con Connection to use for the statement.
   * @return The statement that performs the delete.
   */
  @Override
  public Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
  {
    Id id = _id;
    
    // The id is checked against the container before any statement is prepared, so an invalid id
    // never reaches the database.
    if (!getContainer().isValidId(id))
    {
      throw new KeyNotFoundException("Provided id is not valid for the current container");
    }
    
    PreparedStatement stmt = null;

    if (_bUseProc==true)
    {
      // The procedure takes the id as its single parameter.
      stmt = con.prepareCall("{call " + _strName + "( ? )}");
    } else
    {
      stmt = con.prepareStatement("DELETE FROM " + _strName + " WHERE " + _strKeyName + " = ?");
    }
    // Either form has exactly one placeholder, at index 1, for the id.
    Bb5Util.setId(stmt, 1, id);
    
    return stmt;
  }
}
