/*
 * Registry entry type that adds a modifiable flag to the inherited key and value, storing it in
 * the shared attribute map under the CanBeModified name and reporting its own DataType.
 */
package blackboard.data.registry;

import blackboard.persist.DataType;

public class AdminSystemRegistryEntry extends RegistryEntry
{

  private static final long serialVersionUID = 8486130526986456166L;
  public static final DataType DATA_TYPE = new DataType(AdminSystemRegistryEntry.class);

  public AdminSystemRegistryEntry()
  {
    this(null, null);
  }

  public AdminSystemRegistryEntry(String strKey, String strValue)
  {
    super(strKey, strValue);
    // The flag defaults to true, so an entry built by either constructor is modifiable until
    // setCanBeModified(false) is called.
    _bbAttributes.setBoolean(AdminSystemRegistryEntryDef.CAN_BE_MODIFIED, true);
  }

  public boolean getCanBeModified()
  {
    return _bbAttributes.getSafeBoolean(AdminSystemRegistryEntryDef.CAN_BE_MODIFIED);
  }

  public void setCanBeModified(boolean bCanBeModified)
  {
    _bbAttributes.setBoolean(AdminSystemRegistryEntryDef.CAN_BE_MODIFIED, bCanBeModified);
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

}
