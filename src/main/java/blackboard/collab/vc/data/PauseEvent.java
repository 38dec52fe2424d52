/*
 * Archive event for a pause, with only the common source user, archive and timestamp. The full
 * constructor fixes its type to PAUSE.
 */
package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

public class PauseEvent extends ArchiveEvent
{
  public static final DataType DATA_TYPE = new DataType(PauseEvent.class);

  public PauseEvent()
  {
    // Default constructor
  }

  public PauseEvent(Id sourceUserId, Id archiveId, Date timestamp)
  {
    setSourceUserId(sourceUserId);
    setArchiveId(archiveId);
    setTimestamp(timestamp);
    setEventType(ArchiveEvent.Type.PAUSE);
  }
}
