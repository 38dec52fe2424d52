/*
 * Archive event for a raised hand, with only the common source user, archive and timestamp. The
 * full constructor fixes its type to HAND_RAISED.
 */
package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

public class HandRaisedEvent extends ArchiveEvent
{
  public static final DataType DATA_TYPE = new DataType(HandRaisedEvent.class);

  public HandRaisedEvent()
  {
    // Default constructor
  }

  public HandRaisedEvent(Id sourceUserId, Id archiveId, Date timestamp)
  {
    setSourceUserId(sourceUserId);
    setArchiveId(archiveId);
    setTimestamp(timestamp);
    setEventType(ArchiveEvent.Type.HAND_RAISED);
  }
}
