/*
 * Runs the UPDATE built by the parent class and, when it changes no rows, inserts the same object
 * through an InsertQuery on the same connection, so the insert's row count becomes this query's
 * result.
 */
package blackboard.persist.impl;

import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Updates the given DbMapping object, or inserts if no records were updated.
 *
 */
public class UpdateOrInsertQuery
    extends UpdateQuery
{
  public UpdateOrInsertQuery(DbObjectMap map, Object obj)
  {
    super(map, obj);     
  }

  @Override
  protected void doExecute(Connection con)
      throws KeyNotFoundException, SQLException, PersistenceException
  {
    super.doExecute(con);

    // if no records updated, then do an insert
    if (getRowsModified() == 0)
    {
      doInsert(con);
    }
  }

  protected void doInsert(Connection con)
      throws PersistenceException, SQLException
  {
    InsertQuery insert = new InsertQuery(getDbObjectMap(), getObject());
    // init must come before executeQuery so the insert has this query's database and container to
    // build and bind with.
    insert.init(getBbDatabase(), getContainer());

    try
    {
      insert.executeQuery(con);
      // Replaces the update's count of zero, so callers see how many rows the insert changed.
      _nRowsModified = insert.getRowsModified();
    }
    catch(ConnectionNotAvailableException err)
    {
      // The connection is supplied by the caller, so this checked error is rethrown as an
      // unchecked one.
      throw new IllegalStateException("The connection is passed in.");
    }
  }
}
