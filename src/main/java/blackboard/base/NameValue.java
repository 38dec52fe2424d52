package blackboard.base;

/**
 * A name with a value, e.g. a bundle name and a key in it.
 */
public class NameValue
{
  private final String _name;
  private final String _value;

  public NameValue(String name, String value)
  {
    _name = name;
    _value = value;
  }

  public String getName()
  {
    return _name;
  }

  public String getValue()
  {
    return _value;
  }
}
