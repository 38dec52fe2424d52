/*
 * Represents a classification node with a title, batch uid, data source and optional parent, all
 * kept in the inherited attribute map under ClassificationDef keys. After setComplete, each setter
 * throws ImmutableException. The title is stored as a key and localized through the
 * classifications bundle by getTitle.
 */
package blackboard.data.course;

import blackboard.data.BbObject;
import blackboard.data.Immutable;
import blackboard.data.ImmutableException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.LocalizationUtil;

public class Classification extends BbObject implements Immutable
{
  public static final DataType DATA_TYPE =
    new DataType(Classification.class);
  public static final String RESOURCE_BUNDLE = "classifications";

  /**
   * Unlike the private flag in ButtonStyle, this field is package-private, so code in the same
   * package can read or change it without calling setComplete.
   */
  boolean _bIsComplete = false;

  public Classification()
  {
    _bbAttributes.setId(ClassificationDef.DATA_SOURCE_ID, Id.UNSET_ID);
    _bbAttributes.setString(ClassificationDef.TITLE, null);
    _bbAttributes.setString(ClassificationDef.BATCH_UID, null);
    _bbAttributes.setInteger(ClassificationDef.ROW_STATUS, 0);
    _bbAttributes.setId(ClassificationDef.PARENT_ID, Id.UNSET_ID);
    _bbAttributes.setBbObject(ClassificationDef.PARENT);
  }

  public String getBatchUid()
  {
    return _bbAttributes.getSafeString(ClassificationDef.BATCH_UID);
  }

  public void setBatchUid(String strBatchUid)
  {
    assertIsNotComplete();
    _bbAttributes.setString(ClassificationDef.BATCH_UID, strBatchUid);
  }

  public Id getDataSourceId()
  {
    return _bbAttributes.getSafeId(ClassificationDef.DATA_SOURCE_ID);
  }

  public void setDataSourceId(Id iDataSourceId)
  {
    assertIsNotComplete();
    _bbAttributes.setId(ClassificationDef.DATA_SOURCE_ID, iDataSourceId);
  }

  public Id getParentId()
  {
    return _bbAttributes.getSafeId(ClassificationDef.PARENT_ID);
  }

  public void setParentId(Id iParentId)
  {
    assertIsNotComplete();
    _bbAttributes.setId(ClassificationDef.PARENT_ID, iParentId);
  }

  public String getPersistentTitle()
  {
    return _bbAttributes.getSafeString(ClassificationDef.TITLE);
  }

  /**
   * 
   * @return localized title of a classification
   */
  public String getTitle()
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentTitle());
  }

  public void setTitle(String strTitle)
  {
    assertIsNotComplete();
    _bbAttributes.setString(ClassificationDef.TITLE, strTitle);
  }

  /**
   * Returns only what setParent stored; nothing here loads a parent from ParentId.
   */
  public Classification getParent()
  {
    return (Classification)_bbAttributes.getBbObject(ClassificationDef.PARENT);
  }

  /**
   * Keeps ParentId in step with the parent object, and a null parent resets the id to Id.UNSET_ID.
   * Calling setParentId alone changes the id but leaves the stored parent object as it was.
   */
  public void setParent(Classification parent)
  {
    assertIsNotComplete();
    if (parent != null)
  	setParentId(parent.getId());
    else
  	setParentId(Id.UNSET_ID);
    _bbAttributes.setBbObject(ClassificationDef.PARENT, parent);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public void setComplete()
  {
    _bIsComplete = true;
  }

  private final void assertIsNotComplete() 
  	throws ImmutableException
  {
    if (_bIsComplete)
      throw new ImmutableException();
  }
}
