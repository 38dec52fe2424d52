/*
 * Archive event for a lowered hand, with only the common source user, archive and timestamp. The
 * full constructor fixes its type to HAND_LOWERED.
 */
package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

public class HandLoweredEvent extends ArchiveEvent
{
  public static final DataType DATA_TYPE = new DataType(HandLoweredEvent.class);

  public HandLoweredEvent()
  {
    // Default constructor
  }

  public HandLoweredEvent(Id sourceUserId, Id archiveId, Date timestamp)
  {
    setSourceUserId(sourceUserId);
    setArchiveId(archiveId);
    setTimestamp(timestamp);
    setEventType(ArchiveEvent.Type.HAND_LOWERED);
  }
}
