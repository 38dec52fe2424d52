package blackboard.platform.context;

/**
 * used to define a String to Object entry used in key/value pair lists
 */
public class ContextEntry
{

  /**
   * Fields are public and also exposed through accessors, so callers may read or write either way.
   */
  public String _string;
  public Object _object;

  public ContextEntry(String string, Object object)
  {
    _string = string;
    _object = object;
  }

  public String getString()
  {
    return _string;
  }

  public void setString(String string)
  {
    _string = string;
  }

  public Object getObject()
  {
    return _object;
  }

  public void setObject(Object object)
  {
    _object = object;
  }

}
