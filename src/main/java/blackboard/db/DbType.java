package blackboard.db;

/**
 * A database type, e.g. "pgsql", "oracle" or "mssql", with its dialect.
 */
public interface DbType
{
  public String getTypeName();

  public DbTypeProperties getProperties();

  public DbTypeDML getDML();

  public DbTypeFunctions getFunctions();
}
