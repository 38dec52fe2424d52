package blackboard.persist.user.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Stores the association between an observer and the observed user.
 *  
 */
public class ObserverAssociation extends BbObject
{
  /**
   * The data type associated with observer associations.
   */
  public static final DataType DATA_TYPE = new DataType(ObserverAssociation.class);

  /**
   * Creates a new object.
   */
  public ObserverAssociation()
  {
    // Both ids start unset so an unsaved association never reports a stale user; the db map reads
    // and writes these same attribute keys.
    _bbAttributes.setId("ObserverId", Id.UNSET_ID);
    _bbAttributes.setId("UsersId", Id.UNSET_ID);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Gets the user id of the observer for this association.
   * 
   * @return The user id of the observer for this association.
   */
  public Id getObserverId()
  {
    // The "ObserverId" key must match the attribute name in ObserverAssociationDbMap, or the
    // column value is never bound.
    return _bbAttributes.getId("ObserverId");
  }

  /**
   * Sets the user id of the observer for this association.
   * 
   * @param observerId
   *          The user id of the observer for this association.
   */
  public void setObserverId(Id observerId)
  {
    _bbAttributes.setId("ObserverId", observerId);
  }

  /**
   * Gets the user id of the observed user for this association.
   * 
   * @return The user id of the observed user for this association.
   */
  public Id getUsersId()
  {
    // Reads the same "UsersId" attribute that getDataSourceId returns, so the two getters always
    // agree.
    return _bbAttributes.getId("UsersId");
  }

  /**
   * Sets the user id of the user observed by the observer for this association.
   * 
   * @param userId
   *          The user id of the user observed by the observer for this
   *          association.
   */
  public void setUsersId(Id userId)
  {
    _bbAttributes.setId("UsersId", userId);
  }

  /**
   * Same as getUsersId(): returns the user id of the observed user for this
   * association.
   * 
   * @return The user id of the observed user for this association.
   */
  public Id getDataSourceId()
  {
    return _bbAttributes.getId("UsersId");
  }

  /**
   * Same as setUsersId(): sets the user id of the observed user for this
   * association.
   * 
   * @param userId
   *          The user id of the observed user for this association.
   */
  public void setDataSourceId(Id userId)
  {
    // Writes "UsersId", so this overwrites any value set through setUsersId; there is no separate
    // data source attribute.
    _bbAttributes.setId("UsersId", userId);
  }
}
