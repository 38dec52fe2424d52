package blackboard.persist.impl.external;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.velocity.app.VelocityEngine;

/**
 * An implementation of an ExternalQuery that returns the results of a query.
 * This is useful in cases where you may want to generate some bit of SQL, but
 * you don't need to execute anything or process a result set.
 * 
 * 
 */
public class ExternalSql implements ExternalQuery
{
  private final ExternalQueryHelper _helper;
  
  /**
   * Creates an ExternalSql using the provided parameters
   * 
   * @param queryName The name of the query.
   * @param engine A reference to TemplateEngine.
   */
  ExternalSql(String queryName, VelocityEngine engine)
  {
    // This Query only supplies the database type and container to the helper. Executing it throws.
    _helper = new ExternalQueryHelper(queryName, engine, new Query()
    {
      protected Statement prepareStatement(Connection con) throws SQLException,
          PersistenceException
      {
        throw new RuntimeException("Not implemented");
      };

      protected void doExecute(Connection con) throws SQLException,
          PersistenceException
      {
        throw new RuntimeException("Not implemented");
      }
    });
  }

  public String getSql() throws PersistenceException
  {
    return _helper.getSql();
  }

  public PreparedStatement prepareStatement(Connection con)
      throws PersistenceException, SQLException
  {
    // Binds without escaping, unlike ExternalSelectQuery.
    return _helper.prepareStatement(con);
  }

  public int bind(PreparedStatement stmt) throws PersistenceException,
      SQLException
  {
    return _helper.bind(stmt);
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

  @Override
  public void setVariable(String variableName, Object value)
  {
    _helper.setVariable(variableName, value);
  }

  public void setStatementPreparer(StatementPreparer statementPreparer)
  {
    _helper.setStatementPreparer(statementPreparer);
  }
}
