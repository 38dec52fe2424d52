/*
 * Runs a prepared modification statement and keeps the number of rows it changed;
 * Query.executeQuery calls doExecute right after prepareStatement, which must return a
 * PreparedStatement.
 */
package blackboard.persist.impl;

import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class ModificationQuery extends Query
{
  protected int _nRowsModified = 0;

  public int getRowsModified()
  {
    return _nRowsModified;
  }

  protected PreparedStatement getStatement()
  {
    return (PreparedStatement)getStatementHandle();
  }

  protected void doExecute(Connection con)
    throws SQLException, PersistenceException
  {
    _nRowsModified = getStatement().executeUpdate();
  }
}
