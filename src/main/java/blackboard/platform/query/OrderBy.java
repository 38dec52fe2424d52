package blackboard.platform.query;

/**
 * The ORDER BY clause of a query.
 */
public interface OrderBy extends OrderBuilder
{
  public OrderBuilder createBuilder(String... alias);

  public OrderBy add(Order o);

  public String generateSql();

  public boolean isEmpty();

  public QueryContext getQueryContext();
}
