package blackboard.platform.query;

/**
 * One ORDER BY entry.
 */
public interface Order
{
  public String generateSql(OrderBy orderBy);
}
