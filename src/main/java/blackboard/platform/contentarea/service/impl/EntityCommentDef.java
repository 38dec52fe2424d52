package blackboard.platform.contentarea.service.impl;

import blackboard.data.BbObjectDef;

/**
 * <p>Definition class for EntityComment object.
 */
public interface EntityCommentDef extends BbObjectDef
{
  /** The entity id field of this comment. */
  public static final String ENTITY_ID = "entityId";
  /** The comment id field of this comment. */
  public static final String COMMENT_ID = "commentId";
}
