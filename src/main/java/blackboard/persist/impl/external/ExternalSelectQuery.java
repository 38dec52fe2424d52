package blackboard.persist.impl.external;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.RowTransformer;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.velocity.app.VelocityEngine;

/**
 * An implementation of a SelectQuery that can be used with external
 * velocity (VM) queries.  This class has two main purposes, 1) the 
 * provision of a mechanism that allows a user to override the automated
 * result set processing and 2) a way to use the $param reference from 
 * within the vm, to make it possible to write SQL queries that are 
 * nearly identical to those written in annotated ORM.
 * 
 * 
 */
public class ExternalSelectQuery extends SelectQuery implements ExternalQuery
{
  private ExternalQueryHelper _helper = null;
  private DbUnmarshaller _um = null;
  private RowTransformer _transformer = null;
  
  /**
   * Creates an ExternalSelectQuery using the provided parameters and attempts to
   * provide a reasonable level of automated result set processing.  Rows will be
   * transformed into objects unless the automated processing does not find enough
   * information to perform the conversion (in which case List objects may be 
   * added to the results set).
   * 
   * @param queryName The name of the query.
   * @param engine A reference to VelocityTemplateEngine.
   */
  public ExternalSelectQuery(String queryName, VelocityEngine engine)
  {
    // The helper gets this query, so binding uses this query's database type and container.
    _helper = new ExternalQueryHelper(queryName, engine, this);
  }
  
  
  @Override
  public void processRow(ResultSet rst) throws SQLException, PersistenceException
  {
    // The rst argument is not read. The unmarshaller was initialised once with the query's result
    // set and advances it itself. List rows go through the transformer if one is set, and null
    // results are dropped.
    Object obj = getUnmarshaller().unmarshall();
    
    if(obj instanceof List && _transformer != null)
    {
      obj = _transformer.transformRow((List)obj);
    }
    
    if(obj != null)
      addResult(obj);
  }
  
  @Override
  protected Statement prepareStatement(Connection con) throws SQLException,
      PersistenceException
  {
    // Select statements are always bound with string values escaped.
    return _helper.prepareStatement(con, true);
  }
  
  /**
   * Returns the DbUnmarshaller for handling the results.  If an unmarshaller was set
   * previously, the same one will be used for each row.
   * 
   * @return the unmarshaller
   */
  public DbUnmarshaller getUnmarshaller()
  {
    // Created on the first row, after getSql has run, so the maps' select flags and aliases are
    // already set.
    if(_um == null)
    {
      _um = _helper.getUnmarshaller();
      _um.init(getContainer(), getResultSet());
    }
    
    return _um ;
  }

  /**
   * Returns the DbUnmarshaller for handling the results.  If an unmarshaller was set
   * previously, the same one will be used for each row.
   * 
   * @param map The DbObjectMap to be used to build the DbUnmarshaller.
   * @return the unmarshaller
   */
  public DbUnmarshaller buildDbBbObjectMapUnmarshaller(DbObjectMap map)
  {
    // If an unmarshaller already exists, the map argument is ignored.
    if(_um == null)
    {
      _um = new DbBbObjectMapUnmarshaller(map);
      _um.init(getContainer(), getResultSet());
    }
    
    return _um ;
  }
 
  
  /**
   * The helper that renders and binds this query's SQL template.
   */
  public ExternalQueryHelper getHelper()
  {
    return _helper;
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
  
  /**
   * Allows callers to set a RowTransformer to handle the conversion of the set of columns
   * representing a row to the caller defined object representing that row. An unmarshaller
   * or another method of creating objects from result sets must be provided otherwise any
   * results added in processRow() will be null and effectively ignored.
   * 
   * @param transformer
   */
  public void setRowTransformer(RowTransformer transformer)
  {
    _transformer = transformer;
  }

  @Override
  public void setStatementPreparer(StatementPreparer statementPreparer)
  {
    _helper.setStatementPreparer(statementPreparer);
  }

}
