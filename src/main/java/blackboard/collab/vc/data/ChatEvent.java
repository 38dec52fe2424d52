/*
 * Archive event for one chat message. Its text is held in the shared TextArg slot, which getText
 * and setText read and write, and the full constructor fixes the type to CHAT.
 */
package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

public class ChatEvent extends ArchiveEvent
{
  public static final DataType DATA_TYPE = new DataType(ChatEvent.class);

  public ChatEvent()
  {
    // Default constructor
  }

  public ChatEvent(Id sourceUserId, Id archiveId, Date timestamp, String text)
  {
    setSourceUserId(sourceUserId);
    setArchiveId(archiveId);
    setTimestamp(timestamp);
    setEventType(ArchiveEvent.Type.CHAT);
    setTextArg(text);
  }

  public String getText()
  {
    return super.getTextArg();
  }

  public void setText(String text)
  {
    super.setTextArg(text);
  }
}
