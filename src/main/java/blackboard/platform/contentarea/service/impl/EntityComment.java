package blackboard.platform.contentarea.service.impl;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * <p>Class that represents the relationship between an entity (e.g. content area, module, etc..) and a comment.
 */
public class EntityComment implements Identifiable
{
  /** Data type of this class */
  public final static DataType DATA_TYPE = new DataType(EntityComment.class);

  /** Identifier of the comment entry. */
  private Id _id = Id.UNSET_ID;

  /** Identifier of the entity. */
  private Id _entityId = Id.UNSET_ID;

  /** Identifier of the comment. */
  private Id _commentId = Id.UNSET_ID;

  /**
   * Returns the data type of this object.
   *
   * @see blackboard.data.Identifiable#getDataType()
   */
  public DataType getDataType()
  {
    // Used as a join row between an entity and a comment; all three ids start as UNSET_ID until
    // loaded or persisted.
    return DATA_TYPE;
  }

  /** Getter of _commentId */
  public Id getCommentId()
  {
    return _commentId;
  }

  /** Setter of _commentId */
  public void setCommentId(Id comment)
  {
    // The property name "commentId" must match EntityCommentDef.COMMENT_ID, which the reflection
    // map uses to reach this setter.
    _commentId = comment;
  }

  /** Getter of _entityId */
  public Id getEntityId()
  {
    return _entityId;
  }

  /** Setter of _entityId */
  public void setEntityId(Id entityId)
  {
    _entityId = entityId;
  }

  /** Getter of _id */
  public Id getId()
  {
    return _id;
  }

  /** Setter of _id */
  public void setId(Id id)
  {
    _id = id;
  }

}
