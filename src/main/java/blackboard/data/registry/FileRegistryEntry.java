/*
 * Registry entry tied to a file, holding the inherited key and value plus a file Id in the shared
 * attribute map and reporting its own DataType.
 */
package blackboard.data.registry;

import blackboard.persist.DataType;
import blackboard.persist.Id;

public class FileRegistryEntry extends RegistryEntry
{

  private static final long serialVersionUID = 2835017172592899896L;
  public static final DataType DATA_TYPE = new DataType(FileRegistryEntry.class);

  public FileRegistryEntry()
  {
    this(null, null);
  }

  public FileRegistryEntry(String strKey, String strValue)
  {
    super(strKey, strValue);
    // The file Id stays UNSET_ID until setFileId assigns one.
    _bbAttributes.setId(FileRegistryEntryDef.FILE_ID, Id.UNSET_ID);
  }

  public Id getFileId()
  {
    return _bbAttributes.getSafeId(FileRegistryEntryDef.FILE_ID);
  }

  public void setFileId(Id iFileId)
  {
    _bbAttributes.setId(FileRegistryEntryDef.FILE_ID, iFileId);
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

}
