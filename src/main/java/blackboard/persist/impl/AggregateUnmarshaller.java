/*
 * Adapts an AggregateMapping to the DbUnmarshaller interface. unmarshall passes the container and
 * result set stored by init, plus the optional table alias, to the mapping, so init must run first
 * or both arrive as null.
 */
package blackboard.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.AggregateMapping;

import java.sql.SQLException;

public class 
  AggregateUnmarshaller 
  extends AbstractDbUnmarshaller
{
  public
    AggregateUnmarshaller(AggregateMapping mapping)
  {
    // Passes a null alias.
    this(mapping, null);
  }

  public
    AggregateUnmarshaller(AggregateMapping mapping, String tableAlias)
  {
    _mapping = mapping;
    _tableAlias = tableAlias;
  }

  public Object
    unmarshall()
      throws SQLException, PersistenceException
  {
    return _mapping.unmarshall(getContainer(), getResultSet(), _tableAlias);
  }

  private AggregateMapping  _mapping = null;
  private String            _tableAlias = null;
}
