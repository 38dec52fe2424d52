/*
 * Archive event for a moderator joining, with only the common source user, archive and timestamp.
 * The full constructor fixes its type to MODERATOR_JOIN.
 */
package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

public class ModeratorJoinEvent extends ArchiveEvent
{
  public static final DataType DATA_TYPE = new DataType(ModeratorJoinEvent.class);

  public ModeratorJoinEvent()
  {
    // Default constructor
  }

  public ModeratorJoinEvent(Id sourceUserId, Id archiveId, Date timestamp)
  {
    setSourceUserId(sourceUserId);
    setArchiveId(archiveId);
    setTimestamp(timestamp);
    setEventType(ArchiveEvent.Type.MODERATOR_JOIN);
  }
}
