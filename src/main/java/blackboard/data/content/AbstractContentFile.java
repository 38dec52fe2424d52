package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.Id;
import blackboard.platform.validation.constraints.Length;

/**
 * Abstract base class for ContentFile.
 */
public abstract class AbstractContentFile extends BbObject
{
  /**
   * Initialize with default values.
   */
  public AbstractContentFile()
  {
    // delegate
    _bbAttributes.setBoolean("IsRecycled", false);
    // A new file starts with zero size; getSize reads this through getSafeLong, so callers see 0
    // rather than a missing value.
    _bbAttributes.setLong("Size", 0);
    // New files default to LOCAL storage, the value StorageType.DEFAULT is defined as.
    _bbAttributes.setBbEnum("StorageType", StorageType.DEFAULT);
    // The action enum comes from ContentFile, not from this class, so subclasses share
    // ContentFile's default action.
    _bbAttributes.setBbEnum("Action", ContentFile.Action.DEFAULT);
    _bbAttributes.setString("Name", null);
    _bbAttributes.setString("LinkName", null);
    // The content id starts unset; it is filled in when the file is attached to a content item,
    // for example by Content.addContentFile.
    _bbAttributes.setId("ContentId", Id.UNSET_ID);
  }
  
  /**
   * get the storage type for this file.
   * @see blackboard.data.content.AbstractContentFile.StorageType
   * @return the StorageType.
   */
  public StorageType getStorageType()
  {
     // delegate
     return (StorageType)_bbAttributes.getBbEnum("StorageType");
   }
  
  /**
   * set the StorageType for this file.
   * @param storageType the desired StorageType.
   * @see blackboard.data.content.AbstractContentFile.StorageType
   */
  public void setStorageType(StorageType storageType)
  {
    // delegate
    _bbAttributes.setBbEnum("StorageType", storageType);
  }
  
  /**
   * get the size of this file.
   * @return the file size.
   */
  public long getSize()
  {
    // delegate
    return _bbAttributes.getSafeLong("Size");
  }
  
  /**
   * set the size of this file.
   * @param size the desired file size.
   */
  public void setSize(long size)
  {
    // delegate
    _bbAttributes.setLong("Size", size);
  }
  
  /**
   * Max length of filename is 500 characters.
   * @return filename
   */
  @Length(max=500, message="content.file.filename.length")
  public String getName()
  {
   // delegate
   return _bbAttributes.getSafeString("Name");
  }
  
  /**
   * set the filename
   * @param strName the filename to set.
   */
  public void setName(String strName)
  {
    // delegate
    _bbAttributes.setString("Name", strName);
  }

  /**
   * Max length of link name is 255 characters.
   * @return link name
   */
  @Length(max=255, message="content.file.linkname.length")
  public String getLinkName()
  {
    // delegate
    return _bbAttributes.getSafeString("LinkName");
  }
  
  /**
   * set the link name.
   * @param strLinkName the link name to set.
   */
  public void setLinkName(String strLinkName)
  {
    // delegate
    _bbAttributes.setString("LinkName", strLinkName);
  }
  
  /**
   * this class defines the type of storage used for this file.
   */
  public static final class StorageType extends BbEnum
  {
    /** BbEnum value of LOCAL.*/
    public static final StorageType LOCAL = new StorageType("LOCAL");
    /** BbEnum value of CS. */
    public static final StorageType CS = new StorageType("CS");
    /** BbEnum default value of LOCAL.*/
    public static final StorageType DEFAULT = (StorageType)defineDefault(LOCAL);
    
    /**
     * Private so that LOCAL and CS are the only instances; comparisons by reference rely on that.
     */
    private StorageType(String enumStorageType)
    {
      super(enumStorageType);
    }

    /**
     * get all possible values of StorageType
     * @return an array of all possible StorageType.
     */
    public static StorageType[] getValues()
    {
      // The cast holds because the lookup is keyed by this class, so only StorageType instances
      // come back.
      return (StorageType[])BbEnum.getValues(StorageType.class);
    }
  
    /**
     * convert the external string(from a column) to ContentFile.StorageType.
     * @param externalString the external string.
     * @return the internal ContentFile.StorageType.
     * @throws IllegalArgumentException if there is no corresponding
     * ContentFile.StorageType for the external string.
     */
    public static StorageType fromExternalString(String externalString) 
      throws IllegalArgumentException
    {
      // Throws IllegalArgumentException for a stored string that matches neither LOCAL nor CS, so
      // a bad column value fails loudly instead of becoming null.
      return (StorageType)BbEnum.fromExternalString(externalString, StorageType.class);
    }
  
    /**
     * get BbEnum for the field name.
     * 
     * @param fieldName the name of the field referring to the enum field name.
     * @return the BbEnum.
     */
    public static StorageType fromFieldName(String fieldName)
    {
      // Looks the value up by the name of its static field (such as "CS") rather than by the
      // stored string.
      return (StorageType)BbEnum.fromFieldName(fieldName, StorageType.class);
    }
  }
  
}
