package blackboard.db;

/**
 * Properties of one database type.
 */
public interface DbTypeProperties
{
  /**
   * True if text comparisons of the database respect case.
   */
  public boolean isCaseSensitive();
}
