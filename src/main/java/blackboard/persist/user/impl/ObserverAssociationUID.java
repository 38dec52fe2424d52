package blackboard.persist.user.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * Observer association UID entity which maps directly to the observer_user_uid table. Utilizes
 * the annotation mapping framework for simplified persistence.
 * @see blackboard.persist.impl.mapping.annotation
 */
@Table("observer_user_uid")
public class ObserverAssociationUID extends AbstractIdentifiable
{
  /**
   * The DataType associated with ObserverAssociationUIDs.
   */
  public static final DataType DATA_TYPE = new DataType(ObserverAssociationUID.class);
  
  /**
   * The database field that stores the user Id
   * of the associated [observer, user] pair.
   */
  @Column("ou_user_pk1")
  @RefersTo(BbObserverAssociation.class)
  private Id _ouUserId;
  
  /**
   * The database field that stores the observer Id
   * of the associated [observer, user] pair.
   */
  @Column("ou_observer_pk1")
  @RefersTo(BbObserverAssociation.class)
  private Id _ouObserverId;
  /**
   * The database field that stores the batch UID associated
   * with the object.
   */
  @Column("batch_uid")
  private String _batchUID;

  /**
   * Together with the observer Id, this identifies the [observer, user] pair whose batch UID this
   * row holds; ObserverAssociationUIDDAO looks rows up by that pair.
   */
  public Id getOuUserId()
  {
    return _ouUserId;
  }

  /**
   * ObserverAssociationUIDDAO refers to this property as ouUserId in its query criteria, so those
   * strings must change with it.
   */
  public void setOuUserId(Id ouUserId)
  {
    this._ouUserId = ouUserId;
  }

  public Id getOuObserverId()
  {
    return _ouObserverId;
  }

  public void setOuObserverId(Id ouObserverId)
  {
    this._ouObserverId = ouObserverId;
  }

  /**
   * A plain field with no default, so this returns null until set.
   */
  public String getBatchUID()
  {
    return _batchUID;
  }

  public void setBatchUID(String batchUID)
  {
    this._batchUID = batchUID;
  }
}
