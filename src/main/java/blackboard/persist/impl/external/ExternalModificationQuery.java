/*
 * Adapts the external query helper to the modification query base. The helper is built once, in
 * the constructor, from the query name, the Velocity engine and this query. Each public method
 * here, statement preparation included, forwards to it, so maps, values, variables and the
 * statement preparer all live in the helper's state.
 */
package blackboard.persist.impl.external;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.velocity.app.VelocityEngine;

/**
 * An external sql query that inserts, updates or deletes rows; after it has run,
 * getRowsModified() gives how many.
 */
public class ExternalModificationQuery extends ModificationQuery implements ExternalQuery
{
  private ExternalQueryHelper _helper = null;

  public ExternalModificationQuery(String queryName, VelocityEngine engine)
  {
    _helper = new ExternalQueryHelper(queryName, engine, this);
  }

  @Override
  protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
  {
    // The statement is whatever the helper builds from the maps, values and variables put into it
    // before this call.
    return _helper.prepareStatement(con);
  }

  public void addMap(DbObjectMap map)
  {
    _helper.addMap(map);
  }

  public void addMap(DbObjectMap map, Object obj)
  {
    _helper.addMap(map, obj);
  }

  public void setValue(String paramName, Object value)
  {
    _helper.setValue(paramName, value);
  }

  public void setVariable(String variableName, Object value)
  {
    _helper.setVariable(variableName, value);
  }

  public void setStatementPreparer(StatementPreparer statementPreparer)
  {
    _helper.setStatementPreparer(statementPreparer);
  }
}
