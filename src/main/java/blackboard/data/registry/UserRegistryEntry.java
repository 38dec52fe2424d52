/*
 * Registry entry owned by one user, holding the inherited key and value plus a user Id, a required
 * flag, a row status and a long value in the shared attribute map. setValue and setLongValue each
 * clear the other field, so after either call only one of VALUE and LONG_VALUE holds content.
 */
package blackboard.data.registry;

import blackboard.persist.DataType;
import blackboard.persist.Id;

public class UserRegistryEntry extends RegistryEntry
{

  private static final long serialVersionUID = -3589891939982583454L;
  public static final DataType DATA_TYPE = new DataType(UserRegistryEntry.class);

  public UserRegistryEntry()
  {
    this(null, null);
  }

  public UserRegistryEntry(String strKey, String strValue)
  {
    super(strKey, strValue);
    // A new entry starts with an unset user Id, a row status of 0, the required flag on and no
    // long value.
    _bbAttributes.setId(UserRegistryEntryDef.USER_ID, Id.UNSET_ID);
    _bbAttributes.setInteger(UserRegistryEntryDef.ROW_STATUS, 0);
    _bbAttributes.setBoolean(UserRegistryEntryDef.IS_REQUIRED, true);
    _bbAttributes.setString(UserRegistryEntryDef.LONG_VALUE, null);
  }

  public Id getUserId()
  {
    return _bbAttributes.getSafeId(UserRegistryEntryDef.USER_ID);
  }

  public void setUserId(Id iUserId)
  {
    _bbAttributes.setId(UserRegistryEntryDef.USER_ID, iUserId);
  }

  public boolean getIsRequired()
  {
    return _bbAttributes.getBoolean(UserRegistryEntryDef.IS_REQUIRED);
  }

  public void setIsRequired(boolean isRequired)
  {
    _bbAttributes.setBoolean(UserRegistryEntryDef.IS_REQUIRED, isRequired);
  }

  public String getLongValue()
  {
    return _bbAttributes.getString(UserRegistryEntryDef.LONG_VALUE);
  }
  
  /**
   * setLongValue()
   * 
   * @param longValue the value to set
   */
  public void setLongValue(String longValue)
  {
    _bbAttributes.setString(UserRegistryEntryDef.LONG_VALUE, longValue);
    // VALUE is cleared directly in the attribute map rather than through setValue, whose override
    // would null the long value just stored.
    _bbAttributes.setString(RegistryEntryDef.VALUE, null);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void setValue(String strValue)
  {
    super.setValue(strValue); 
    _bbAttributes.setString(UserRegistryEntryDef.LONG_VALUE, null);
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
