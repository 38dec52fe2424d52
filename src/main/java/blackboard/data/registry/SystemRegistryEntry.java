/*
 * System-wide registry entry that adds a modifiable flag, a description and a long value to the
 * inherited key and value. The short value and the long value are kept exclusive: each setter
 * clears the other, so after either call only one holds content. SystemRegistryUtil stores strings
 * over 255 characters through setLongValue and reads the long value first, falling back to the raw
 * value.
 */
package blackboard.data.registry;

import blackboard.persist.DataType;

public class SystemRegistryEntry extends RegistryEntry
{

  private static final long serialVersionUID = -1032794632934285084L;
  public static final DataType DATA_TYPE = new DataType(SystemRegistryEntry.class);

  public SystemRegistryEntry()
  {
    this(null, null);
  }

  public SystemRegistryEntry(String strKey, String strValue)
  {
    super(strKey, strValue);
    _bbAttributes.setBoolean(SystemRegistryEntryDef.CAN_BE_MODIFIED, true);
    _bbAttributes.setString(SystemRegistryEntryDef.DESCRIPTION, null);
    _bbAttributes.setString(SystemRegistryEntryDef.LONG_VALUE, null);
  }

  public boolean getCanBeModified()
  {
    return _bbAttributes.getSafeBoolean(SystemRegistryEntryDef.CAN_BE_MODIFIED);
  }

  public void setCanBeModified(boolean bCanBeModified)
  {
    _bbAttributes.setBoolean(SystemRegistryEntryDef.CAN_BE_MODIFIED, bCanBeModified);
  }

  public String getDescription()
  {
    return _bbAttributes.getSafeString(SystemRegistryEntryDef.DESCRIPTION);
  }

  public void setDescription(String strDescription)
  {
    _bbAttributes.setString(SystemRegistryEntryDef.DESCRIPTION, strDescription);
  }
  
  /**
   * getLongValue
   * 
   * @return longValue
   */
  public String getLongValue()
  {
    return _bbAttributes.getString(SystemRegistryEntryDef.LONG_VALUE);
  }
  
  /**
   * setLongValue
   * 
   * @param longValue the value to set
   */
  public void setLongValue(String longValue)
  {
    // This calls super.setValue rather than the override, because the override would clear the
    // long value stored on the next line.
    super.setValue(null);
    _bbAttributes.setString(SystemRegistryEntryDef.LONG_VALUE, longValue);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void setValue(String strValue)
  {
    super.setValue(strValue);
    _bbAttributes.setString(SystemRegistryEntryDef.LONG_VALUE, null);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

}
