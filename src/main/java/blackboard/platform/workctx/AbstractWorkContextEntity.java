package blackboard.platform.workctx;

import blackboard.persist.Id;

/**
 * Base container class representing a data container for work context items.
 */
public abstract class AbstractWorkContextEntity
{
  /**
   * WorkContext aware entity workContextId field
   */
  private Id _workCtxId;

  /**
   * Returns the work contextId
   * 
   * @return Id
   */
  public Id getWorkCtxId()
  {
    // Returns null until setWorkCtxId is called; the field has no default value.
    return _workCtxId;
  }

  /**
   * Sets the work context id
   * 
   * @param aWorkCtxId
   *          the work context id
   */
  public void setWorkCtxId(Id aWorkCtxId)
  {
    // Stored as given, with no null check, so a caller may clear the id by passing null.
    this._workCtxId = aWorkCtxId;
  }

  /**
   * @return the destination entity id
   */
  public abstract Id getEntityId();

  /**
   * @return the destination entity name
   */
  public abstract Id getEntityName();

  /**
   * @return the destination entity description
   */
  public abstract Id getEntityDescription();

}
