/*
 * Copies a target object's field values into prepared statement parameters by following a
 * DbObjectMap. init must run first because it sets the statement, the container and the database
 * used for the Oracle check. marshall picks each mapping's insert or update use, finds its
 * parameter position in params, binds INPUT values read from the target, and on Oracle registers
 * OUTPUT mappings as out parameters.
 */
package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class
  BaseDbMarshaller
  implements DbMarshaller
{
  public
    BaseDbMarshaller(DbObjectMap inMap)
  {
    _map = inMap;
  }

  public void
    init(Container container, PreparedStatement stmt)
  {
    _container = container;
    _stmt      = stmt;
    _bbDatabase = ((DatabaseContainer)_container).getBbDatabase();
  }

  public void
    marshall(Object target, Map<String, Integer> params, DbMarshaller.Type type)
      throws PersistenceException, SQLException
  {
    List<DbMapping> list = _map.getMappingList();
    DbMapping.Use use = null;

    // current position in the prepared statement's parameter list
    int nStartPos = 0;
    for (DbMapping mapping : list)
    {
      if ( type == DbMarshaller.Type.Insert )
      {
        use = mapping.getInsertUse();
      }
      else
      {
        use = mapping.getUpdateUse();
      }

      // get the start position for the field specified by
      // the first column name
      String column = mapping.getColumns()[0];
      // If a mapping's first column is missing from params, nStartPos keeps the previous mapping's
      // position, starting at 0; with params {a=1} and mappings a then b, b also gets 1.
      if ( params.containsKey(column) )
      {
        nStartPos = params.get(column).intValue();
      }
      if ( use == DbMapping.Use.INPUT )
      {
        mapping.marshall(_container, _stmt, nStartPos, _map.getTargetValue(target, mapping.getName()));
      }
      else if ( use == DbMapping.Use.OUTPUT && _bbDatabase.isOracle() )
      {
        // Oracle prepared statements specific
        mapping.registerOutParameter(((CallableStatement)_stmt), nStartPos);
      }
    }
  }

  Container          _container = null;
  PreparedStatement  _stmt      = null;
  DbObjectMap        _map       = null;
  BbDatabase _bbDatabase = null;
}
