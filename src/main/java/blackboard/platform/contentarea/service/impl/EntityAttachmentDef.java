package blackboard.platform.contentarea.service.impl;

import blackboard.data.BbObjectDef;

/**
 * <p>Definition class for EntityAttachment object.
 */
public interface EntityAttachmentDef extends BbObjectDef
{
  /** The entity id field of this object. */
  public static final String ENTITY_ID = "entityId";
  /** The attachment id field of this object. */
  public static final String FILE_ID = "attachmentId";
}
