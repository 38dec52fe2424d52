package blackboard.platform.query.impl;

/**
 * One GROUP BY entry: a field of an alias.
 */
public class SimpleGroup
{
  private String _alias;
  private String _name;

  public SimpleGroup(String alias, String name)
  {
    _alias = alias;
    _name = name;
  }

  public String getAlias()
  {
    return _alias;
  }

  public String getName()
  {
    return _name;
  }
}
