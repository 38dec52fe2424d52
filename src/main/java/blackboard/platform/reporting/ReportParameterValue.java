package blackboard.platform.reporting;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistUtil;

/**
 * The value of a parameter for an executed (report) stored procedure. This is used specifically for the Reporting Framework and is
 * automatically managed by the framework.
 *
 */
public class ReportParameterValue extends ParameterValue
{
  public static final DataType DATA_TYPE = new DataType(ReportParameterValue.class);

  private Id _reportId;
  private String _name;
  private Object _value;

  /**
   * Creates an empty ReportParameterValue.
   */
  public ReportParameterValue()
  {
    // No report id, name or value is set yet.
    this(Id.UNSET_ID, null, null);
  }

  /**
   * Creates a new ReportParameterValue with the given name and value pair.
   * 
   * @param name
   * @param value
   */
  public ReportParameterValue(String name, Object value)
  {
    this(Id.UNSET_ID, name, value);
  }

  /**
   * Creates a new ReportParameterValue with the given name and value pair, with the given report ID.
   * 
   * @param reportId
   * @param name
   * @param value
   */
  public ReportParameterValue(Id reportId, String name, Object value)
  {
    _reportId = reportId;
    _name = name;
    _value = value;
  }

  /**
   * @return the reportId
   */
  public Id getReportId()
  {
    return _reportId;
  }

  /**
   * @param reportId
   *          the reportId to set
   */
  public void setReportId(Id reportId)
  {
    _reportId = reportId;
  }

  /**
   * @return the name
   */
  public String getName()
  {
    return _name;
  }

  /**
   * @param name
   *          the name to set
   */
  public void setName(String name)
  {
    _name = name;
  }

  /**
   * @return the value
   */
  public Object getValue()
  {
    return _value;
  }

  /**
   * @param value
   *          the value to set
   */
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
      // Ids are given in external id form, which setValueAsString turns back into an Id.
      return PersistUtil.createExternalIdString((Id)_value);
    }

    return _value != null ? _value.toString() : "";
  }

  /**
   * Sets the value from a String. If the String looks like a valid external ID string then the value will be turned into an Id object.
   * Otherwise it is left as a string.
   * 
   * @param stringValue
   */
  public void setValueAsString(String stringValue)
  {
    Object value = stringValue;

    // If parses as an Id then use that, else keep the string
    try
    {
      // A string that parses always becomes an Id. Any exception while parsing keeps the raw
      // string.
      value = PersistUtil.generateId(stringValue);
    }
    catch (Exception ex)
    {
    }

    _value = value;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    if (obj instanceof ReportParameterValue)
    {
      ReportParameterValue param = (ReportParameterValue)obj;

      // Only name and value count. The report id and the object's own id are ignored, so the same
      // pair under two reports compares equal.
      return (getName() == null ? param.getName() == null : getName().equals(param.getName()))
             && (getValue() == null ? param.getValue() == null : getValue().equals(param.getValue()));
    }

    return false;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Uses the same fields as equals(), so equal objects hash alike.
    result = prime * result + ((_name == null) ? 0 : _name.hashCode());
    result = prime * result + ((_value == null) ? 0 : _value.hashCode());
    return result;
  }
}
