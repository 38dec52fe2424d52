/*
 * A delete query whose ExternalQuery methods all forward to an ExternalQueryHelper built from the
 * query name, the Velocity engine and this query, while SimpleDeleteQuery receives the object map.
 */
package blackboard.persist.impl.external;

import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.mapping.DbObjectMap;

import org.apache.velocity.app.VelocityEngine;

/**
 * An external sql query that deletes data.
 */
public class ExternalDeleteQuery extends SimpleDeleteQuery
  implements ExternalQuery
{
  public ExternalDeleteQuery(String queryName, VelocityEngine engine, DbObjectMap map)
  {
    // The map goes to SimpleDeleteQuery here. loadDelete in ExternalQueryFactory also passes the
    // same map to addMap, which is how the helper receives it.
    super(map);
    _helper = new ExternalQueryHelper(queryName, engine, this);
    
    throw new RuntimeException("This code doesn't add any value at all... sigh.. Do not use it yet.");    
  }

  /**
   * @see blackboard.persist.impl.external.ExternalQuery#addMap(blackboard.persist.impl.mapping.DbObjectMap)
   */
  public void addMap(DbObjectMap map)
  {
    _helper.addMap(map);
  }

  /**
   * @see blackboard.persist.impl.external.ExternalQuery#addMap(blackboard.persist.impl.mapping.DbObjectMap, java.lang.Object)
   */
  public void addMap(DbObjectMap map, Object obj)
  {
    _helper.addMap(map, obj);
  }

  /**
   * @see blackboard.persist.impl.external.ExternalQuery#setValue(java.lang.String, java.lang.Object)
   */
  public void setValue(String paramName, Object value)
  {
    _helper.setValue(paramName, value);
  }

  /**
   * @see blackboard.persist.impl.external.ExternalQuery#setVariable(java.lang.String, java.lang.Object)
   */
  public void setVariable(String variableName, Object value)
  {
    _helper.setVariable(variableName, value);
  }

  public void setStatementPreparer(StatementPreparer statementPreparer)
  {
    _helper.setStatementPreparer(statementPreparer);
  }

  /**
   * Assigned only in the constructor, and every forwarding method below dereferences it.
   */
  private ExternalQueryHelper _helper = null;
}
