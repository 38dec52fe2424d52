package blackboard.db;

/**
 * The functions of the SQL dialect of one database type, by name.
 */
public interface DbTypeFunctions
{
  public SQLFunction getFunction(String name);

  public boolean requiresSchemaNameForUserFunctions();

  public String getSchemaNameForUserFunctions();
}
