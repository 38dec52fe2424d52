package blackboard.platform.query.impl;

import blackboard.platform.query.Binder;
import blackboard.platform.query.QueryContext;

/**
 * Maps each field to exactly one column named after the field itself.
 */
public class SimpleQueryContext extends AbstractQueryContext
{
  private QueryContext.DatabaseType _databaseType;

  public SimpleQueryContext(QueryContext.DatabaseType databaseType)
  {
    _databaseType = databaseType;
  }

  public Binder getBinder(String alias, String name)
  {
    // A new binder is returned on every call, whatever the alias and name.
    return new SimpleBinder();
  }

  public String[] getColumns(String alias, String name)
  {
    //for some entities, there may be more than one set of columns
    //required to uniquely identify a field or fields
    String aliased = alias == null ? name : alias + '.' + name;
    return new String[]{aliased};
  }

  public QueryContext.DatabaseType getDatabaseType()
  {
    return _databaseType;
  }
}
