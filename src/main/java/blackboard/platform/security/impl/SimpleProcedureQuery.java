package blackboard.platform.security.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.mapping.DbMapping;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls a stored procedure that takes input parameters only. Each parameter is named by the
 * column of its mapping, and the mapping marshalls the given value.
 */
public class SimpleProcedureQuery extends StoredProcedureQuery
{
  private final List<DbMapping> _mappings = new ArrayList<DbMapping>();
  private final List<Object> _values = new ArrayList<Object>();

  public SimpleProcedureQuery(String procedureName)
  {
    super(procedureName);
  }

  public void addInputParameter(DbMapping mapping, Object value)
  {
    addInputParameter(mapping.getColumns()[0]);
    _mappings.add(mapping);
    _values.add(value);
  }

  @Override
  protected void marshallParams(CallableStatement stmt) throws SQLException, PersistenceException
  {
    for (int i = 0; i < _mappings.size(); i++)
    {
      DbMapping mapping = _mappings.get(i);
      mapping.marshall(_container, stmt, getColumnPosition(mapping.getColumns()[0]), _values.get(i));
    }
  }
}
