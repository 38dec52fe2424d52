package blackboard.platform.query.impl;

/**
 * A descending ORDER BY entry.
 */
public class DescendingOrder extends SimpleOrder
{
  public DescendingOrder(String alias, String name)
  {
    super(alias, name, "DESC");
  }
}
