/*
 * Archive event that records a source user together with an expelled user id. The expelled id is
 * held in the shared TargetUserId slot, which the expelled-user accessors read and write. The full
 * constructor fixes the type to EXPEL_USER.
 */
package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

public class ExpelUserEvent extends ArchiveEvent
{
  public static final DataType DATA_TYPE = new DataType(ExpelUserEvent.class);

  public ExpelUserEvent()
  {
    // Default constructor
  }

  public ExpelUserEvent(Id sourceUserId, Id archiveId, Date timestamp,
        Id expelledUserId)
  {
    setSourceUserId(sourceUserId);
    setArchiveId(archiveId);
    setTimestamp(timestamp);
    setEventType(ArchiveEvent.Type.EXPEL_USER);
    setTargetUserId(expelledUserId);
  }

  public void setExpelledUserId(Id expelledUserId)
  {
    super.setTargetUserId(expelledUserId);
  }

  public Id getExpelledUserId()
  {
    return super.getTargetUserId();
  }
}
