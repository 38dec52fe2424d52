package blackboard.persist.impl.external;

import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * Interface for external SQL queries.
 */
public interface ExternalQuery
{
  /**
   * Add a map to this query. The map will be used in all parameter
   * replacement functions.  The positional index of the map in the collection
   * of maps that are registered can be used as a reference in the velocity
   * template.  e.g. ${param.map2.code} will bind the value of the property
   * "code" using the map that was added to this query at position 2.
   */
  public void addMap(DbObjectMap map);

  /**
   * Add a map to this query together with an example object. Parameters
   * without an explicitly set value take their value from the example object.
   */
  public void addMap(DbObjectMap map, Object obj);

  /**
   * Set the value bound to the named parameter.
   */
  public void setValue(String paramName, Object value);

  /**
   * Replace a variable in the query with the object value
   */
  public void setVariable(String variableName, Object value);

  /**
   * Lets the caller prepare and bind the statement instead of the query.
   */
  public void setStatementPreparer(StatementPreparer statementPreparer);
}
