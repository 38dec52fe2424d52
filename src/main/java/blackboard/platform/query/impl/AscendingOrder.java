package blackboard.platform.query.impl;

/**
 * An ascending ORDER BY entry.
 */
public class AscendingOrder extends SimpleOrder
{
  public AscendingOrder(String alias, String name)
  {
    super(alias, name, "ASC");
  }
}
