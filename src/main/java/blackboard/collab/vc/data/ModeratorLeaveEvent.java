/*
 * Archive event for a moderator leaving, with only the common source user, archive and timestamp.
 * The full constructor fixes its type to MODERATOR_LEAVE.
 */
package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

public class ModeratorLeaveEvent extends ArchiveEvent
{
  public static final DataType DATA_TYPE = new DataType(ModeratorLeaveEvent.class);

  public ModeratorLeaveEvent()
  {
    // Default constructor
  }

  public ModeratorLeaveEvent(Id sourceUserId, Id archiveId, Date timestamp)
  {
    setSourceUserId(sourceUserId);
    setArchiveId(archiveId);
    setTimestamp(timestamp);
    setEventType(ArchiveEvent.Type.MODERATOR_LEAVE);
  }
}
