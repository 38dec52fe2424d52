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

  /**
   * A reference without alias: the query takes the first of its tables that maps the field.
   */
  public Reference(String name)
  {
    this(null, name);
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
