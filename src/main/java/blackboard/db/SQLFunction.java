package blackboard.db;

/**
 * A function of the SQL dialect of one database type, rendered from pre-rendered arguments.
 */
public interface SQLFunction
{
  public String render(Object... args);
}
