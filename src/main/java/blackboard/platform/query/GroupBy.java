package blackboard.platform.query;

/**
 * The GROUP BY clause of a query.
 */
public interface GroupBy
{
  public GroupBy add(String name);

  public GroupBy add(String alias, String name);

  public String generateSql();

  public boolean isEmpty();
}
