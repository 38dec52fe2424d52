/*
 * Keeps one observer-to-observed-user link as named entries in the inherited _bbAttributes store.
 * Each getter or setter reads or writes one key, and the constructor seeds the keys before any
 * accessor runs.
 */
package blackboard.persist.user.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * The ObserverAssociation Bb object that represents an association between an
 * observer and a user that is being observed.
 */
public class BbObserverAssociation extends BbObject
{

  public BbObserverAssociation()
  {
    // Both ids start as Id.UNSET_ID, so a new association points at no observer and no user until
    // the setters are called.
    _bbAttributes.setId("ObserverId", Id.UNSET_ID);
    _bbAttributes.setId("UsersId", Id.UNSET_ID);
    _bbAttributes.setInteger("rowStatus", 0);
    // BatchUID starts as null and stays so until setBatchUID is called.
    _bbAttributes.setString("BatchUID", null);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.data.BbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    // Returns the single static DATA_TYPE, so every instance reports the same type, built from
    // this class.
    return DATA_TYPE;
  }

  public Id getObserverId()
  {
    return _bbAttributes.getId("ObserverId");
  }

  public void setObserverId(Id observerId)
  {
    _bbAttributes.setId("ObserverId", observerId);
  }

  public Id getUsersId()
  {
    return _bbAttributes.getId("UsersId");
  }

  public void setUsersId(Id userId)
  {
    _bbAttributes.setId("UsersId", userId);
  }

  public Id getDataSourceId()
  {
    return _bbAttributes.getId("UsersId");
  }

  public void setDataSourceId(Id userId)
  {
    _bbAttributes.setId("UsersId", userId);
  }

  public String getBatchUID()
  {
    return _bbAttributes.getSafeString("BatchUID");
  }

  public void setBatchUID(String batchUID)
  {
    _bbAttributes.setString("BatchUID", batchUID);
  }

  private static final long serialVersionUID = -4145557291054336126L;

  /**
   * The DataType associated with ObserverAssociations.
   */
  public static final DataType DATA_TYPE = new DataType(BbObserverAssociation.class);
}
