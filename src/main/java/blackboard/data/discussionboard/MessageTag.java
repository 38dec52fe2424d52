/*
 * Maps one row of the message_tag table linking a message id to a tag id through the persistence
 * annotations on its two fields. The ids are plain fields, not entries in an attribute store, and
 * are set either by the two-argument constructor or by their setters.
 */
package blackboard.data.discussionboard;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.tagging.Tag;

/**
 * Ties a tag to a discussion board message.
 */
@Table("message_tag")
public class MessageTag extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(MessageTag.class);

  /**
   * msgmain_pk1 holds the message id and is marked as referring to Message; tag_pk1 below refers
   * to Tag.
   */
  @Column("msgmain_pk1")
  @RefersTo(Message.class)
  private Id _messageId;

  @Column("tag_pk1")
  @RefersTo(Tag.class)
  private Id _tagId;

  /**
   * Leaves both ids null, not Id.UNSET_ID, until their setters are called.
   */
  public MessageTag()
  {
  }

  /**
   * Takes the message id first and the tag id second; both are Id, so swapped arguments compile
   * without error.
   */
  public MessageTag(Id messageId, Id tagId)
  {
    _messageId = messageId;
    _tagId = tagId;
  }

  public Id getMessageId()
  {
    return _messageId;
  }

  public void setMessageId(Id messageId)
  {
    _messageId = messageId;
  }

  public Id getTagId()
  {
    return _tagId;
  }

  public void setTagId(Id tagId)
  {
    _tagId = tagId;
  }
}
