/*
 * Represents one allowed choice of an enumerated attribute type, with its stored label, value,
 * display position and availability. Only string value types are handled. getEnumValue and
 * setEnumValue read and write the string field for ShortString and MediumString and throw
 * UnsupportedOperationException for any other type, so the value type must be set before either is
 * called. The label goes through the "enum_attribute_value" bundle on read but is stored as given
 * on write.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.EnumeratedAttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.platform.intl.LocalizationUtil;

public class CustomEnumeratedValue implements EnumeratedAttributeDefinition.EnumeratedValue
{
  /**
   * Identifies this class to the id mappings that point at its rows.
   */
  public static final DataType        DATA_TYPE = new DataType(CustomEnumeratedValue.class);
  private static final String         RESOURCE_BUNDLE = "enum_attribute_value";

  private Id                          _id;
  private Id                          _enumeratedAttributeTypeId;
  private String                      _label;
  private PropertyAttributeDefinition.ValueType _valueType;
  private String                      _stringValue;
  
  private Integer                     _elementIndex;
  
  /**
   * New values are available until set otherwise.
   */
  private boolean                     _isAvailable = true;

  
  /**
   * Looks up the stored label in the "enum_attribute_value" bundle; setLabel, by contrast, stores
   * text with no lookup.
   */
  public String getLabel()
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE,getPersistentLabel());                      
  }

  public Object getEnumValue()
  {
    // Switching on a null value type throws NullPointerException before any case is reached.
    switch (getValueType())
    {
      case ShortString:
      case MediumString:
        return _stringValue;
      default:
        throw new UnsupportedOperationException("Currently only supports string enumerations, valueType was " + getValueType());
    }
  }
  
  public String getExternalString()
  {
      // A null string value makes this throw NullPointerException.
      return getEnumValue().toString();
  }

  public Id getId()
  {
    return _id;
  }

  public Id getEnumeratedAttributeTypeId()
  {
    return _enumeratedAttributeTypeId;
  }
  
  public PropertyAttributeDefinition.ValueType getValueType()
  {
    return _valueType;
  }

  public void setEnumeratedAttributeTypeId(Id enumeratedAttributeTypeId)
  {
    _enumeratedAttributeTypeId = enumeratedAttributeTypeId;
  }

  public void setEnumValue(Object enumValue)
  {
    switch (getValueType())
    {
      case ShortString:
      case MediumString:
        // A non-String argument fails here with ClassCastException.
        _stringValue = (String) enumValue;
        return;
      default:
        throw new UnsupportedOperationException("Currently only supports string enumerations, valueType was " + getValueType());
    }
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public void setLabel(String label)
  {
    // Has the same effect as setPersistentLabel.
    setPersistentLabel(label);
  }

  public void setPersistentLabel(String label)
  {
    _label = label;
  }

  public String getPersistentLabel()
  {
    return _label;
  }

  public void setValueType(PropertyAttributeDefinition.ValueType valueType)
  {
    _valueType = valueType;
  }

  public String getStringValue()
  {
    return _stringValue;
  }

  public void setStringValue(String stringValue)
  {
    this._stringValue = stringValue;
  }

  public Integer getElementIndex()
  {
    return _elementIndex;
  }

  public void setElementIndex(Integer _elementIndex)
  {
    this._elementIndex = _elementIndex;
  }
  
  public boolean isAvailable()
  {
    return _isAvailable;
  }
  
  public void setAvailable(boolean _isAvailable)
  {
    this._isAvailable = _isAvailable;
  }
  
  
}
