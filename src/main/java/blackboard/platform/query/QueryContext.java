package blackboard.platform.query;

/**
 * Resolves the fields that criteria, orders and groups name into columns and binders.
 */
public interface QueryContext
{
  public enum DatabaseType
  {
    Oracle, SqlServer, MySql, Generic
  }

  public Criteria createCriteria(String alias);

  public Binder getBinder(String alias, String name);

  public String[] getColumns(String alias, String name);

  public DatabaseType getDatabaseType();
}
