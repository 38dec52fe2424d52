package blackboard.platform.contentarea.service.impl;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * <p>Class that represents the relationship between an entity (e.g. content area, module, etc..) and an attachment.
 */
public class EntityAttachment implements Identifiable
{
  /** Data type of this class */
  public final static DataType DATA_TYPE = new DataType(EntityAttachment.class);

  /** Identifier of the attachment relationship record. */
  private Id _id = Id.UNSET_ID;

  /** Identifier of the entity. */
  private Id _entityId = Id.UNSET_ID;

  /** Identifier of the attached file. */
  private Id _attachmentId = Id.UNSET_ID;

  /**
   * Returns the data type of this object.
   *
   * @see blackboard.data.Identifiable#getDataType()
   */
  public DataType getDataType()
  {
    // Each link row is its own identifiable record, so it is typed with DATA_TYPE and is separate
    // from both the entity and the attachment.
    return DATA_TYPE;
  }

  /** Getter of _attachmentId */
  public Id getAttachmentId()
  {
    return _attachmentId;
  }

  /** Setter of _attachmentId */
  public void setAttachmentId(Id attachmentId)
  {
    // The property name "attachmentId" must match EntityAttachmentDef.FILE_ID, which the
    // reflection map uses to reach this setter.
    _attachmentId = attachmentId;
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
