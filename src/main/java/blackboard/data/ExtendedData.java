package blackboard.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Named string values that an object keeps about itself beyond its own fields; stored in one
 * column.
 */
public class ExtendedData
{
  private final Map<String, String> _values = new HashMap<String, String>();

  public String getValue(String key)
  {
    return _values.get(key);
  }

  public void setValue(String key, String value)
  {
    _values.put(key, value);
  }

  /**
   * Returns the values by key; changes to the map change this object.
   */
  public Map<String, String> getValues()
  {
    return _values;
  }
}
