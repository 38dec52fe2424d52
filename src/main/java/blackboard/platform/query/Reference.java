package blackboard.platform.query;

/**
 * A value that refers to a field of an aliased table instead of a bound parameter, e.g. the
 * column a join condition equates with.
 */
public class Reference
{
  private String _alias;
  private String _name;

  public Reference(String alias, String name)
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
