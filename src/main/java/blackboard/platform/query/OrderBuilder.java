package blackboard.platform.query;

/**
 * Creates ascending or descending orders on fields.
 */
public interface OrderBuilder
{
  public Order ascending(String name);

  public Order descending(String name);
}
