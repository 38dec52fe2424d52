package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistUtil;

/**
 * A name and value pair given for a report parameter. Subclasses tie it to what it is stored
 * for (a report definition, a bundle association).
 *
 */
public class ParameterValue extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(ParameterValue.class);

  private String _name;
  private Object _value;

  public ParameterValue()
  {
    this(null, null);
  }

  public ParameterValue(String name, Object value)
  {
    _name = name;
    _value = value;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public Object getValue()
  {
    return _value;
  }

  public void setValue(Object value)
  {
    _value = value;
  }

  /**
   * Gets the parameter value as a string. If the value is an Id then the external ID string format is returned.
   */
  public String getValueAsString()
  {
    if (_value instanceof Id)
    {
      return PersistUtil.createExternalIdString((Id)_value);
    }

    return _value != null ? _value.toString() : "";
  }

  /**
   * Sets the value from a String. If the String parses as an external ID string the value becomes
   * an Id object, otherwise it is left as a string.
   */
  public void setValueAsString(String stringValue)
  {
    Object value = stringValue;
    try
    {
      value = PersistUtil.generateId(stringValue);
    }
    catch (Exception ex)
    {
      // not an id: keep the string
    }
    _value = value;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    if (obj instanceof ParameterValue)
    {
      ParameterValue param = (ParameterValue)obj;
      return (getName() == null ? param.getName() == null : getName().equals(param.getName()))
             && (getValue() == null ? param.getValue() == null : getValue().equals(param.getValue()));
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((_name == null) ? 0 : _name.hashCode());
    result = prime * result + ((_value == null) ? 0 : _value.hashCode());
    return result;
  }
}
